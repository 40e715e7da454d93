package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.util.Currency;

public class PinRequestTask implements Runnable {

    final PinSessionManager owner;
    final ResultListener2 listener;
    final CurrencyCode currencyCode;
    final long amount;

    private StringDecoder3 pinStart;

    /* The PIN session's start, as StringDecoder3 runs it. */
    PinRequestTask(final PinSessionManager owner, final ErrorCallback pinListener, final boolean isWarmUp) {
        this(owner, null, null, 0L);
        this.pinStart = new StringDecoder3(owner, pinListener, isWarmUp);
    }

    PinRequestTask(final PinSessionManager owner,
                   final ResultListener2 listener,
                   final CurrencyCode currencyCode,
                   final long amount) {
        this.owner = owner;
        this.listener = listener;
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    private Object requestEncryptedPin(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 995: {
                PinResultHandler pinResultHandler = new PinResultHandler(this);
                PinSessionManager.getPinManager(owner)
                        .getEncryptedPin(
                                Currency.getInstance(currencyCode.toString()),
                                "",
                                amount,
                                pinResultHandler,
                                PinSessionManager.getSessionKey(owner),
                                PinSessionManager.getPinAppVersion(owner),
                                PinSessionManager.getSandboxMode(owner),
                                PinSessionManager.getDisplayId(owner),
                                SoftPosInfo.getForceAmountThousandSeparator(),
                                SoftPosInfo.getForceAmountDecimalSeparator()
                        );
                return null;

            }
            default:
                return null;
        }
    }

    public Object dispatch(int op, Object... args) {
        return requestEncryptedPin(op, args);
    }

    @Override
    public void run() {
        if (pinStart != null) {
            pinStart.run();
            return;
        }
        requestEncryptedPin(4688);
    }


    public static PinSessionManager sharedPinPad;
    public static int salt = 274;

    public PinSessionManager sessionManager;


}
