/*
 * Performs one step: it stores a response's custom UI index in the default shared preferences,
 * adds the response to a collection reached through the host gateway, and reports the outcome to a
 * listener. run() and dispatchResult both go through handleResult. That method does the work only
 * when the action code leaves remainder 995 against a divisor taken from ModSeed, and it returns
 * null in every case.
 */
package orion.acquila.libra.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.response.CustomUIResponse;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class CustomUiTask implements Runnable {
    final UiResponseCallback outer;
    final CustomUIResponse response;

    CustomUiTask(final UiResponseCallback outer, final CustomUIResponse response) {
        this.outer = outer;
        this.response = response;
    }

    private Object handleResult(int action, Object... parts) {
        // Any other action code falls through and returns null, with no preference write and no
        // callback.
        if (action % (ModSeed.getSeedInt() ^ 0xeaea77f8) == 995) {
            Throwable exception;
            handled: {
                SharedPreferences.Editor editor;
                try {
                    editor = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).edit();
                } catch (Throwable e2) {
                    exception = e2;
                    // A failure to obtain the editor skips the write and goes straight to the
                    // logging and the onFailure call below.
                    break handled;
                }
                int seed = IntScrambler.getSeedInt();
                short key = (short) ((~seed | 0xffff8094) & (seed | 0x7f6b));
                int[] c9 = new int[13];
                CharCursor charCursor = new CharCursor("");
                int i7 = 0;
                while (charCursor.hasNext()) {
                    int c1 = charCursor.nextChar();
                    StringCrypto stringCrypto = StringCrypto.select(c1);
                    int shiftMask = stringCrypto.decrement(c1);
                    short k2 = KeyTable.keyTable[(i7) % (KeyTable.keyTable.length)];
                    int v11 = key + i7;
                    // The subtracted term is k2 ^ (key + i7), with KeyTable entries used
                    // cyclically. c9 holds at most 13 decoded characters.
                    c9[i7] = stringCrypto.increment(shiftMask - (~k2 & v11 | ~v11 & k2));
                    i7++;
                }
                String secure = new String(c9, 0, i7);
                try {
                    editor.putInt(secure, this.response.getCustomUIIndex()).apply();
                    HostGateway.access$53400(this.outer.outer.host).add(this.response);
                    this.outer.outer.listener.onSuccess(null);
                    return null;
                } catch (Throwable ex) {
                    // Exceptions from the write, from the add or from onSuccess itself all end
                    // here, so an onSuccess that throws is followed by onFailure with E100.
                    exception = ex;
                }
            }
            SoftPosLogger.logStackTrace(exception, false);
            this.outer.outer.listener.onFailure(InternalErrorCodes.E100, exception.getLocalizedMessage());
        }
        return null;
    }

    public static void setFlag(int v) {
        CardInterfaceAdapter.flags = v;
    }

    public Object dispatchResult(int action, Object... parts) {
        return handleResult(action, parts);
    }

    @Override
    public void run() {
        handleResult(0x9425);
    }
}
