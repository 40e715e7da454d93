/*
 * Loads the currency list from the SoftPos DAO on a worker thread and hands it to a waiting
 * caller. The constructor shares a one-element result array, a lock and a one-element finished
 * flag with that caller. run() passes a fixed selector, and only route 995 does the work: it
 * decodes a class name and a method name, invokes that method on the application context, and
 * opens the database with the Context it returns. It then stores the DAO result in slot 0, sets
 * the flag and notifies the lock. Any throwable on the way is rethrown, and the flag is not set on
 * that path.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ReflectiveDaoQuery implements Runnable{

    final SessionManager owner;

    /**
     * One-element array shared with the caller; slot 0 receives the list returned by
     * getCurrencies.
     */
    final List[] results;

    final Object lock;

    final boolean[] finished;

    ReflectiveDaoQuery(SessionManager sessionManager, List[] multiCurrencies, Object mainObject, boolean[] isOperationFinished) {
        this.owner = sessionManager;
        this.results = multiCurrencies;
        this.lock = mainObject;
        this.finished = isOperationFinished;
    }

    private Object loadCurrencies(int selector, Object... args) {
        try {
            // Other routes return null without setting the flag or notifying the lock.
            if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            List[] target = this.results;
            Context context = AppContextHolder.context;
            // Decodes the name of the class that is looked up reflectively
            short classKey = (short) (KeySource.nextInt() ^ 0xad7);
            int[] classChars = new int[23];
            CharCursor classCursor = new CharCursor("");
            // Declared here but read only by the method-name loop, which starts from index 0.
            int methodLength = 0;
            int classLength = 0;
            while (true) {
                boolean hasNext = classCursor.hasNext();
                // carry is reset to 1 for each character, so the carry loop below adds exactly one
                // to classLength.
                int carry = 1;
                if (!hasNext) {
                    break;
                }
                int code = classCursor.next();
                CharMapper mapper = CharMapper.of(code);
                // Since + binds tighter than ^, this subtracts KeyTable.values[i % length] XOR
                // (classKey + i) from the decoded code.
                classChars[classLength] = mapper.fromCode(mapper.toCode(code) - (KeyTable.values[classLength % KeyTable.values.length] ^ classKey + classLength));
                while (carry != 0) {
                    int sum = classLength ^ carry;
                    carry = (classLength & carry) << 1;
                    classLength = sum;
                }
            }
            Class<?> contextClass = Class.forName(new String(classChars, 0, classLength));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            short methodKey = (short) (MersenneRandom.nextInt() ^ 0x3533);
            int stepSeed = MersenneRandom.nextInt();
            // Because 0xffff9dc6 is ~0x6239, this equals ~(stepSeed ^ 0x6239), cut to 16 bits.
            short methodStep = (short) ((~stepSeed | 0xffff9dc6) & (stepSeed | 0x6239));
            // Decodes the name of the method that yields the database context
            int[] methodChars = new int[21];
            CharCursor methodCursor = new CharCursor("");
            while (methodCursor.hasNext()) {
                int code = methodCursor.next();
                CharMapper mapper = CharMapper.of(code);
                int decoded = mapper.toCode(code);
                int offset = methodLength * methodStep;
                // (~o & k | ~k & o) is o XOR k, so character i becomes decoded - ((i * methodStep)
                // ^ methodKey).
                methodChars[methodLength] = mapper.fromCode(decoded - (~offset & methodKey | ~methodKey & offset));
                int carry = 1;
                while (carry != 0) {
                    int sum = methodLength ^ carry;
                    carry = (carry & methodLength) << 1;
                    methodLength = sum;
                }
            }
            // Looks up a public no-argument method, including inherited ones, on the decoded
            // class.
            Method method = contextClass.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
            Object resolvedContext;
            try {
                method.setAccessible(true);
                // Invoked on AppContextHolder.context, and the result is used as the Context for
                // SoftPosDatabase.getInstance.
                resolvedContext = method.invoke(context, arguments);
            } catch (InvocationTargetException invocationException) {
                throw invocationException.getCause();
            }
            target[0] = SoftPosDatabase.getInstance((Context) resolvedContext).getSoftPosDao().getCurrencies();
            // The flag is set and waiters are woken while the lock is held, and returning from
            // inside the block releases it.
            synchronized (this.lock) {
                this.finished[0] = true;
                this.lock.notifyAll();
                return null;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public Object dispatch(int selector, Object... args) {
        return loadCurrencies(selector, args);
    }

    @Override
    public void run() {
        loadCurrencies(45311);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
