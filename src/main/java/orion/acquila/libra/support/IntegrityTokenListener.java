package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

class IntegrityTokenListener implements OnSuccessListener {

    final IntegrityChecker owner;
    final ResultListener3 listener;
    final String nonce;

    IntegrityTokenListener(final IntegrityChecker owner,
                           final ResultListener3 listener,
                           final String nonce) {
        this.owner = owner;
        this.listener = listener;
        this.nonce = nonce;
    }

    public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
        handleToken(88633, integrityTokenResponse);
    }

    @Override
    public void onSuccess(Object response) {
        handleToken(93558, response);
    }

    private Object handleToken(int op, Object... args) {
        int stage = op % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (stage) {
            case 2: {
                IntegrityTokenResponse integrityTokenResponse = (IntegrityTokenResponse) args[0];
                onSuccess(integrityTokenResponse);
                return null;

            }
            case 1: {
                IntegrityTokenResponse integrityTokenResponse = (IntegrityTokenResponse) args[0];

                final short mask = (short) (StringDecryptor.getSeedInt() ^ 0x6fc5);

                final String encoded = "";

                CharCursor cursor = new CharCursor(encoded);
                int index = 0;

                int[] buffer = new int[19];

                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decoded = codec.decrement(ch);
                    int val = decoded - (~index & mask | ~mask & index);
                    int replaced = codec.increment(val);

                    buffer[index++] = replaced;
                }

                String decoded = new String(buffer, 0, index);
                SoftPosLogger.i(decoded);

                listener.onResult(nonce, integrityTokenResponse.token());
                return null;

            }
            default:
                return null;
        }
    }

    public Object dispatch(int op, Object... args) {
        return handleToken(op, args);
    }


}
