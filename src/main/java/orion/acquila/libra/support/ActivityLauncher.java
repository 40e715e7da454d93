/*
 * Runs once on a background thread to start HostActivity with a string payload. It checks
 * AppBootstrap.isResumed every 10 ms until it reports true, waits another 200 ms, then takes a
 * class-wide lock to claim a one-time launch. Class names, method names and the extra key are each
 * rebuilt one character at a time from CharCursor codes, an IntCodec and keys drawn from several
 * seed sources. A static no-argument method, called reflectively, supplies the Context used to
 * build the Intent. A second reflectively obtained Context then receives the Intent through a
 * method whose name is also decoded. The launched flag is static, so every instance shares it, and
 * only the first runner to reach the lock tries a launch.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityLauncher implements Runnable {
    /**
     * Guards the check-and-set of launched, so runners that wake at the same moment cannot both
     * reach the launch code.
     */
    private static final Object LOCK = new Object();

    /**
     * Value attached to the Intent as its extra, under the decoded key built in run.
     */
    public final String payload;

    /**
     * Set to true before the launch is tried, so a launch that fails partway is never tried again
     * by this runner or any later one.
     */
    private static boolean launched = false;

    /**
     * The constructor is private, so only code inside this class can create instances.
     */
    private ActivityLauncher(String payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            // Every pass that gets past the resumed check ends at the return below, so the loop
            // repeats only while waiting for the resume.
            while (true) {
                boolean resumed = AppBootstrap.isResumed();
                try {
                    if (!resumed) {
                        // Polls in 10 ms steps. An interrupt during the sleep only restarts the
                        // check, so interrupting the thread does not stop it from waiting.
                        Thread.sleep(10);
                        continue;
                    }
                } catch (InterruptedException e) {
                    continue;
                }
                try {
                    // Delay after the resume is seen and before launching. An interrupt cuts it
                    // short but does not cancel the launch.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // ignore
                }
                synchronized (LOCK) {
                    if (!launched) {
                        launched = true;
                        // Any Exception raised by the lookups, casts or invoked methods is
                        // swallowed here. Errors, including ones unwrapped from an invoked method,
                        // pass to the outer catch instead.
                        try {
                            // Получаем Context
                            int seed1 = PcgRandom.nextInt();
                            // Turns the seed into a 16-bit key. Each decoded code has a
                            // per-position offset derived from this key subtracted from it.
                            short key1 = (short) ((~seed1 | 55640) & (seed1 | 9895));
                            // Capacity 25 caps the decoded class name. A longer input overruns the
                            // array, and the resulting exception is swallowed by the handler
                            // below.
                            int[] chars = new int[25];
                            int length;
                            {
                                CharCursor cursor = new CharCursor("");
                                length = 0;
                                while (cursor.hasNext()) {
                                    int code = cursor.nextChar();
                                    // The same codec instance unwraps the code before the key step
                                    // and wraps the result after it, so each character's pair of
                                    // calls stays matched.
                                    IntCodec codec = IntCodec.select(code);
                                    int decoded = codec.decrement(code);
                                    // Together with the next two lines this works out to key1 ^
                                    // length, since (a|b)&(~a|~b) equals a^b. For example, key1=5
                                    // and length=3 give 7 & ~1 = 6, which is 5^3.
                                    int masked = (key1 | length);
                                    int masked2 = ~key1 | ~length;
                                    int result = decoded - (masked & masked2);
                                    chars[length] = codec.increment(result);
                                    // This loop adds 1 to length by carry propagation: XOR keeps
                                    // the sum bits and AND shifted left carries. Tracing 3+1: (2,
                                    // carry 2), then (0, carry 4), then (4, carry 0), giving 4.
                                    int tmp = length;
                                    length = 1;
                                    while (length != 0) {
                                        int sum = tmp ^ length;
                                        length = (tmp & length) << 1;
                                        tmp = sum;
                                    }
                                    length = tmp;
                                }
                            }
                            String className = new String(chars, 0, length);
                            Class<?> clazz = Class.forName(className);
                            Class<?>[] params = new Class[]{};
                            Object[] args2 = new Object[]{};
                            // Keeps only the low 16 bits of the seed XORed with the constant.
                            short key2 = (short) (SeedSource.randomInt() ^ 0xffff94ea);
                            int[] chars2 = new int[2];
                            int index;
                            {
                                CharCursor cursor2 = new CharCursor("");
                                index = 0;
                                while (cursor2.hasNext()) {
                                    int code2 = cursor2.nextChar();
                                    IntCodec codec2 = IntCodec.select(code2);
                                    int decoded2 = codec2.decrement(code2);
                                    short k = KeyTable.keyTable[index % KeyTable.keyTable.length];
                                    // Because + binds tighter than ^, the offset is k ^ (key2 +
                                    // index), not (k ^ key2) + index.
                                    int result2 = decoded2 - (k ^ key2 + index);
                                    chars2[index] = codec2.increment(result2);
                                    int tmp2 = index;
                                    index = 1;
                                    while (index != 0) {
                                        int sum3 = tmp2 ^ index;
                                        index = (tmp2 & index) << 1;
                                        tmp2 = sum3;
                                    }
                                    index = tmp2;
                                }
                            }
                            String methodName = new String(chars2, 0, index);
                            // getDeclaredMethod finds only methods declared on clazz itself,
                            // private ones included. setAccessible permits calling a private one,
                            // and invoke with a null receiver succeeds only if the method is
                            // static.
                            Method method = clazz.getDeclaredMethod(methodName, params);
                            Object result;
                            try {
                                method.setAccessible(true);
                                result = method.invoke(null, args2);
                            } catch (InvocationTargetException e) {
                                // Unwraps the reflective wrapper so that the invoked method's own
                                // exception is what gets handled.
                                throw e.getCause();
                            }
                            // If the method returns something that is not a Context, this cast
                            // throws ClassCastException, which the handler swallows.
                            Context context = (Context) result;

                            // Создаём Intent
                            Intent intent = new Intent(context, HostActivity.class);
                            int seed3 = SeedSource.randomInt();
                            short key3 = (short) ((~seed3 | 0xba) & (seed3 | 0xffffff45));
                            short key4 = (short) (SeedSource.randomInt() ^ 0xffffe0fc);
                            int[] chars3 = new int[3];
                            int keyLength;
                            {
                                CharCursor cursor3 = new CharCursor("");
                                keyLength = 0;
                                while (cursor3.hasNext()) {
                                    int code3 = cursor3.nextChar();
                                    IntCodec codec3 = IntCodec.select(code3);
                                    int decoded3 = codec3.decrement(code3);
                                    // Together with the next three lines this works out to
                                    // (keyLength * key4) ^ key3, so the offset changes with both
                                    // the key and the position.
                                    int term1 = keyLength * key4;
                                    int final1 = ~term1 | ~key3;
                                    int final2 = term1 | key3;
                                    int result3 = decoded3 - (final1 & final2);
                                    chars3[keyLength] = codec3.increment(result3);
                                    keyLength++;
                                }
                            }
                            String extraKey = new String(chars3, 0, keyLength);

                            // Добавляем extras
                            intent.putExtra(extraKey, payload);
                            // 268468224 is 0x10008000, which is Intent.FLAG_ACTIVITY_NEW_TASK |
                            // FLAG_ACTIVITY_CLEAR_TASK. NEW_TASK is required when an activity is
                            // started from a Context that is not an Activity.
                            intent.addFlags(268468224);

                            short key5 = (short) (RandomSeed.nextInt() ^ 0xffffa83b);
                            short key6 = (short) (RandomSeed.nextInt() ^ 0xffffeb8f);
                            int[] chars4 = new int[25];
                            int pos = 0;
                            {
                                CharCursor cursor4 = new CharCursor("");
                                while (cursor4.hasNext()) {
                                    int code4 = cursor4.nextChar();
                                    IntCodec codec4 = IntCodec.select(code4);
                                    int decoded4 = codec4.decrement(code4);
                                    short k = KeyTable.keyTable[pos % KeyTable.keyTable.length];
                                    int term = pos * key6 + key5;
                                    // The subtracted value is k ^ (pos * key6 + key5), where k
                                    // cycles through KeyTable by position.
                                    chars4[pos] = codec4.increment(decoded4 - (~k & term | ~term & k));
                                    for (int carry = 1; carry != 0; ) {
                                        int sum = pos ^ carry;
                                        carry = (pos & carry) << 1;
                                        pos = sum;
                                    }
                                }
                            }
                            Class<?> holderClass = Class.forName(new String(chars4, 0, pos));
                            Class<?>[] holderParams = new Class[]{};
                            Object[] holderArgs = new Object[]{};
                            int seed4 = SeedStream.nextInt3();
                            short key7 = (short) ((~seed4 | 0xffffa01b) & (seed4 | 0x5fe4));
                            int seed5 = SeedStream.nextInt3();
                            // Works out to seed5 ^ 0x3f60, truncated to a short.
                            short key8 = (short) (~seed5 & 0x3f60 | ~0x3f60 & seed5);
                            int[] chars5 = new int[2];
                            int pos2 = 0;
                            {
                                CharCursor cursor5 = new CharCursor("");
                                while (cursor5.hasNext()) {
                                    int code5 = cursor5.nextChar();
                                    IntCodec codec5 = IntCodec.select(code5);
                                    int decoded5 = codec5.decrement(code5);
                                    int term = pos2 * key8;
                                    // Unlike the other decoders, this one adds key7 ^ (pos2 *
                                    // key8) to the decoded code instead of subtracting it.
                                    chars5[pos2] = codec5.increment((~key7 & term | ~term & key7) + decoded5);
                                    for (int carry = 1; carry != 0; ) {
                                        int sum = pos2 ^ carry;
                                        carry = (carry & pos2) << 1;
                                        pos2 = sum;
                                    }
                                }
                            }
                            // This is again a declared, static, no-argument method. Its result
                            // becomes the receiver of the final launch call.
                            Method holderMethod = holderClass.getDeclaredMethod(new String(chars5, 0, pos2), holderParams);
                            Object holderResult;
                            try {
                                holderMethod.setAccessible(true);
                                holderResult = holderMethod.invoke(null, holderArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            Context launchContext = (Context) holderResult;

                            int seed6 = SeededRandom.getSeedInt();
                            short key9 = (short) ((seed6 | 5122) & (~seed6 | ~5122));
                            int seed7 = SeededRandom.getSeedInt();
                            short key10 = (short) ((~seed7 | 0xffff952a) & (seed7 | 0x6ad5));
                            int[] chars6 = new int[23];
                            int idx2 = 0;
                            {
                                CharCursor cursor6 = new CharCursor("");
                                while (cursor6.hasNext()) {
                                    int code6 = cursor6.nextChar();
                                    IntCodec codec6 = IntCodec.select(code6);
                                    int decoded6 = codec6.decrement(code6);
                                    short k = KeyTable.keyTable[idx2 % KeyTable.keyTable.length];
                                    // The offset is k ^ (2*key9 + idx2*key10), written as
                                    // (a|b)&(~a|~b).
                                    int term1 = 2 * key9 + (idx2 * key10);
                                    int sum = k | term1;
                                    int sum2 = ~k | ~term1;
                                    int result6 = decoded6 + (sum & sum2);
                                    chars6[idx2] = codec6.increment(result6);
                                    // (x|1)+(x&1) equals x+1. For even x=4 it gives 5+0 = 5, and
                                    // for odd x=5 it gives 5+1 = 6.
                                    idx2 = (idx2 | 1) + (idx2 & 1);
                                }
                            }
                            Class<?> contextClass = Class.forName(new String(chars6, 0, idx2));

                            short key11 = (short) (StringDecryptor.getSeedInt() ^ 0x4e90);
                            int[] keyChars = new int[22];
                            int kIdx = 0;
                            {
                                CharCursor kCursor = new CharCursor("");
                                while (kCursor.hasNext()) {
                                    int code7 = kCursor.nextChar();
                                    IntCodec codec7 = IntCodec.select(code7);
                                    int decoded7 = codec7.decrement(code7);
                                    short k = KeyTable.keyTable[kIdx % KeyTable.keyTable.length];
                                    int mask = key11;
                                    int maskTemp = mask;
                                    // With maskTemp equal to mask at the start, this loop doubles
                                    // it. The first pass gives sum 0 and carry 2m, and the second
                                    // gives 2m. So maskTemp becomes 2*key11.
                                    while (mask != 0) {
                                        int sum = maskTemp ^ mask;
                                        mask = (mask & maskTemp) << 1;
                                        maskTemp = sum;
                                    }
                                    int temp = kIdx;
                                    // Adds kIdx to that, so the offset is k ^ (2*key11 + kIdx).
                                    // For example, key11=3 and kIdx=1 give k ^ 7.
                                    while (temp != 0) {
                                        int sum = maskTemp ^ temp;
                                        temp = (temp & maskTemp) << 1;
                                        maskTemp = sum;
                                    }
                                    int mixed = k ^ maskTemp;
                                    keyChars[kIdx] = codec7.increment(mixed + decoded7);
                                    kIdx = (kIdx | 1) + (kIdx & 1);
                                }
                            }
                            // A one-element parameter list whose type comes from a decoded class
                            // name. The Intent below is its only argument.
                            Class<?>[] intentParams = {Class.forName(new String(keyChars, 0, kIdx))};
                            Object[] intentArgs = {intent};
                            short key12 = (short) (SeedStream.nextInt3() ^ 0x4f34);
                            int seed8 = SeedStream.nextInt3();
                            // getMethod searches public methods, inherited ones included, unlike
                            // the getDeclaredMethod lookups above. So the method may be defined on
                            // a superclass of contextClass.
                            Method activityMethod = contextClass.getMethod(MethodNameDecoder.decode("", key12,
                                    (short) (~seed8 & 0x48f7 | ~0x48f7 & seed8)), intentParams);
                            try {
                                activityMethod.setAccessible(true);
                                // Hands the Intent to launchContext. This is the step that starts
                                // HostActivity.
                                activityMethod.invoke(launchContext, intentArgs);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
                // Reached after the lock whether or not this runner performed the launch, so the
                // thread ends after at most one attempt.
                return;
            }
        } catch (Throwable t) {
            // run cannot declare checked exceptions, so sneakyThrow rethrows the original
            // throwable unchanged instead of wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is erased at runtime, so the throwable is rethrown as-is. The declared return
     * type only lets callers write throw sneakyThrow(t); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
