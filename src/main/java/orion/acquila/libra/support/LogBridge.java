/*
 * Forwards OkHttp's HTTP log lines to SoftPosLogger at debug level, under a tag built at runtime.
 * log passes each message to dispatch with a fixed id. dispatch logs only when that id, reduced
 * modulo a value drawn from PcgRandom, leaves remainder 1.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import okhttp3.logging.HttpLoggingInterceptor;

class LogBridge implements HttpLoggingInterceptor.Logger {

   @Override
   public void log(String message) {
      dispatch(55396, message);
   }

   private Object dispatch(int switchId, Object... args) {
      // The modulus is a fresh PcgRandom value XORed with a constant, so it can differ per call. A
      // zero modulus throws ArithmeticException.
      if (switchId % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1) {
         return null;
      } else {
         String message = (String)args[0];
         int seed = ShortKeys.value();
         short k2 = (short)((~seed | 0x5e60) & (seed | 0xffffa19f));
         int[] xformed = new int[6];
         CodePointReader reader = new CodePointReader("");
         int i = 0;

         // decode the log tag
         while (reader.hasNext()) {
            int c = reader.next();
            IntCodec codec = IntCodec.select(c);
            int idx = codec.decrement(c);
            // (a & b) + (a | b) equals a + b, so samsara is k2 + i and each tag code point is
            // codec.increment(idx + k2 + i).
            int samsara = (k2 & i) + (k2 | i);
            xformed[i] = codec.increment((samsara & idx) + (idx | samsara));
            // Adds 1 to i; the buffer holds six code points, so a longer reader input would
            // overflow it.
            i = (i | 1) + (i & 1);
         }

         SoftPosLogger.d(new String(xformed, 0, i), message);
         return null;
      }
   }

   public Object invoke(int switchId, Object... args) {
      return dispatch(switchId, args);
   }


}
