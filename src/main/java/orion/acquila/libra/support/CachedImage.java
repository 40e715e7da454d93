/*
 * Stores one image on local storage under a file name built from the device brand and model plus
 * an extension that depends on the GIF flag. The constructor gets a directory by reflectively
 * calling a no-argument method on the Context, and stores that directory joined with the name.
 * Apart from the no-op register, the public methods reach handle, either directly or through
 * dispatchStatic and resolveFile. handle picks its operation from the remainder of a code: return
 * the stored file, test whether it exists, download the url with Glide, run a DownloadTask on a
 * reflectively obtained ExecutorService, or copy a given file into a directory. Checked
 * exceptions, including those unwrapped from reflective calls, leave through sneakyThrow without
 * being wrapped.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.pelriren.softpos.log.SoftPosLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class CachedImage {
   private final Context context;
   /**
    * Only read by the Glide download operation; the url plays no part in the file name.
    */
   private final String url;
   private boolean gif;
   /**
    * Set once by the constructor, then reused by the copy operation, so the copied file and
    * cacheFile carry the same name.
    */
   private String fileName;
   /**
    * The constructor's directory joined with fileName; handle returns it directly or reports
    * whether it exists.
    */
   private File cacheFile;

   public CachedImage(Context context, String url, boolean isGIF) {
      try {
         this.context = context;
         this.url = url;
         this.gif = isGIF;
         // The file name is built from the device brand and model plus decoded fragments.
         StringBuilder builder = new StringBuilder().append(Build.BRAND);
         int seed1 = MersenneRandom.nextInt();
         // (~s | ~c) & (s | c) is 1 exactly where s and c differ, so this is the seed XOR a
         // constant, cut to its low 16 bits by the short cast.
         short key1 = (short) ((~seed1 | 0xfffffb1b) & (seed1 | 0x4e4));
         int seed2 = MersenneRandom.nextInt();
         short step1 = (short) ((~seed2 | 0xffff85b5) & (seed2 | 0x7a4a));
         int[] codes1 = new int[1];
         CharCursor cursor1 = new CharCursor("");
         int length1 = 0;
         // Each cursor character is passed through the selected codec's decrement, mixed with a
         // key that depends on its position, passed back through increment and stored as a code
         // point.
         while (cursor1.hasNext()) {
            int next = cursor1.nextChar();
            IntCodec codec = IntCodec.select(next);
            int value = codec.decrement(next);
            short mask = KeyTable.keyTable[length1 % KeyTable.keyTable.length];
            // The carry loop adds length1 * step1 to 2 * key1, using XOR for the partial sum and
            // AND-shift for the carry; for example sum 5 and carry 3 pass through (6,2), (4,4),
            // (0,8), (8,0) and end at 8.
            int sum = key1 + key1;
            int carry = length1 * step1;
            while (carry != 0) {
               int partial = sum ^ carry;
               carry = (sum & carry) << 1;
               sum = partial;
            }
            // (~mask | ~sum) & (mask | sum) is mask XOR sum, so the key table entry for this
            // position changes the offset before it is added to the value.
            codes1[length1] = codec.increment(((~mask | ~sum) & (mask | sum)) + value);
            // Equals length1 + 1, because (a | b) + (a & b) is a + b; for example 2 gives 3 + 0 =
            // 3 and 3 gives 3 + 1 = 4.
            length1 = (length1 | 1) + (length1 & 1);
         }
         // The first decoded fragment goes between Build.BRAND and Build.MODEL; new String(int[],
         // offset, count) turns the code points into characters.
         StringBuilder builder1 = builder.append(new String(codes1, 0, length1)).append(Build.MODEL);
         int seed3 = StringDecryptor.getSeedInt();
         // ~s & c | ~c & s is another form of s XOR c.
         short key2 = (short) (~seed3 & 0x40c2 | ~0x40c2 & seed3);
         int[] codes2 = new int[14];
         CharCursor cursor2 = new CharCursor("");
         int length2 = 0;
         while (cursor2.hasNext()) {
            int next = cursor2.nextChar();
            IntCodec codec = IntCodec.select(next);
            int value = codec.decrement(next);
            short mask = KeyTable.keyTable[length2 % KeyTable.keyTable.length];
            int doubled = key2 + key2;
            // offset is 2 * key2 + length2 by the (a & b) + (a | b) = a + b identity; mixed is
            // mask XOR offset, and the stored code is mixed + value by the same identity.
            int offset = (doubled & length2) + (doubled | length2);
            int mixed = ~mask & offset | ~offset & mask;
            codes2[length2] = codec.increment((mixed & value) + (value | mixed));
            length2++;
         }
         StringBuilder builder2 = builder1.append(new String(codes2, 0, length2));
         String extension;
         // The extension fragment uses a different key schedule in each branch, and this choice is
         // the only point where the GIF flag affects the name.
         if (isGIF) {
            short key3 = (short) (SeedSource.randomInt() ^ 0xffffaff5);
            short key4 = (short) (SeedSource.randomInt() ^ 0xffffe650);
            int[] codes3 = new int[3];
            CharCursor cursor3 = new CharCursor("");
            int length3 = 0;
            while (cursor3.hasNext()) {
               int next = cursor3.nextChar();
               IntCodec codec = IntCodec.select(next);
               int value = codec.decrement(next);
               // sum starts at key3, the first carry loop adds the position and the second adds
               // the value, so the stored code comes from key3 + length3 + value + key4.
               int sum = key3;
               int carry = length3;
               while (carry != 0) {
                  int partial = sum ^ carry;
                  carry = (carry & sum) << 1;
                  sum = partial;
               }
               while (value != 0) {
                  int partial = sum ^ value;
                  value = (value & sum) << 1;
                  sum = partial;
               }
               codes3[length3] = codec.increment(sum + key4);
               length3 = (length3 | 1) + (length3 & 1);
            }
            extension = new String(codes3, 0, length3);
         } else {
            int seed4 = ScrambledRandom.nextInt2();
            // (~s | c) & (s | ~c) is the complement of s XOR c, which equals s XOR ~c, cut to 16
            // bits.
            short key3 = (short) ((~seed4 | 0x2225) & (seed4 | 0xffffddda));
            int[] codes3 = new int[3];
            CharCursor cursor3 = new CharCursor("");
            int length3 = 0;
            while (cursor3.hasNext()) {
               int next = cursor3.nextChar();
               IntCodec codec = IntCodec.select(next);
               // (key3 & length3) + (key3 | length3) is key3 + length3, which is added to the
               // value from decrement.
               codes3[length3] = codec.increment((key3 & length3) + (key3 | length3) + codec.decrement(next));
               length3 = (length3 | 1) + (length3 & 1);
            }
            extension = new String(codes3, 0, length3);
         }
         // The final name is brand, first fragment, model, second fragment, then extension, in
         // that order.
         fileName = builder2.append(extension).toString();
         // The class that supplies the storage directory is found by a name decoded with two keys
         // derived from seeds.
         short classKey = (short) (SeededRandom.getSeedInt() ^ 0x3fcf);
         int seed5 = SeededRandom.getSeedInt();
         Class<?> contextClass = Class.forName(StringCipher.decode("", classKey,
               (short) ((~seed5 | 0xffffc2bc) & (seed5 | 0x3d43))));
         Class[] parameterTypes = new Class[0];
         Object[] arguments = new Object[0];
         int seed6 = MersenneRandom.nextInt();
         short key5 = (short) ((~seed6 | 0xffffd728) & (seed6 | 0x28d7));
         int[] codes4 = new int[11];
         CharCursor cursor4 = new CharCursor("");
         int length4 = 0;
         while (cursor4.hasNext()) {
            int next = cursor4.nextChar();
            IntCodec codec = IntCodec.select(next);
            int value = codec.decrement(next);
            // The carry loop makes sum equal key5 + length4, and that sum is subtracted from the
            // value.
            int sum = key5;
            int carry = length4;
            while (carry != 0) {
               int partial = sum ^ carry;
               carry = (carry & sum) << 1;
               sum = partial;
            }
            codes4[length4] = codec.increment(value - sum);
            // This adds 1 to length4 with the same carry method; for example length4 = 1: partial
            // 0, carry 2, then partial 2, carry 0, giving 2.
            int increment = 1;
            while (increment != 0) {
               int partial = length4 ^ increment;
               increment = (length4 & increment) << 1;
               length4 = partial;
            }
         }
         // getMethod finds only public methods, inherited ones included; the empty parameterTypes
         // array selects the overload that takes no parameters.
         Method method = contextClass.getMethod(new String(codes4, 0, length4), parameterTypes);
         Object result;
         try {
            // When the invoked method fails, its own exception is rethrown in place of the
            // InvocationTargetException wrapper.
            method.setAccessible(true);
            result = method.invoke(context, arguments);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         // If the invoked method returns something other than a File, the cast throws
         // ClassCastException, which then goes out through the catch below.
         File directory = (File) result;
         cacheFile = new File(directory, fileName);
      } catch (Throwable thrown) {
         // Every Throwable from name building, lookup or invocation propagates as is, so a failure
         // leaves no constructed object.
         throw sneakyThrow(thrown);
      }
   }

   // Operations are selected by the remainder of the code.
   public static Object dispatchStatic(int code, Object... args) {
      try {
         // The remainder is taken against a value derived from PcgRandom.nextInt(); only a
         // remainder of 4 does any work, and every other code returns null.
         if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 4) {
            return null;
         }
         // args[0] must be a CachedImage: an empty array throws ArrayIndexOutOfBoundsException, a
         // null element throws NullPointerException, and either is rethrown unchanged.
         return ((CachedImage) args[0]).resolveFile();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The result is cast to File, so the operation this code selects must return a File or null.
    */
   private File resolveFile() throws Exception {
      return (File) handle(11085);
   }

   // No-op.
   public static void register(String key, String value, Class type) {}

   // Operations are selected by the remainder of the code.
   private Object handle(int code, Object... args) {
      try {
         // Remainder 1 runs the executor path, 2 returns cacheFile, 3 tests it, 6 downloads with
         // Glide and 8 copies args[0]; any other remainder, negative ones included, returns null.
         int operation = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
         // index is only the write position of the executor path's method-name loop; file stays
         // null unless the Glide download succeeds, and it is what every fall-through path
         // returns.
         int index = 0;
         File file = null;
         if (operation != 1) {
            if (operation == 2) {
               return cacheFile;
            }
            if (operation == 3) {
               // Autoboxed to Boolean; the file system is checked again on each call and nothing
               // is cached.
               return cacheFile.exists();
            }
            if (operation != 6) {
               if (operation != 8) {
                  return null;
               }
               // Copies the given file into the cache directory.
               File source = (File) args[0];
               // A null source skips the copy and falls through to the final return with file
               // still null.
               if (source != null) {
                  try {
                     // The source is opened before any reflection, so a missing source raises
                     // FileNotFoundException and goes to the catch below without touching the
                     // directory.
                     InputStream input = new FileInputStream(source);
                     short key1 = (short) (StringDecryptor.getSeedInt() ^ 0x7dd8);
                     int seed1 = StringDecryptor.getSeedInt();
                     short key2 = (short) (~seed1 & 0x1e4c | ~0x1e4c & seed1);
                     int[] codes1 = new int[23];
                     CharCursor cursor1 = new CharCursor("");
                     int length1 = 0;
                     while (cursor1.hasNext()) {
                        int next = cursor1.nextChar();
                        IntCodec codec = IntCodec.select(next);
                        // The value minus (key1 + length1) becomes sum, and the carry loop then
                        // adds key2.
                        int sum = codec.decrement(next) - (key1 + length1);
                        int carry = key2;
                        while (carry != 0) {
                           int partial = sum ^ carry;
                           carry = (sum & carry) << 1;
                           sum = partial;
                        }
                        codes1[length1] = codec.increment(sum);
                        length1 = (length1 | 1) + (length1 & 1);
                     }
                     // The decoded name is resolved with Class.forName; the class's no-argument
                     // public method is then invoked on this.context to get the destination
                     // directory.
                     String className = new String(codes1, 0, length1);
                     Class contextClass = Class.forName(className);
                     Class[] parameterTypes = new Class[0];
                     Object[] arguments = new Object[0];
                     int seed2 = SeedGenerator.getSeedInt();
                     short key3 = (short) (~seed2 & ~0x6915 | 0x6915 & seed2);
                     int[] codes2 = new int[11];
                     CharCursor cursor2 = new CharCursor("");
                     int length2 = 0;
                     while (cursor2.hasNext()) {
                        int next = cursor2.nextChar();
                        IntCodec codec = IntCodec.select(next);
                        int value = codec.decrement(next);
                        // With sum and carry both starting at key3, the loop doubles key3; the
                        // stored code then comes from 3 * key3 + length2 + value.
                        int carry = key3;
                        int sum = carry;
                        while (carry != 0) {
                           int partial = sum ^ carry;
                           carry = (sum & carry) << 1;
                           sum = partial;
                        }
                        codes2[length2] = codec.increment(sum + key3 + length2 + value);
                        int increment = 1;
                        while (increment != 0) {
                           int partial = length2 ^ increment;
                           increment = (length2 & increment) << 1;
                           length2 = partial;
                        }
                     }
                     String methodName = new String(codes2, 0, length2);
                     Method method = contextClass.getMethod(methodName, parameterTypes);
                     Object result;
                     try {
                        method.setAccessible(true);
                        result = method.invoke(this.context, arguments);
                     } catch (InvocationTargetException e) {
                        throw e.getCause();
                     }
                     File directory = (File) result;
                     File target = new File(directory, this.fileName);
                     // FileOutputStream creates the target, or truncates it if it already exists,
                     // inside that directory under the shared fileName.
                     FileOutputStream output = new FileOutputStream(target);
                     // Copies in 1024-byte chunks until read returns -1; read may fill less than
                     // the buffer, so each write passes the count it actually read.
                     byte[] buffer = new byte[1024];
                     try {
                        while (true) {
                           int read = input.read(buffer);
                           if (read == -1) {
                              break;
                           }
                           output.write(buffer, 0, read);
                        }
                        output.close();
                        input.close();
                        return file;
                     } catch (IOException e) {
                        e.printStackTrace();
                        return file;
                     }
                  } catch (FileNotFoundException e) {
                     // Opening either the source or the target can throw this; the trace is
                     // printed and control falls through to the final return.
                     e.printStackTrace();
                  }
               }
            } else {
               // Downloads the image with Glide and copies it into the cache.
               int seed1 = MersenneRandom.nextInt();
               // The self-add loop makes sum 2 * key1 and the second loop adds length1, so each
               // code comes from value - (2 * key1 + length1).
               short key1 = (short) (~seed1 & 0x41a8 | ~0x41a8 & seed1);
               int[] codes1 = new int[7];
               CharCursor cursor1 = new CharCursor("");
               int length1 = 0;
               while (cursor1.hasNext()) {
                  int next = cursor1.nextChar();
                  IntCodec codec = IntCodec.select(next);
                  int value = codec.decrement(next);
                  int carry = key1;
                  int sum = carry;
                  while (carry != 0) {
                     int partial = sum ^ carry;
                     carry = (carry & sum) << 1;
                     sum = partial;
                  }
                  int carry2 = length1;
                  while (carry2 != 0) {
                     int partial = sum ^ carry2;
                     carry2 = (carry2 & sum) << 1;
                     sum = partial;
                  }
                  codes1[length1] = codec.increment(value - sum);
                  int increment = 1;
                  while (increment != 0) {
                     int partial = length1 ^ increment;
                     increment = (length1 & increment) << 1;
                     length1 = partial;
                  }
               }
               // The same tag is used for the debug log on success and the error log on failure.
               String tag = new String(codes1, 0, length1);
               Exception error;
               // The labeled block lets a failed download break straight to the error logging
               // below, skipping the success log and registerFile.
               download: {
                  StringBuilder builder;
                  try {
                     // submit().get() blocks the calling thread until Glide has the url's bytes on
                     // disk, then returns that File; any failure is thrown and caught here.
                     file = (File) Glide.with(this.context).downloadOnly().load(url).submit().get();
                     builder = new StringBuilder();
                  } catch (Exception e) {
                     error = e;
                     break download;
                  }
                  // sum starts as length2 XOR key2, and the carry loop adds the value to it.
                  short key2 = (short) (StringDecryptor.getSeedInt() ^ 0x3841);
                  int[] codes2 = new int[23];
                  CharCursor cursor2 = new CharCursor("");
                  int length2 = 0;
                  while (cursor2.hasNext()) {
                     int next = cursor2.nextChar();
                     IntCodec codec = IntCodec.select(next);
                     int value = codec.decrement(next);
                     int sum = (~length2 | ~key2) & (key2 | length2);
                     while (value != 0) {
                        int partial = sum ^ value;
                        value = (sum & value) << 1;
                        sum = partial;
                     }
                     codes2[length2] = codec.increment(sum);
                     length2++;
                  }
                  String message = new String(codes2, 0, length2);
                  try {
                     // After logging the absolute path, registerFile passes the downloaded file
                     // back into handle; an exception from logging or from that call also ends in
                     // the error path.
                     Log.d(tag, builder.append(message).append(file.getAbsolutePath()).toString());
                     registerFile(file);
                     return file;
                  } catch (Exception e) {
                     error = e;
                  }
               }
               // Reached after any failure in the block: a message is decoded and logged with the
               // exception, then file is cleared, so the result is null even when the download
               // worked but registering it failed.
               int seed2 = SeedSource.randomInt();
               short key2 = (short) ((~seed2 | 0x4752) & (seed2 | 0xffffb8ad));
               int seed3 = SeedSource.randomInt();
               short key3 = (short) ((~seed3 | 0x1b8f) & (seed3 | 0xffffe470));
               int[] codes2 = new int[23];
               CharCursor cursor2 = new CharCursor("");
               int length2 = 0;
               while (cursor2.hasNext()) {
                  int next = cursor2.nextChar();
                  IntCodec codec = IntCodec.select(next);
                  // Subtracts key2 + length2, written with the (a & b) + (a | b) identity, and
                  // then key3 from the value.
                  codes2[length2] = codec.increment(codec.decrement(next) - ((key2 & length2) + (key2 | length2)) - key3);
                  length2 = (length2 | 1) + (length2 & 1);
               }
               Log.e(tag, new String(codes2, 0, length2), error);
               file = null;
            }
         } else {
            // Runs the download on a background executor and waits for the result.
            int seed1 = StringDecryptor.getSeedInt();
            // The three carry loops add key1 to itself, then add key1 again, then add the
            // position, so each code comes from value - (3 * key1 + length1).
            short key1 = (short) ((~seed1 | 0xffffc464) & (seed1 | 0x3b9b));
            int[] codes1 = new int[32];
            CharCursor cursor1 = new CharCursor("");
            int length1 = 0;
            while (cursor1.hasNext()) {
               int next = cursor1.nextChar();
               IntCodec codec = IntCodec.select(next);
               int value = codec.decrement(next);
               int carry = key1;
               int sum = carry;
               while (carry != 0) {
                  int partial = sum ^ carry;
                  carry = (carry & sum) << 1;
                  sum = partial;
               }
               int carry2 = key1;
               while (carry2 != 0) {
                  int partial = sum ^ carry2;
                  carry2 = (carry2 & sum) << 1;
                  sum = partial;
               }
               int carry3 = length1;
               while (carry3 != 0) {
                  int partial = sum ^ carry3;
                  carry3 = (carry3 & sum) << 1;
                  sum = partial;
               }
               codes1[length1] = codec.increment(value - sum);
               int increment = 1;
               while (increment != 0) {
                  int partial = length1 ^ increment;
                  increment = (length1 & increment) << 1;
                  length1 = partial;
               }
            }
            // errorMessage and tag are decoded before the task is submitted and are used only if
            // waiting on the future fails.
            String errorMessage = new String(codes1, 0, length1);
            int seed2 = StringDecryptor.getSeedInt();
            short key2 = (short) (~seed2 & 0x605e | ~0x605e & seed2);
            int[] codes2 = new int[7];
            CharCursor cursor2 = new CharCursor("");
            int length2 = 0;
            while (cursor2.hasNext()) {
               int next = cursor2.nextChar();
               IntCodec codec = IntCodec.select(next);
               int value = codec.decrement(next);
               int sum = key2 + key2;
               int carry = length2;
               while (carry != 0) {
                  int partial = sum ^ carry;
                  carry = (sum & carry) << 1;
                  sum = partial;
               }
               codes2[length2] = codec.increment(sum + value);
               length2 = (length2 | 1) + (length2 & 1);
            }
            String tag = new String(codes2, 0, length2);
            int seed3 = SeededRandom.getSeedInt();
            short key3 = (short) (~seed3 & 0x4f53 | ~0x4f53 & seed3);
            int[] codes3 = new int[30];
            CharCursor cursor3 = new CharCursor("");
            int length3 = 0;
            while (cursor3.hasNext()) {
               int next = cursor3.nextChar();
               IntCodec codec = IntCodec.select(next);
               codes3[length3] = codec.increment(codec.decrement(next) - (~length3 & key3 | ~key3 & length3));
               int increment = 1;
               while (increment != 0) {
                  int partial = length3 ^ increment;
                  increment = (length3 & increment) << 1;
                  length3 = partial;
               }
            }
            // A static, no-argument declared method of the decoded class supplies the
            // ExecutorService; getDeclaredMethod also finds non-public methods, so setAccessible
            // is called before invoke.
            Class<?> factoryClass = Class.forName(new String(codes3, 0, length3));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int seed4 = MersenneRandom.nextInt();
            short key4 = (short) ((~seed4 | 0xffffec6f) & (seed4 | 0x1390));
            int[] codes4 = new int[23];
            CharCursor cursor4 = new CharCursor("");
            while (cursor4.hasNext()) {
               int next = cursor4.nextChar();
               IntCodec codec = IntCodec.select(next);
               int value = codec.decrement(next);
               // mask is the key table entry for this position; each code comes from value -
               // ((key4 + index) XOR mask).
               short mask = KeyTable.keyTable[index % KeyTable.keyTable.length];
               int sum = key4;
               int carry = index;
               while (carry != 0) {
                  int partial = sum ^ carry;
                  carry = (sum & carry) << 1;
                  sum = partial;
               }
               codes4[index] = codec.increment(value - (sum & ~mask | ~sum & mask));
               index++;
            }
            Method factoryMethod = factoryClass.getDeclaredMethod(new String(codes4, 0, index), parameterTypes);
            Object result;
            try {
               factoryMethod.setAccessible(true);
               // A null receiver works only because the looked-up method is static.
               result = factoryMethod.invoke(null, arguments);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
            ExecutorService service = (ExecutorService) result;
            // DownloadTask is given this instance, and the future later yields the File it
            // returns.
            Future future = service.submit(new DownloadTask(this));
            try {
               // Blocks until the task ends; an exception thrown by the task arrives wrapped in
               // ExecutionException and is caught below.
               return (File) future.get();
            } catch (Exception e) {
               // The failure goes to SoftPosLogger and to Logcat, and only the Logcat entry
               // carries the exception.
               SoftPosLogger.e(tag, errorMessage);
               Log.e(tag, errorMessage, e);
            } finally {
               // Runs on success and failure alike; shutdown lets the submitted task finish but
               // accepts no new ones.
               service.shutdown();
            }
            // Reached only after a failure, so this path returns null.
            file = null;
         }
         return file;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Passes file as args[0] and discards whatever handle returns.
    */
   private void registerFile(File file) {
      handle(61558, file);
   }

   /**
    * Static route through dispatchStatic and resolveFile; it returns null when the code's
    * remainder is not 4.
    */
   public static File fileOf(CachedImage image) {
      return (File) dispatchStatic(35703, image);
   }

   /**
    * The Boolean wrapper lets a code that selects another operation come back as null rather than
    * fail on unboxing.
    */
   public Boolean isCached() {
      return (Boolean) handle(119410);
   }

   public File getTargetFile() {
      return (File) handle(16004);
   }

   public File getCacheFile() {
      return (File) handle(56628);
   }

   /**
    * Gives callers raw access to handle; args must match the types the selected operation casts
    * them to.
    */
   public Object dispatch(int code, Object... args) {
      return handle(code, args);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to the type variable T is unchecked and erased at runtime, so the original
      // Throwable is thrown unchanged; the RuntimeException return type only lets callers write
      // throw sneakyThrow(...).
      throw (T) thrown;
   }


}
