/*
 * Runs as a Runnable that passes its UuidHolder to the SoftPosDao's deleteSecureDeviceUniqueId and
 * then wakes a thread waiting on a shared lock. Unlike the other database tasks, it decodes the
 * context class name itself, outside the try block, using a shift that depends on position. It
 * then decodes a getter name, invokes that getter on ContextHolder.context, and opens
 * SoftPosDatabase with the returned Context. Work happens only for a code whose remainder against
 * the SeedSource-derived divisor is 995. The one-element finished array is set only after the DAO
 * call returns.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 Hands the secure device unique ID to the local database on a worker
 thread and signals the waiting caller through the lock once it is done.
 */
public class DeviceIdDeleteTask implements Runnable {
    final SessionManager outer;
    final Object lock;
    /**
     * Passed unchanged to the DAO call; the task neither reads nor changes it otherwise.
     */
    final UuidHolder secureDeviceId;
    final boolean[] finished;

    /**
     * The argument order differs from the field order: the id comes before the lock.
     */
    DeviceIdDeleteTask(final SessionManager outer, final UuidHolder secureDeviceId,
                       final Object lock, final boolean[] finished) {
        this.outer = outer;
        this.secureDeviceId = secureDeviceId;
        this.lock = lock;
        this.finished = finished;
    }

    private Object deleteDevice(int requestCode, Object... extra) {
        if (requestCode % (SeedSource.randomInt() ^ 0xeaea77f8) != 995) {
            return null;
        }

        Context context = ContextHolder.context;
        // decode the name of the context class
        int baseSeed = EntropySource.next();
        // Equals the complement of baseSeed XOR 0x500f in its low 16 bits; for example, baseSeed 0
        // gives 0xaff0.
        short classBase = (short) ((~baseSeed | 0x500f) & (baseSeed | 0xffffaff0));
        int offsetSeed = EntropySource.next();
        // Equals the complement of offsetSeed XOR 0x1396, since ~a & ~m | m & a keeps exactly the
        // bits where a and m agree.
        short classOffset = (short) (~offsetSeed & ~0x1396 | 0x1396 & offsetSeed);
        int[] classChars = new int[23];
        CodePointReader classReader = new CodePointReader("");
        int classLength = 0;
        while (classReader.hasNext()) {
            int codePoint = classReader.next();
            CharTransform transform = CharTransform.of(codePoint);
            // Code point n is raised by classBase plus n and lowered by classOffset; at most 23
            // code points fit in the buffer.
            classChars[classLength] = transform.encode(classBase + classLength + transform.decode(codePoint) - classOffset);
            classLength++;
        }
        Class<?> contextClass = null;
        Context ctx = null;
        try {
            contextClass = Class.forName(new String(classChars, 0, classLength));
            Class[] reflArgs = {};
            // decode the name of the context getter
            int methodSeed = DriftSource.next();
            // Equals methodSeed XOR 0x203b in its low 16 bits.
            short methodBase = (short) ((~methodSeed | 0xffffdfc4) & (methodSeed | 0x203b));
            int[] methodChars = new int[21];
            CodePointReader methodReader = new CodePointReader("");
            int methodLength = 0;
            while (methodReader.hasNext()) {
                int codePoint = methodReader.next();
                CharTransform transform = CharTransform.of(codePoint);
                // Code point n is lowered by methodBase plus n, so the shift grows by one per
                // position.
                methodChars[methodLength] = transform.encode(transform.decode(codePoint) - (methodBase + methodLength));
                methodLength++;
            }
            Method contextGetter = contextClass.getMethod(new String(methodChars, 0, methodLength),
                    reflArgs);
            try {
                contextGetter.setAccessible(true);
                ctx = (Context) contextGetter.invoke(context, new Object[0]);
            } catch (InvocationTargetException e) {
                // Passes on the getter's own exception instead of the reflective wrapper.
                throw e.getCause();
            }

            SoftPosDatabase db = SoftPosDatabase.getInstance(ctx);
            db.getSoftPosDao().deleteSecureDeviceUniqueId(secureDeviceId);

            // The flag change and notifyAll share the lock, so a waiter looping on finished[0]
            // sees the change; an earlier exception skips both.
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
        return null;
    }

    public Object dispatch(int opCode, Object... args) {
        return this.deleteDevice(opCode, args);
    }

    @Override
    public void run() {
        // run acts only when 23153 leaves remainder 995 against the divisor.
        this.deleteDevice(23153);
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets any throwable leave unchanged.
        throw (T) thrown;
    }
}
