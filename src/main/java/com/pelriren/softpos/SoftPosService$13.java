/*
 * Adapts a ResultCallback to an NFCMediaDownloadListener. onFinished and onStatusChanged forward
 * to handle with fixed selectors. Depending on the branch, handle either reports a failure, or
 * logs a message built at runtime, wraps the url in a CachedMediaFile and hands the chosen file to
 * onReady. The two listener methods are the only outputs, and no state is kept between callbacks.
 */
package com.pelriren.softpos;

import android.util.Log;

import com.pelriren.softpos.utils.nfc.NFCMediaDownloadListener;

import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.CachedMediaFile;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ResultCallback;
import orion.acquila.libra.support.ScrambledRandom;

class SoftPosService$13 implements ResultCallback {
   final SoftPosService this$0;
   final NFCMediaDownloadListener val$listener;

   SoftPosService$13(SoftPosService service, NFCMediaDownloadListener listener) {
      this.this$0 = service;
      this.val$listener = listener;
   }

   // Routes each callback to its handler by selector
   private Object handle(int selector, Object... args) {
      // As in the other selector routers, a remainder that matches no case does nothing and
      // returns null.
      int code = selector % (PcgRandom.nextInt() ^ -353732616);
      switch (code) {
         case 1225:
            this.val$listener.onFail();
            break;
         case 1229:
            String url = (String)args[0];
            boolean isGif = (Boolean)args[1];
            boolean isDefault = (Boolean)args[2];
            int seed = MersenneRandom.nextInt();
            // This mask expression is seed XOR 0x281e, truncated to a short.
            short key = (short)(~seed & 0x281e | ~0x281e & seed);
            // Holds at most eight rebuilt characters; a longer cursor would overflow the array.
            int[] codes = new int[8];
            CharCursor cursor = new CharCursor("");
            int length = 0;

            while(cursor.hasNext()) {
               int ch = cursor.nextChar();
               IntCodec codec = IntCodec.select(ch);
               int value = codec.decrement(ch);
               short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
               int sum = key + key;
               int carry = length;

               // Adds carry to sum without the + operator, giving 2*key plus the position. For sum
               // 6 and length 2 it steps through 4, 0 and 8, ending at 6+2=8.
               while(carry != 0) {
                  int partial = sum ^ carry;
                  carry = (sum & carry) << 1;
                  sum = partial;
               }

               codes[length] = codec.increment((tableKey ^ sum) + value);
               ++length;
            }

            String tag = new String(codes, 0, length);
            short messageKey = (short)(ScrambledRandom.nextInt2() ^ -781);
            int messageSeed = ScrambledRandom.nextInt2();
            Log.i(tag, MethodNameDecoder.decode("", messageKey, (short)(~messageSeed & ~0x730d | 0x730d & messageSeed)));
            CachedMediaFile mediaFile = new CachedMediaFile(AppContextHolder.context, url, isGif);
            // onReady gets the file chosen by what CachedMediaFile reports. The caller's original
            // isGif and isDefault flags are passed on unchanged.
            if (!mediaFile.isGif()) {
               this.val$listener.onReady(mediaFile.getCacheFile(), isGif, isDefault);
            } else {
               this.val$listener.onReady(mediaFile.getTargetFile(), isGif, isDefault);
            }
      }

      return null;
   }

   public Object dispatch(int selector, Object... args) {
      return this.handle(selector, args);
   }

   @Override
   public void onFinished() {
      this.handle(49234);
   }

   @Override
   public void onStatusChanged(String url, boolean isGif, boolean isDefault) {
      this.handle(93554, url, isGif, isDefault);
   }


}
