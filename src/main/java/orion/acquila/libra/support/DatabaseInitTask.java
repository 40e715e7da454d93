package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DatabaseInitTask implements Runnable {
    final SessionManager outer;
    final List permissions;
    final Object mainObject;
    final boolean[] operationFinished;

    DatabaseInitTask(final SessionManager outer,
                     final List perms,
                     final Object mObj,
                     final boolean[] done) {
        this.outer = outer;
        permissions = perms;
        mainObject = mObj;
        operationFinished = done;
    }

    private Object dispatch(int code, Object... args) {
        try {
            if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            Context applicationContext = ContextHolder.appContext;
            int seed = SeededRandom.getSeedInt();
            short k = (short) ((~seed | 0xffff8641) & (seed | 0x79be));
            int seed1 = SeededRandom.getSeedInt();
            short u = (short) ((~seed1 & 0x71af) | (~0x71af & seed1));

            int[] packedChars = new int[23];
            CharCursor cursor = new CharCursor("");
            int index = 0;

            while (cursor.hasNext()) {
                int code2 = cursor.nextChar();
                IntCodec encoding = IntCodec.select(code2);
                int codePoint1 = encoding.decrement(code2);
                short keyByte = KeyTable.keyTable[
                        index % KeyTable.keyTable.length
                        ];
                int doubled = k + k;
                int step1 = index * u;
                int xorKey = keyByte ^ (doubled & step1) + (doubled | step1);
                packedChars[index] = encoding.increment(xorKey + codePoint1);
                index++;
            }
            String className = new String(packedChars, 0, index);

            Class<?> targetClass = Class.forName(className);
            Class[] paramTypes = new Class[0];
            Object[] paramValues = new Object[0];
            int seed2 = PcgRandom.nextInt();

            short m = (short) (~seed2 & 0x6bba | ~0x6bba & seed2);

            int[] arr1 = new int[21];
            CharCursor cursor1 = new CharCursor("");
            int index1 = 0;

            while (cursor1.hasNext()) {
                int ic = cursor1.nextChar();
                IntCodec instance2 = IntCodec.select(ic);
                int decrementedValue2 = instance2.decrement(ic);
                short keyValue2 = KeyTable.keyTable[
                        index1 % KeyTable.keyTable.length
                        ];

                int temp1 = m + m + index1;
                int beforeAdd = (keyValue2 | temp1) & (~keyValue2 | ~temp1);

                int incrementedValue = instance2.increment(beforeAdd + decrementedValue2);
                arr1[index1] = incrementedValue;
                index1++;
            }

            String methodName = new String(arr1, 0, index1);

            Method method = targetClass.getMethod(methodName, paramTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(applicationContext, paramValues);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            Context appContext = (Context) result;

            SoftPosDatabase.getInstance(appContext).getSoftPosDao().insertTerminalPermissions(permissions);

            synchronized (mainObject) {
                operationFinished[0] = true;
                mainObject.notifyAll();
                return null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    public Object invoke(int code, Object... args) {
        return dispatch(code, args);
    }


    @Override
    public void run() {
        dispatch(2226);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
