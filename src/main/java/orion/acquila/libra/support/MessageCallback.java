/*
 * Holds two unrelated pieces of work. As a Runnable bound to a SoftPosSession, run asks the
 * session's handle to update its location, but only when the token case matches and
 * SoftPosInfo.isGeoCoordinates() is true. The static findProcessPid rebuilds a method argument, a
 * class name, a parameter type name and a method name from keyed character cursors. It then
 * invokes that method reflectively on the given Context, treats the result as an ActivityManager
 * and scans its running processes. getProcessPid is its typed entry point.
 */
package orion.acquila.libra.support;

import android.app.ActivityManager;
import android.content.Context;

import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MessageCallback implements Runnable {
    /**
     * Session whose handle receives location updates; fixed at construction.
     */
    final SoftPosSession sessionRef;

    MessageCallback(SoftPosSession sessionArg) {
        this.sessionRef = sessionArg;
    }

    private Object refreshLocation(int token, Object... args) {
        if (token % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995 && SoftPosInfo.isGeoCoordinates()) {
            SoftPosSession.sessionHandle(this.sessionRef).updateLocation();
        }
        return null;
    }

    // Returns the pid of the first running process whose name contains an encoded fragment, or -1.
    public static Object findProcessPid(int token, Object... args) throws Throwable {
        // A remainder other than 2 returns null, which getProcessPid cannot unbox.
        if (token % (PcgRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        Context context = (Context) args[0];
        int seed1 = SeedGenerator.getSeedInt();
        short argKey1 = (short) (~seed1 & ~0x538e | 0x538e & seed1);
        int seed2 = SeedGenerator.getSeedInt();
        short argKey2 = (short) ((~seed2 | 0x1197) & (seed2 | 0xffffee68));
        int[] argChars = new int[8];
        CharCursor argCursor = new CharCursor("");
        int argLength = 0;
        while (argCursor.hasNext()) {
            int code = argCursor.next();
            CodeMapper mapper = CodeMapper.of(code);
            int value = mapper.decode(code);
            // Each argument character is offset by the position times the second key, XORed with
            // the first key; at most eight characters fit.
            argChars[argLength] = mapper.encode(((argLength * argKey2) ^ argKey1) + value);
            argLength++;
        }
        String methodArgument = new String(argChars, 0, argLength);
        short classKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffaadf);
        int seed3 = SeedGenerator.getSeedInt();
        Class<?> targetClass = Class.forName(TextDecoder.decode("", classKey,
                (short) (~seed3 & ~0x28df | 0x28df & seed3)));
        short paramKey = (short) (SeedSource.randomInt() ^ 0xffffc0ee);
        int[] paramChars = new int[16];
        CharCursor paramCursor = new CharCursor("");
        int paramLength = 0;
        while (paramCursor.hasNext()) {
            int code = paramCursor.next();
            CodeMapper mapper = CodeMapper.of(code);
            int value = mapper.decode(code);
            // The shared key table is indexed by position modulo its length, so names longer than
            // the table reuse its entries in order.
            short tableKey = KeyTable.KEYS[paramLength % KeyTable.KEYS.length];
            paramChars[paramLength] = mapper.encode((tableKey ^ (paramKey + paramKey + paramLength)) + value);
            paramLength++;
        }
        // The parameter type is itself loaded by name, so a name that does not resolve throws
        // ClassNotFoundException before any call.
        Class<?>[] paramTypes = {Class.forName(new String(paramChars, 0, paramLength))};
        Object[] methodArgs = {methodArgument};
        int seed4 = SaltSource.next();
        short nameKey1 = (short) ((~seed4 | 0xffffc040) & (seed4 | 0x3fbf));
        int seed5 = SaltSource.next();
        short nameKey2 = (short) ((~seed5 | 0xfffff8e2) & (seed5 | 0x71d));
        int[] nameChars = new int[16];
        CharCursor nameCursor = new CharCursor("");
        int nameLength = 0;
        while (nameCursor.hasNext()) {
            int code = nameCursor.next();
            CodeMapper mapper = CodeMapper.of(code);
            int value = mapper.decode(code);
            nameChars[nameLength] = mapper.encode(nameKey1 + nameLength + value + nameKey2);
            nameLength++;
        }
        // getMethod finds only public methods, inherited ones included, unlike the
        // getDeclaredMethod lookups elsewhere.
        Method method = targetClass.getMethod(new String(nameChars, 0, nameLength), paramTypes);
        Object result;
        try {
            method.setAccessible(true);
            // The decoded argument is passed as the single parameter, with the Context as
            // receiver; the cause of any InvocationTargetException is rethrown.
            result = method.invoke(context, methodArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The cast requires the call to have returned an ActivityManager, otherwise it throws
        // ClassCastException.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) result).getRunningAppProcesses();
        if (processes == null) {
            // A null process list is reported as -1, the same result as no match.
            return -1;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            String processName = info.processName;
            // The fragment is decoded again for every process with a new seed-derived key, and the
            // first process whose name contains it wins.
            short fragmentKey = (short) (MersenneRandom.nextInt() ^ 0x12a6);
            int[] fragmentChars = new int[11];
            CharCursor fragmentCursor = new CharCursor("");
            int fragmentLength = 0;
            while (fragmentCursor.hasNext()) {
                int code = fragmentCursor.next();
                CodeMapper mapper = CodeMapper.of(code);
                fragmentChars[fragmentLength] = mapper.encode(fragmentKey + fragmentLength + mapper.decode(code));
                fragmentLength++;
            }
            if (processName.contains(new String(fragmentChars, 0, fragmentLength))) {
                return info.pid;
            }
        }
        return -1;
    }

    /**
     * Unboxes the dispatcher's result; a null from an unmatched token raises NullPointerException.
     */
    public static int getProcessPid(Context context) throws Throwable {
        return (Integer) findProcessPid(67707, context);
    }

    public Object dispatch(int token, Object... args) {
        return refreshLocation(token, args);
    }

    @Override
    public void run() {
        // Called with no extra arguments, since the location branch reads none.
        this.refreshLocation(120402);
    }


}
