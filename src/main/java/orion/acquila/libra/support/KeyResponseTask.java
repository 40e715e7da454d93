/*
 * Handles a key response once it runs: if the gateway's validator accepts it, the key is written
 * to a gateway-held object, the AuthInterceptor statics and the shared environment, the pending
 * request is cleared and success is reported. Otherwise an E111 error message is built in a
 * character loop. Any throwable is logged and reported as E100.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class KeyResponseTask implements Runnable {

    final ResponseCallback4 owner;
    final ApiResponse keyResponse;

    KeyResponseTask(final ResponseCallback4 owner, final ApiResponse keyResponse) {
        this.owner = owner;
        this.keyResponse = keyResponse;
    }

    @Override
    public void run() {
        try {
            // Nothing is stored unless this check passes.
            if (HostGateway.access$36400(owner.owner).isValidKey(keyResponse)) {
                HostGateway.access$60000(owner.owner).setKey(keyResponse.getKey());
                // Cleared in the same step as salt is replaced, so the two statics don't hold
                // values from different keys.
                AuthInterceptor.derivedKey = null;
                AuthInterceptor.salt = keyResponse.getKey();
                HostGateway.getEnvironment().setKey(keyResponse.getKey());
                HostGateway.setEnvironment(HostGateway.getEnvironment());
                // Cleared before onSuccess, so the callback sees no leftover request.
                HostGateway.access$60000(owner.owner).setPendingRequest(null);
                owner.callback.onSuccess(null);
            } else {
                // Decode the obfuscated error message character by character
                short base = (short) (DecodeKey.get() ^ 0xffffe777);
                short offset = (short) (DecodeKey.get() ^ 0xffffbc54);
                int[] codePoints = new int[35];
                CharStream stream = new CharStream("");
                int length = 0;
                while (stream.hasNext()) {
                    int c = stream.next();
                    CharCodec codec = CharCodec.of(c);
                    codePoints[length] = codec.fromValue(codec.toValue(c) - (base + length) + offset);
                    length++;
                }
                // Only the first length entries of the 35-slot buffer form the message.
                owner.callback.onError(InternalErrorCodes.E111, new String(codePoints, 0, length));
            }
        } catch (Throwable th) {
            SoftPosLogger.logStackTrace(th, false);
            // This also catches a throw from onSuccess, so the callback can receive both onSuccess
            // and onError.
            owner.callback.onError(InternalErrorCodes.E100, th.getLocalizedMessage());
        }
    }

}
