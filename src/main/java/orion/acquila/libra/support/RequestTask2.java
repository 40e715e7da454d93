package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.enums.SCAType;

import java.util.Map;

public class RequestTask2 implements Runnable {
    final TransactionManager2 owner;
    final byte[] kernelData;
    final CardType cardType;
    final String mti;
    final Map customMessage;
    final PinData pinData;
    final boolean isSca;
    final SCAType scaType;
    final boolean isEmv;

    RequestTask2(final TransactionManager2 owner, final byte[] kernelData, final CardType cardType, final String mti,
            final Map customMessage, final PinData pinData, final boolean isSca, final SCAType scaType,
            final boolean isEmv) {
        this.owner = owner;
        this.kernelData = kernelData;
        this.cardType = cardType;
        this.mti = mti;
        this.customMessage = customMessage;
        this.pinData = pinData;
        this.isSca = isSca;
        this.scaType = scaType;
        this.isEmv = isEmv;
    }

    private Object sendRequest(int id, Object... parms) {
        switch (id % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 995: {
                TransactionManager2 txManager2 = owner;
                txManager2.processRequest(TransactionManager2.getRequestFactory(txManager2)
                        .createRequest(kernelData, cardType, mti, customMessage, pinData, isSca, scaType),
                        new TransactionCallback6(this));
                return null;
            }
            default: return null;
        }
    }

    public Object dispatch(int callId, Object... parms) {
        return sendRequest(callId, parms);
    }

    @Override
    public void run() {
        sendRequest(58852);
    }

    public boolean reportRequired;
    public TransactionFlow transactionManager;


}
