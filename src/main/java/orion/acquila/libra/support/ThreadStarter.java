package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThreadStarter implements Runnable {

    ThreadStarter() {

    }

    private Object startServices(int selector, Object... args) {
        try {
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;
            try {
                new Initializer().initialize();
                new Thread(new DatabaseClearTask2(this)).start();

                KeyStoreManager2 keyStoreManager = new KeyStoreManager2(AppContextHolder.appContext);
                keyStoreManager.deleteKey();

            } catch (Exception e) {
                SoftPosLogger.logStackTrace(e, false);

            }
            ExceptionPool exceptionPool = new ExceptionPool();
            // decode the target class name
            int pcgSeed = PcgRandom.nextInt();
            short classKey = (short) ((~pcgSeed | 0xfffff974) & (pcgSeed | 0x68b));
            int stepSeed = PcgRandom.nextInt();
            short classStep = (short) (~stepSeed & 0x305f | ~0x305f & stepSeed);
            int[] classChars = new int[25];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                final int encoded = classCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int value = codec.decrement(encoded);
                short key = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
                int doubled = classKey + classKey;
                int offset = classLength * classStep;
                int sum = (doubled & offset) + (doubled | offset);
                int mixed = (~key | ~sum) & (key | sum);
                classChars[classLength] = codec.increment((mixed & value) + (value | mixed));
                classLength = (classLength | 1) + (classLength & 1);
            }
            final Class<?> targetClass = Class.forName(new java.lang.String(classChars, 0, classLength));
            final Class paramTypes[] = new Class[0];
            final Object noArgs[] = new Object[0];
            // decode the method name; additions are done by carry propagation
            int seededSeed = SeededRandom.getSeedInt();
            short methodKey = (short) (~seededSeed & 0x6541 | ~0x6541 & seededSeed);
            int[] methodChars = new int[2];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                final int encoded = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(encoded);
                int value = codec.decrement(encoded);
                short key = KeyTable.keyTable[methodLength % KeyTable.keyTable.length];
                int carry = methodKey;
                int sum = carry;
                while (carry != 0) {
                    int next = sum ^ carry;
                    carry = (carry & sum) << 1;
                    sum = next;
                }
                int offset = methodLength;
                while (offset != 0) {
                    int next = sum ^ offset;
                    offset = (offset & sum) << 1;
                    sum = next;
                }
                int mixed = ~key & sum | ~sum & key;
                while (value != 0) {
                    int next = mixed ^ value;
                    value = (value & mixed) << 1;
                    mixed = next;
                }
                methodChars[methodLength] = codec.increment(mixed);
                methodLength++;
            }
            final Method method = targetClass.getMethod(new java.lang.String(methodChars, 0, methodLength), paramTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(exceptionPool, noArgs);

            } catch (InvocationTargetException e) {
                throw e.getCause();

            }
            throw (RuntimeException) result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

    public Object dispatchCall(int selector, Object... args) {
        return startServices(selector, args);
    }

    @Override
    public void run() {
        startServices(995);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
