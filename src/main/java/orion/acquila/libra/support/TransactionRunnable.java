/*
 * Holds one cardless transaction request: its service, reference, MTI type, card data, extras and
 * listener. When the operation code passes the gate, it hands all of these to
 * CardlessTransactionService.runTransaction. A separate static fill writes one byte value across a
 * range of an array, also behind a gate.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.interfaces.CardlessTransactionListener;

import java.util.Map;

public final class TransactionRunnable implements Runnable {
    public final CardlessTransactionService service;

    public final String reference;

    public final MtiType mtiType;

    public final String cardData;

    public final Map extras;

    public final CardlessTransactionListener listener;

    public TransactionRunnable(CardlessTransactionService controller, String reference, MtiType mtiType, String cardData, Map extras, CardlessTransactionListener listener) {
        this.service = controller;
        this.reference = reference;
        this.mtiType = mtiType;
        this.cardData = cardData;
        this.extras = extras;
        this.listener = listener;
    }

    private Object execute(int op, Object...args) {
        if ((op % (PcgRandom.nextInt() ^ 0xeaea77f8)) != 995) {
            return null;
        }
        // Runs on whichever thread calls run or dispatch.
        CardlessTransactionService.runTransaction(this.service, this.reference, this.mtiType, this.cardData, this.extras, this.listener);
        return null;
    }

    public static void fill(byte[] bytes, int fromIndex, byte value, int count) {
        fillImpl(4926, bytes, fromIndex, value, count);
    }

    public static Object fillImpl(int op, Object...args) {
        if ((op % (PcgRandom.nextInt() ^ 0xeaea77f8)) == 2) {

            byte[] bytes = (byte[])args[0];
            // args must hold a byte[], an Integer, a Byte and an Integer, in that order, for the
            // casts to succeed.
            int fromIndex = (int)args[1];
            byte value = (byte)args[2];
            int count = (int)args[3];

            // Writes count bytes starting at fromIndex; fromIndex 2 with count 3 sets indexes 2, 3
            // and 4. A count of zero or less writes nothing. A range past the end throws
            // ArrayIndexOutOfBoundsException after the earlier bytes are already written.
            for (int i = fromIndex, remaining = count; remaining > 0; i++, remaining--) {
                bytes[i] = value;
            }
        }
        return null;
    }

    public Object dispatch(int op, Object... args) {
        return execute(op, args);
    }

    @Override
    public final void run() {
        execute(14536);
    }


}
