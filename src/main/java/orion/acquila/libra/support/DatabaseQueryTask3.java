/*
 * Runs a SQL update against SoftPosDatabase on a worker thread, then signals a thread waiting on a
 * shared monitor. runQuery does all the work. Once its code check passes, it assembles the SQL
 * text character by character and binds encDeviceId as the only argument. It then calls a
 * no-argument method, resolved by reflection, on AppContextHolder.context, and hands the result to
 * SoftPosDatabase.getInstance. After updateByQuery returns, it sets operationFinished[0] and calls
 * notifyAll on mainObject, which the waiting thread shares.
 */
package orion.acquila.libra.support;

import android.content.Context;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseQueryTask3 implements Runnable {
   final SessionManager owner;
   final byte[] encDeviceId;
   final Object mainObject;
   /**
    * Single-element flag shared with the waiting thread. This class writes it only while holding
    * mainObject's monitor, so a waiter that checks it under the same lock sees the update.
    */
   final boolean[] operationFinished;

   /**
    * Sets Settings2.counter to the given level when it exceeds GlobalState.index, otherwise to
    * ListUtils2.state. An equal level takes the second branch.
    */
   public static void setRuntimeLevel(int level) {
      if (level > GlobalState.index) {
         Settings2.counter = level;
      } else {
         Settings2.counter = ListUtils2.state;
      }

   }

   DatabaseQueryTask3(final SessionManager owner, final byte[] encDeviceId, final Object mainObject, final boolean[] operationFinished) {
      this.owner = owner;
      this.encDeviceId = encDeviceId;
      this.mainObject = mainObject;
      this.operationFinished = operationFinished;
   }

   // Runs the query on the database and then wakes the thread waiting on mainObject.
   private Object runQuery(int code, Object... args) {
      try {
         // Only a code whose remainder against PcgRandom.nextInt() ^ 0xEAEA77F8 equals 995 reaches
         // the query. Any other code returns null with no database work and no notification.
         if (code % (PcgRandom.nextInt() ^ 0xEAEA77F8) != 995) {
            return null;
         }

         short shift = (short)(StringDecryptor.getSeedInt() ^ 30482);
         int[] queryChars = new int[56];
         CharCursor queryCursor = new CharCursor("");
         int queryLength = 0;

         while (queryCursor.hasNext()) {
            int carry = 1;
            int ch = queryCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int raw = codec.decrement(ch);
            short tableKey = KeyTable.keyTable[queryLength % KeyTable.keyTable.length];
            int addend = shift;
            int doubled = addend;

            // This XOR-and-carry loop adds addend to doubled, leaving doubled equal to 2 * shift.
            // With shift = 5 it passes 0 and ends at 10.
            while (addend != 0) {
               int sum = doubled ^ addend;
               addend = (addend & doubled) << 1;
               doubled = sum;
            }

            // (a & b) + (a | b) equals a + b; for 3 and 5 that is 1 + 7 = 8. So keyed is tableKey
            // ^ (2 * shift + queryLength), and the next loop adds raw to it before
            // codec.increment.
            int keyed = tableKey ^ ((doubled & queryLength) + (doubled | queryLength));

            while (raw != 0) {
               int sum = keyed ^ raw;
               raw = (raw & keyed) << 1;
               keyed = sum;
            }

            queryChars[queryLength] = codec.increment(keyed);

            // Adds one to queryLength through carries; starting from 3 it passes 2 and 0 before
            // ending at 4.
            while (carry != 0) {
               int sum = queryLength ^ carry;
               carry = (queryLength & carry) << 1;
               queryLength = sum;
            }
         }

         String sql = new String(queryChars, 0, queryLength);
         Object[] bindArgs = new Object[]{this.encDeviceId};
         SimpleSQLiteQuery query = new SimpleSQLiteQuery(sql, bindArgs);
         Context context = AppContextHolder.context;
         int classSeed = SeedStream.nextInt3();
         // The mask form ~s & K | ~K & s equals s ^ K, so classShift is the seed XOR 0x266b.
         // classKey is built the same way with 0x2de3.
         short classShift = (short)(~classSeed & 0x266b | ~0x266b & classSeed);
         int classKeySeed = SeedStream.nextInt3();
         short classKey = (short)(~classKeySeed & 0x2de3 | ~0x2de3 & classKeySeed);
         int[] classChars = new int[23];
         CharCursor classCursor = new CharCursor("");
         int classLength = 0;

         while (classCursor.hasNext()) {
            int ch = classCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int raw = codec.decrement(ch);
            int keyed = classShift;
            int index = classLength;

            while (index != 0) {
               int sum = keyed ^ index;
               index = (index & keyed) << 1;
               keyed = sum;
            }

            while (raw != 0) {
               int sum = keyed ^ raw;
               raw = (raw & keyed) << 1;
               keyed = sum;
            }

            // Each class-name character is codec.increment(classShift + index + raw + classKey),
            // with the index added by the first carry loop and raw by the second.
            classChars[classLength] = codec.increment((keyed & classKey) + (keyed | classKey));
            // (n | 1) + (n & 1) is n + 1: for n = 2 it gives 3 + 0, and for n = 3 it gives 3 + 1.
            classLength = (classLength | 1) + (classLength & 1);
         }

         Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
         Class[] parameterTypes = new Class[0];
         Object[] invokeArgs = new Object[0];
         int methodSeed = SeedSource.randomInt();
         short methodShift = (short)(~methodSeed & ~0x579e | 0x579e & methodSeed);
         int[] methodChars = new int[21];
         CharCursor methodCursor = new CharCursor("");
         int methodLength = 0;

         while (methodCursor.hasNext()) {
            int ch = methodCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int raw = codec.decrement(ch);
            // Each method-name character is codec.increment(methodShift + index + raw). Here
            // methodShift is the complement of seed ^ 0x579e, cut to 16 bits.
            int keyed = (methodShift & methodLength) + (methodShift | methodLength);
            methodChars[methodLength] = codec.increment((keyed & raw) + (raw | keyed));
            int carry = 1;

            while (carry != 0) {
               int sum = methodLength ^ carry;
               carry = (methodLength & carry) << 1;
               methodLength = sum;
            }
         }

         Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);

         Object result;
         try {
            method.setAccessible(true);
            result = method.invoke(context, invokeArgs);
         } catch (InvocationTargetException e) {
            // Unwrapping InvocationTargetException lets the outer catch rethrow the invoked
            // method's own exception instead of the reflection wrapper.
            throw e.getCause();
         }

         SoftPosDatabase.getInstance((Context)result).getSoftPosDao().updateByQuery(query);
         // If any earlier step throws, operationFinished stays false and notifyAll is never
         // reached on this path.
         synchronized (this.mainObject) {
            this.operationFinished[0] = true;
            this.mainObject.notifyAll();
            return null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public Object execute(int code, Object... args) {
      return this.runQuery(code, args);
   }

   @Override
   public void run() {
      // Runnable entry point. It passes a fixed code and no extra arguments, so only the code
      // check decides whether the update runs.
      this.runQuery(60083);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

    public static void record(int a0) {
    }


}
