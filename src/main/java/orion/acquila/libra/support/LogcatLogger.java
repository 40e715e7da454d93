/*
 * Passes each OkHttp message to Log.d under a decoded tag, but only when the fixed code 8618
 * leaves remainder 1 against the SeedSource-derived divisor.
 */
package orion.acquila.libra.support;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Forwards OkHttp log lines to logcat.
 */
class LogcatLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        this.logInternal(8618, message);
    }

    private Object logInternal(int opCode, Object... args) {
        if (opCode % (SeedSource.randomInt() ^ 0xeaea77f8) != 1) {
            return null;
        }
        String message = (String) args[0];
        int seed = SeedSource.randomInt();
        // The tag key is seed XOR 0x21da in its low 16 bits; the message is logged unchanged.
        Log.d(StringDecodingProvider.decodeStringAlt("", (short) ((~seed | 0xffffde25) & (seed | 0x21da))), message);
        return null;
    }

    public Object dispatch(int opCode, Object... args) {
        return this.logInternal(opCode, args);
    }


}
