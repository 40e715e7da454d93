/*
 * Handles the end of PIN input for TransactionManager2. On completion with PIN data present, it
 * builds a TransactionResult marked as online PIN and sends it to the transaction listener and
 * then to SoftPosManager. Without PIN data, it sets app info and the PIN_INPUT call state on the
 * service wrapper and enqueues a QR transaction call, which the manager's response callback
 * answers. Timeout or cancellation calls the listener's onTimeout. readAndVerifyHeader is a
 * separate static header check.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.InternalInputListener;
import com.pelriren.softpos.outcome.CVMType;
import com.pelriren.softpos.results.PinResult;
import com.pelriren.softpos.results.TransactionResult;

import java.io.IOException;

public class PinInputListener implements InternalInputListener {
    /**
     * All state that handleEvent reads or writes lives on this manager, reached through static
     * accessors.
     */
    final TransactionManager2 owner;

    PinInputListener(TransactionManager2 outer) {
        this.owner = outer;
    }

    private Object handleEvent(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 770: {
                // Cleared first, on both branches of case 770.
                TransactionManager2.setPinEntryActive(owner, false);
                if (TransactionManager2.getPinData(owner) != null) {
                    TransactionResult result = new TransactionResult();
                    result.setPinResult(new PinResult(TransactionManager2.getTransactionId(owner), TransactionManager2.getScaType(owner), TransactionManager2.getPinData(owner)));
                    result.setWithPin(TransactionManager2.isWithPin(owner));
                    result.setQRTransaction(TransactionManager2.isQrTransaction(owner));
                    result.setCvmType(CVMType.CVM_type_OnlinePin);
                    result.setAmount(TransactionManager2.getAmount(owner));
                    result.setCurrencyCode(TransactionManager2.getCurrencyLookup(owner).findCurrency(null).getCode());
                    TransactionManager2.getTransactionListener(owner).onCompleted(result);
                    // The transaction listener hears the result before SoftPosManager's singleton
                    // reports it.
                    SoftPosManager.getInstance().reportResult(result);
                } else {
                    TransactionManager2.getServiceWrapper(owner).setAppInfo(TransactionManager2.getPinAppInfo(owner));
                    TransactionManager2.getServiceWrapper(owner).setCallState(CallStateType.PIN_INPUT);
                    ApiFacade.createQrTransactionCall(TransactionManager2.getServiceWrapper(owner)).enqueue(TransactionManager2.getResponseCallback(owner));
                }
                break;
            }
            case 843:
                TransactionManager2.getTransactionListener(owner).onTimeout();
                break;
        }
        return null;
    }

    public Object dispatch(int i, Object... args) {
        return handleEvent(i, args);
    }

    @Override
    public void onInputCompleted() {
        handleEvent(42624);
    }

    @Override
    public void onTimeoutOrCancelled() {
        handleEvent(2074);
    }

    /**
     * Returns true only when exactly the requested number of bytes is read and four of them each
     * equal a value derived from a random source. Those four bytes sit at indexes 0, 1 and 3, plus
     * one index derived from SeededRandom. A short read or any mismatch returns false.
     */
    public static boolean readAndVerifyHeader(LittleEndianReader leReader) throws IOException {
        int length = SeedSource.randomInt() ^ 0xaa20dd57;
        byte[] magicBytes = new byte[length];
        // A short read is not retried.
        int bytesRead = leReader.read(magicBytes);
        if (bytesRead == length) {
            byte first = magicBytes[0];
            int seedInt = SeededRandom.getSeedInt();
            // The byte is sign-extended to int before the comparison.
            if (first == ((~seedInt | 0x2bfdb8b4) & (0xd402474b | seedInt))) {
                byte second = magicBytes[1];
                int nextInt = PcgRandom.nextInt();
                if (second == (~nextInt & 0xeaea7372 | 0x15158c8d & nextInt)) {
                    byte third = magicBytes[SeededRandom.getSeedInt() ^ 0xd4024736];
                    int seedInt2 = SeededRandom.getSeedInt();
                    if (third == ((~seedInt2 | 0x2bfdb887) & (0xd4024778 | seedInt2))) {
                        byte fourth = magicBytes[3];
                        int nextInt2 = PcgRandom.nextInt();
                        if (fourth == (~nextInt2 & 0xeaea7371 | 0x15158c8e & nextInt2)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
