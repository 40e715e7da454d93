/*
 * Adapts a TaskTarget to Runnable: run passes a fixed code to handle, which does nothing unless
 * the code's remainder against a value derived from PcgRandom.nextInt() is 995. When it proceeds,
 * it loads a class by a decoded name and invokes one of its static no-argument declared methods to
 * get a TaskTarget, then calls perform on it. Throwables from lookup, invocation or perform
 * propagate unchecked through sneakyThrow.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TaskTargetRunner implements Runnable {
   /**
    * Package-private, so only classes in this package can create the runnable.
    */
   TaskTargetRunner() {
   }

   // Looks up the target instance through reflection and runs it.
   private Object handle(int code, Object... args) {
      try {
         if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
         }
         int seed1 = SeededRandom.getSeedInt();
         Class<?> targetClass = Class.forName(KeyedCipher.decode("", (short) (~seed1 & 0x1fbf | ~0x1fbf & seed1)));
         Class[] parameterTypes = new Class[0];
         Object[] arguments = new Object[0];
         int seed2 = SeededRandom.getSeedInt();
         short key = (short) (~seed2 & 0x61ae | ~0x61ae & seed2);
         int[] codes = new int[2];
         CharCursor cursor = new CharCursor("");
         int length = 0;
         while (cursor.hasNext()) {
            int increment = 1;
            int next = cursor.nextChar();
            IntCodec codec = IntCodec.select(next);
            // Each code comes from the value minus (2 * key + length); the carry loop that follows
            // advances length by one.
            codes[length] = codec.increment(codec.decrement(next) - (key + key + length));
            while (increment != 0) {
               int partial = length ^ increment;
               increment = (length & increment) << 1;
               length = partial;
            }
         }
         Method accessor = targetClass.getDeclaredMethod(new String(codes, 0, length), parameterTypes);
         Object result;
         try {
            accessor.setAccessible(true);
            // A null receiver works only for a static method; the result must be a TaskTarget,
            // otherwise the cast below throws ClassCastException.
            result = accessor.invoke(null, arguments);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         ((TaskTarget) result).perform();
         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public Object dispatch(int code, Object... args) {
      return handle(code, args);
   }

   @Override
   public void run() {
      handle(14536);
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
