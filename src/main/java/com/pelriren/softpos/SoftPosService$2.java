/*
 * Reacts to each content change by running a chain of reflective calls whose class and method
 * names are rebuilt at runtime from character cursors. It fetches a ContentResolver from the app
 * context and calls a static lookup with the resolver, a rebuilt name and 0. Only when that lookup
 * returns 1 does it get a SecurityTaskManager instance, install a fresh SecurityState on it, and
 * compare two rebuilt strings. If the strings differ, it logs an error and calls refreshState on a
 * manager returned by another static getter. Any Throwable raised along the way is rethrown
 * through sneakyThrow.
 */
package com.pelriren.softpos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.CacheClearTask;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ReflectiveTaskRunner3;
import orion.acquila.libra.support.SecurityState;
import orion.acquila.libra.support.SecurityTaskManager;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.StringDecryptor;

class SoftPosService$2 extends ContentObserver {
   final SoftPosService this$0;

   /**
    * The Handler goes to ContentObserver, which uses it to deliver onChange.
    */
   SoftPosService$2(SoftPosService service, Handler handler) {
      super(handler);
      this.this$0 = service;
   }

   // Routes each callback to its handler by selector; class and method names are decoded at runtime
   private Object handle(int selector, Object... args) {
      try {
         // Only a remainder of 2 runs the checks; any other remainder skips super.onChange and
         // returns null.
         if (selector % (PcgRandom.nextInt() ^ -353732616) == 2) {
            // The base observer is notified first, so it still runs even if a later reflective
            // step throws.
            super.onChange(((Boolean)args[0]).booleanValue());
            Context context = AppContextHolder.context;
            int seed = PcgRandom.nextInt();
            // Every name below is rebuilt the same way. A short key comes from a seed source mixed
            // with a fixed mask. Then, for each cursor character, the codec's decrement is
            // applied, followed by a position-dependent shift and the codec's increment. The array
            // size caps the length.
            short key = (short)(~seed & 0x4d32 | ~0x4d32 & seed);
            int[] codes = new int[23];
            CharCursor cursor = new CharCursor("");
            int length = 0;

            while(true) {
               boolean hasNext = cursor.hasNext();
               int one = 1;
               if (!hasNext) {
                  break;
               }
               int ch = cursor.nextChar();
               IntCodec codec = IntCodec.select(ch);
               int value = codec.decrement(ch);
               short tableKey = KeyTable.keyTable[length % KeyTable.keyTable.length];
               int sum = key + key;
               int carry = length;
               // Carry-based addition giving 2*key plus the index, which is then XORed with the
               // KeyTable entry.
               while(carry != 0) {
                  int partial = sum ^ carry;
                  carry = (sum & carry) << 1;
                  sum = partial;
               }
               int mixed = ~tableKey & sum | ~sum & tableKey;
               // Adds value to mixed the same way, so each character becomes (tableKey XOR (2*key
               // + index)) + value.
               while(value != 0) {
                  int partial = mixed ^ value;
                  value = (value & mixed) << 1;
                  mixed = partial;
               }
               codes[length] = codec.increment(mixed);
               // Adds one to length by carrying. From 3, the loop gives 2 with carry 2, then 0
               // with carry 4, then 4.
               while(one != 0) {
                  int partial = length ^ one;
                  one = (length & one) << 1;
                  length = partial;
               }
            }

            // Class.forName loads the class named by the rebuilt string. An unknown name throws
            // ClassNotFoundException, which the outer catch rethrows.
            Class<?> ownerClass = Class.forName(new String(codes, 0, length));
            Class[] noTypes = new Class[0];
            Object[] noArgs = new Object[0];
            int seed2 = StringDecryptor.getSeedInt();
            int seed3 = StringDecryptor.getSeedInt();
            // getMethod finds only public methods, inherited ones included, and the method must
            // take no parameters.
            Method resolverGetter = ownerClass.getMethod(MethodNameDecoder.decode("",
                  (short)((~seed2 | 0xffffd33b) & (seed2 | 0x2cc4)), (short)((~seed3 | 0xffffa699) & (seed3 | 0x5966))),
                  noTypes);

            Object resolverResult;
            try {
               resolverGetter.setAccessible(true);
               // Invoked on the app context. The result is cast to ContentResolver below, so any
               // other return type fails with ClassCastException.
               resolverResult = resolverGetter.invoke(context, noArgs);
            } catch (InvocationTargetException e) {
               // Unwrapping the target's exception lets the outer catch rethrow the original cause
               // instead of the reflection wrapper.
               throw e.getCause();
            }

            ContentResolver resolver = (ContentResolver)resolverResult;
            short key2 = (short)(SeededRandom.getSeedInt() ^ 0x5ad);
            int[] codes2 = new int[11];
            CharCursor cursor2 = new CharCursor("");
            int length2 = 0;

            while(cursor2.hasNext()) {
               int ch = cursor2.nextChar();
               IntCodec codec = IntCodec.select(ch);
               int value = codec.decrement(ch);
               int sum = key2;
               int carry = length2;
               while(carry != 0) {
                  int partial = sum ^ carry;
                  carry = (carry & sum) << 1;
                  sum = partial;
               }
               // (sum & value) + (value | sum) equals sum + value; for 5 and 3 it is 1 + 7 = 8.
               codes2[length2] = codec.increment((sum & value) + (value | sum));
               length2++;
            }

            String queryName = new String(codes2, 0, length2);
            int seed4 = StringDecryptor.getSeedInt();
            int seed5 = StringDecryptor.getSeedInt();
            // The lookup class name comes from CacheClearTask.decodeString, keyed by two seeds,
            // each combined with a mask.
            Class<?> lookupClass = Class.forName(CacheClearTask.decodeString("",
                  (short)((~seed4 | 0xffff8e8c) & (seed4 | 0x7173)), (short)(~seed5 & 0x41b4 | ~0x41b4 & seed5)));
            int seed6 = SeedSource.randomInt();
            short key3 = (short)(~seed6 & ~0x51de | 0x51de & seed6);
            int[] codes3 = new int[31];
            CharCursor cursor3 = new CharCursor("");
            int length3 = 0;

            while(cursor3.hasNext()) {
               int ch = cursor3.nextChar();
               IntCodec codec = IntCodec.select(ch);
               // (key3 & length3) + (key3 | length3) equals key3 + length3, so each character is
               // shifted down by key plus index.
               codes3[length3] = codec.increment(codec.decrement(ch) - ((key3 & length3) + (key3 | length3)));
               length3++;
            }

            // The lookup takes three parameters, the last a primitive int, matching the resolver,
            // name and 0 in lookupArgs.
            Class[] lookupTypes = {Class.forName(new String(codes3, 0, length3)),
                  Class.forName(StringDecodingProvider.decodeStringAlt("", (short)(SeededRandom.getSeedInt() ^ 0x56f1))), int.class};
            Object[] lookupArgs = {resolver, queryName, 0};
            int seed7 = SeedGenerator.getSeedInt();
            // Since 0xffffc479 is ~0x3b86, this expression is seed7 XOR ~0x3b86.
            short key4 = (short)((~seed7 | 0x3b86) & (seed7 | 0xffffc479));
            int[] codes4 = new int[6];
            CharCursor cursor4 = new CharCursor("");
            int length4 = 0;

            while(cursor4.hasNext()) {
               int ch = cursor4.nextChar();
               IntCodec codec = IntCodec.select(ch);
               codes4[length4] = codec.increment((~length4 & key4 | ~key4 & length4) + codec.decrement(ch));
               // (length4 | 1) + (length4 & 1) is length4 + 1: from 2 it gives 3 + 0, and from 3
               // it gives 3 + 1.
               length4 = (length4 | 1) + (length4 & 1);
            }

            // getDeclaredMethod searches only this class, not inherited members.
            Method lookupMethod = lookupClass.getDeclaredMethod(new String(codes4, 0, length4), lookupTypes);

            Object lookupResult;
            try {
               lookupMethod.setAccessible(true);
               // A null receiver means the resolved method must be static; an instance method
               // would throw NullPointerException.
               lookupResult = lookupMethod.invoke(null, lookupArgs);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }

            // Only a result of exactly 1 starts the security steps. 0, the value passed as the
            // third argument, or any other value skips them. A non-Integer result would throw
            // ClassCastException.
            if (((Integer)lookupResult).intValue() == 1) {
               short key5 = (short)(SeedGenerator.getSeedInt() ^ 0xffff86ee);
               short key6 = (short)(SeedGenerator.getSeedInt() ^ 0xffffe187);
               int[] codes5 = new int[25];
               CharCursor cursor5 = new CharCursor("");
               int length5 = 0;

               while(cursor5.hasNext()) {
                  int ch = cursor5.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int value = codec.decrement(ch);
                  int sum = key5;
                  int carry = length5;
                  while(carry != 0) {
                     int partial = sum ^ carry;
                     carry = (carry & sum) << 1;
                     sum = partial;
                  }
                  // Each character is decoded as value minus (key5 + index) minus key6.
                  codes5[length5] = codec.increment(value - sum - key6);
                  int one = 1;
                  while(one != 0) {
                     int partial = length5 ^ one;
                     one = (length5 & one) << 1;
                     length5 = partial;
                  }
               }

               Class<?> managerClass = Class.forName(new String(codes5, 0, length5));
               Class[] noTypes2 = new Class[0];
               Object[] noArgs2 = new Object[0];
               int seed8 = StringDecryptor.getSeedInt();
               short key7 = (short)((~seed8 | 0xffffa2b7) & (seed8 | 0x5d48));
               short key8 = (short)(StringDecryptor.getSeedInt() ^ 0xfed);
               int[] codes6 = new int[2];
               CharCursor cursor6 = new CharCursor("");
               int length6 = 0;

               while(cursor6.hasNext()) {
                  int ch = cursor6.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int value = codec.decrement(ch);
                  int sum = key7;
                  int carry = length6;
                  while(carry != 0) {
                     int partial = sum ^ carry;
                     carry = (sum & carry) << 1;
                     sum = partial;
                  }
                  codes6[length6] = codec.increment(value - sum + key8);
                  int one = 1;
                  while(one != 0) {
                     int partial = length6 ^ one;
                     one = (length6 & one) << 1;
                     length6 = partial;
                  }
               }

               // The method name holds at most two characters, the size of codes6.
               Method instanceGetter = managerClass.getDeclaredMethod(new String(codes6, 0, length6), noTypes2);

               Object managerResult;
               try {
                  instanceGetter.setAccessible(true);
                  // A static getter whose result is cast to SecurityTaskManager, which then serves
                  // as the receiver of the setter call.
                  managerResult = instanceGetter.invoke(null, noArgs2);
               } catch (InvocationTargetException e) {
                  throw e.getCause();
               }

               SecurityTaskManager manager = (SecurityTaskManager)managerResult;
               // A new SecurityState is created on every qualifying change, so each run hands the
               // manager a fresh object.
               SecurityState state = new SecurityState();
               short key9 = (short)(SeededRandom.getSeedInt() ^ 0x67ea);
               int[] codes7 = new int[25];
               CharCursor cursor7 = new CharCursor("");
               int length7 = 0;

               while(cursor7.hasNext()) {
                  int ch = cursor7.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int value = codec.decrement(ch);
                  int doubled = key9;
                  int acc = doubled;
                  // Adds key9 to itself, so acc ends at 2*key9. The next line adds key9 again, and
                  // with the index and value the character becomes 3*key9 + index + value. For
                  // example, key 2, index 1 and value 10 give 17.
                  while(doubled != 0) {
                     int partial = acc ^ doubled;
                     doubled = (doubled & acc) << 1;
                     acc = partial;
                  }
                  int sum = (acc & key9) + (acc | key9);
                  int carry = length7;
                  while(carry != 0) {
                     int partial = sum ^ carry;
                     carry = (sum & carry) << 1;
                     sum = partial;
                  }
                  while(value != 0) {
                     int partial = sum ^ value;
                     value = (value & sum) << 1;
                     sum = partial;
                  }
                  codes7[length7] = codec.increment(sum);
                  length7 = (length7 | 1) + (length7 & 1);
               }

               // The setter's receiver type is loaded separately from the getter's class, and the
               // setter is looked up on this type.
               Class<?> managerType = Class.forName(new String(codes7, 0, length7));
               int seed9 = SeedSource.randomInt();
               short key10 = (short)((~seed9 | 0xbbc) & (seed9 | 0xfffff443));
               int[] codes8 = new int[25];
               CharCursor cursor8 = new CharCursor("");
               int length8 = 0;

               while(cursor8.hasNext()) {
                  int ch = cursor8.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int value = codec.decrement(ch);
                  int doubled = key10 + key10;
                  // doubled plus key10 is 3*key10. Adding the index and subtracting the total from
                  // value decodes the character.
                  int sum = (doubled & key10) + (doubled | key10);
                  int carry = length8;
                  while(carry != 0) {
                     int partial = sum ^ carry;
                     carry = (carry & sum) << 1;
                     sum = partial;
                  }
                  codes8[length8] = codec.increment(value - sum);
                  int one = 1;
                  while(one != 0) {
                     int partial = length8 ^ one;
                     one = (length8 & one) << 1;
                     length8 = partial;
                  }
               }

               // A one-element parameter list: the setter takes only the state.
               Class[] stateTypes = {Class.forName(new String(codes8, 0, length8))};
               Object[] stateArgs = {state};
               short key11 = (short)(MersenneRandom.nextInt() ^ 0x456c);
               int[] codes9 = new int[2];
               CharCursor cursor9 = new CharCursor("");
               int length9 = 0;

               while(cursor9.hasNext()) {
                  int ch = cursor9.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int value = codec.decrement(ch);
                  int sum = key11 + key11;
                  int carry = length9;
                  while(carry != 0) {
                     int partial = sum ^ carry;
                     carry = (sum & carry) << 1;
                     sum = partial;
                  }
                  codes9[length9] = codec.increment((sum & value) + (value | sum));
                  length9 = (length9 | 1) + (length9 & 1);
               }

               // getMethod here needs a public method taking exactly the one decoded parameter
               // type, which must accept the SecurityState instance.
               Method stateSetter = managerType.getMethod(new String(codes9, 0, length9), stateTypes);

               try {
                  stateSetter.setAccessible(true);
                  // Runs on the manager instance fetched above, passing the freshly built state.
                  stateSetter.invoke(manager, stateArgs);
               } catch (InvocationTargetException e) {
                  throw e.getCause();
               }

               int seed10 = PcgRandom.nextInt();
               short key12 = (short)(~seed10 & 0x7f61 | ~0x7f61 & seed10);
               int[] codes10 = new int[4];
               CharCursor cursor10 = new CharCursor("");
               int length10 = 0;

               while(cursor10.hasNext()) {
                  int ch = cursor10.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  codes10[length10] = codec.increment(codec.decrement(ch) - (key12 ^ length10));
                  length10 = (length10 | 1) + (length10 & 1);
               }

               // expected and the string from the next loop are each at most four characters.
               String expected = new String(codes10, 0, length10);
               short key13 = (short)(SeededRandom.getSeedInt() ^ 0x6787);
               int[] codes11 = new int[4];
               CharCursor cursor11 = new CharCursor("");
               int length11 = 0;

               while(cursor11.hasNext()) {
                  int ch = cursor11.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  // Operator precedence makes this the KeyTable entry XOR (key13 + index), not
                  // (entry XOR key13) + index.
                  codes11[length11] = codec.increment(codec.decrement(ch) - (KeyTable.keyTable[length11 % KeyTable.keyTable.length] ^ key13 + length11));
                  length11++;
               }

               // The case-insensitive comparison decides the path. Equal strings end the run with
               // no log or refresh; differing ones log an error and refresh the manager's state.
               if (!expected.equalsIgnoreCase(new String(codes11, 0, length11))) {
                  String simpleName = getClass().getSimpleName();
                  short key14 = (short)(SeedStream.nextInt3() ^ 0x3cf7);
                  short key15 = (short)(SeedStream.nextInt3() ^ 0x4a3b);
                  int[] codes12 = new int[13];
                  CharCursor cursor12 = new CharCursor("");
                  int length12 = 0;

                  while(cursor12.hasNext()) {
                     int ch = cursor12.nextChar();
                     IntCodec codec = IntCodec.select(ch);
                     int value = codec.decrement(ch);
                     // Each character is shifted down by (index * key15) XOR key14, since the mask
                     // expression is XOR.
                     int product = length12 * key15;
                     codes12[length12] = codec.increment(value - (~product & key14 | ~key14 & product));
                     length12 = (length12 | 1) + (length12 & 1);
                  }

                  // Logged under this class's simple name, before the refresh.
                  SoftPosLogger.e(simpleName, new String(codes12, 0, length12), false, true);
                  int seed11 = PcgRandom.nextInt();
                  int seed12 = PcgRandom.nextInt();
                  Class<?> refreshClass = Class.forName(ReflectiveTaskRunner3.decodeString("",
                        (short)(~seed11 & 0x1357 | ~0x1357 & seed11),
                        (short)((~seed12 | 0xffff8484) & (seed12 | 0x7b7b))));
                  Class[] noTypes3 = new Class[0];
                  Object[] noArgs3 = new Object[0];
                  int seed13 = MersenneRandom.nextInt();
                  short key16 = (short)((~seed13 | 0xfffff26f) & (seed13 | 0xd90));
                  int seed14 = MersenneRandom.nextInt();
                  short key17 = (short)(~seed14 & 0x6b5c | ~0x6b5c & seed14);
                  int[] codes13 = new int[2];
                  CharCursor cursor13 = new CharCursor("");
                  int length13 = 0;

                  while(cursor13.hasNext()) {
                     int ch = cursor13.nextChar();
                     IntCodec codec = IntCodec.select(ch);
                     int value = codec.decrement(ch);
                     int product = length13 * key17;
                     codes13[length13] = codec.increment((~product & key16 | ~key16 & product) + value);
                     int one = 1;
                     while(one != 0) {
                        int partial = length13 ^ one;
                        one = (length13 & one) << 1;
                        length13 = partial;
                     }
                  }

                  Method refreshGetter = refreshClass.getDeclaredMethod(new String(codes13, 0, length13), noTypes3);

                  Object refreshResult;
                  try {
                     refreshGetter.setAccessible(true);
                     // Another static no-argument getter. Its SecurityTaskManager result receives
                     // refreshState, so a null return would throw NullPointerException.
                     refreshResult = refreshGetter.invoke(null, noArgs3);
                  } catch (InvocationTargetException e) {
                     throw e.getCause();
                  }

                  ((SecurityTaskManager)refreshResult).refreshState();
                  // Returning here ends the run after the refresh. The later returns cover the
                  // equal-strings case, the not-1 case and the skipped-selector case.
                  return null;
               }
            }

            return null;
         }

         return null;
      } catch (Throwable thrown) {
         // sneakyThrow always throws, so this throw is never reached; it only lets the catch block
         // end without a return statement.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Runs handle with any selector and arguments; the check branch expects args[0] to be a
    * Boolean.
    */
   public Object dispatch(int selector, Object... args) {
      return this.handle(selector, args);
   }

   @Override
   public void onChange(boolean selfChange) {
      this.handle(28315, selfChange);
   }

   // Rethrows a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Type erasure removes the check from this cast, so a checked Throwable leaves without
      // appearing in any throws clause.
      throw (T)thrown;
   }


    public String getSimpleName() {
        return "";
    }
}
