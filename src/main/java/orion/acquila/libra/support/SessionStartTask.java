/*
 * Runnable with two roles, plus a static session starter. When built with a cloud session, run
 * invokes that session's sign-in callback. Otherwise it dispatches a fixed opcode that, on
 * remainder 995, reports the stored handler, error codes and label to InitializeCallbackAdapter.
 * After TaskScheduler.prepare, startSession gets two strings from static methods called by
 * reflection and creates a SecureRandom by class name to draw a nonce. It builds a worker thread
 * from these, and then, under the pendingTasks lock, assembles, seals and queues a message before
 * starting the thread.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

public final class SessionStartTask implements Runnable {

    /**
     * Set only by the three-argument constructor; null in the cloud-session form.
     */
    public final TransactionListener2 handler;
    public final InternalErrorCodes errorCodes;
    public final String label;

    /**
     * Non-null only when built by the two-argument constructor; run checks it to choose the
     * sign-in path.
     */
    private CloudSessionManager cloudSession;
    private ResultCallback2 signInListener;

    /* The cloud session's sign-in, run on its own thread. */
    public SessionStartTask(CloudSessionManager cloudSession, ResultCallback2 signInListener) {
        // Delegates so the final fields are assigned exactly once (to null); the cloud fields are
        // set afterwards.
        this(null, null, null);
        this.cloudSession = cloudSession;
        this.signInListener = signInListener;
    }

    public SessionStartTask(TransactionListener2 handler, InternalErrorCodes errorCodes, String label) {
        this.handler = handler;
        this.errorCodes = errorCodes;
        this.label = label;
    }

    /**
     * Throws whatever the reflective calls throw, unwrapped from InvocationTargetException; a
     * failure before the synchronized block queues nothing and starts no thread.
     */
    public static void startSession() throws Throwable {
        TaskScheduler.prepare();

        // first value: static method of a decoded class
        int holderSeed = SeedHolder.seed();
        // The and/or-not form is XOR with the constant, and the key passed below is that result
        // XORed with the generator seed.
        int classKeyBase = ~holderSeed & 0x749acc37 | 0x8b6533c8 & holderSeed;
        int generatorSeed = SeedGenerator.seed();
        Class<?> clazz = Class.forName(StringUnscrambler.decode("",
                (short) ((~classKeyBase | ~generatorSeed) & (generatorSeed | classKeyBase))));
        Class[] parameterTypes = new Class[0];
        Object[] arguments = new Object[0];
        short firstMethodKey = (short) (SeedProvider.seed() ^ 0xffffb59d);
        // Holds at most two output code points.
        int[] firstMethodChars = new int[2];
        CodePointIterator firstMethodReader = new CodePointIterator("");
        int firstMethodLength = 0;
        while (true) {
            boolean hasNext = firstMethodReader.hasNext();
            int increment = 1;
            if (!hasNext) {
                break;
            }
            int codePoint = firstMethodReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            // With equal operands the adder doubles the key, so sum ends as 2*firstMethodKey; e.g.
            // key 3 gives 6.
            int carry = firstMethodKey;
            int sum = carry;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // Offset is 2*key + position, since (a&b)+(a|b) = a+b, and the next line adds it to
            // the decoded value.
            int offset = (sum & firstMethodLength) + (sum | firstMethodLength);
            firstMethodChars[firstMethodLength] = codec.encode((offset & decoded) + (decoded | offset));
            // Adder loop that increments the length by one.
            while (increment != 0) {
                int partial = firstMethodLength ^ increment;
                increment = (firstMethodLength & increment) << 1;
                firstMethodLength = partial;
            }
        }
        Method m = clazz.getDeclaredMethod(new String(firstMethodChars, 0, firstMethodLength), parameterTypes);
        Object firstResult;
        try {
            m.setAccessible(true);
            // The null receiver calls the decoded method as static; its result is cast to String,
            // so any other return type throws ClassCastException.
            firstResult = m.invoke(null, arguments);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        String firstValue = (String) firstResult;

        // second value: static method of another decoded class
        int secondSeed = SeedHolder.seed();
        short secondClassKey = (short) ((~secondSeed | 0x630f) & (secondSeed | 0xffff9cf0));
        int[] secondClassChars = new int[25];
        CodePointIterator secondClassReader = new CodePointIterator("");
        int secondClassLength = 0;
        while (secondClassReader.hasNext()) {
            int codePoint = secondClassReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            secondClassChars[secondClassLength] = codec.encode(codec.decode(codePoint)
                    - (~secondClassLength & secondClassKey | ~secondClassKey & secondClassLength));
            int increment = 1;
            while (increment != 0) {
                int partial = secondClassLength ^ increment;
                increment = (secondClassLength & increment) << 1;
                secondClassLength = partial;
            }
        }
        Class<?> secondClass = Class.forName(new String(secondClassChars, 0, secondClassLength));
        Class[] secondParameterTypes = new Class[0];
        Object[] secondArguments = new Object[0];
        Method secondMethod = secondClass.getDeclaredMethod(
                StringDescrambler.decode("", (short) (SeedSource.seed() ^ 0x3ade)), secondParameterTypes);
        Object secondResult;
        try {
            secondMethod.setAccessible(true);
            secondResult = secondMethod.invoke(null, secondArguments);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        String secondValue = (String) secondResult;

        // random generator created from a decoded class name
        int randomSeed = SeedProvider.seed();
        short randomBase = (short) ((~randomSeed | 0x3335) & (randomSeed | 0xffffccca));
        short randomStep = (short) (SeedProvider.seed() ^ 0xfffff49f);
        int[] randomClassChars = new int[26];
        CodePointIterator randomClassReader = new CodePointIterator("");
        int randomClassLength = 0;
        while (randomClassReader.hasNext()) {
            int codePoint = randomClassReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            randomClassChars[randomClassLength] = codec.encode(codec.decode(codePoint)
                    - (randomClassLength * randomStep ^ randomBase));
            randomClassLength++;
        }
        Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
        Class[] randomParameterTypes = new Class[0];
        Object[] randomArguments = new Object[0];
        // Needs a public no-argument constructor, and the instance is cast to SecureRandom below,
        // so the decoded class must be SecureRandom or a subclass.
        Constructor<?> cons = randomClass.getConstructor(randomParameterTypes);
        Object random;
        try {
            cons.setAccessible(true);
            random = cons.newInstance(randomArguments);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }

        // Nonce in [0, Integer.MAX_VALUE), passed both to the thread and to the deferred call.
        int nonce = ((SecureRandom) random).nextInt(Integer.MAX_VALUE);
        Thread thread = new ReflectiveRunnerThread(nonce, firstValue, secondValue);
        // The exec id comes from the nonce and the new thread's id; the thread has not been
        // started yet.
        int execId = DeferredCall.invokeReflective(nonce, thread.getId());

        // Holding pendingTasks keeps message assembly, queuing and thread start together against
        // other code that locks that list.
        synchronized (TaskScheduler.pendingTasks) {
            long id = thread.getId();
            String key = StringDeobfuscator.decode("", (short) (SeedBank.seed() ^ 0xffffdb8f),
                    (short) (SeedBank.seed() ^ 0xffffd6e2));
            // The decoded key is a separator: the message reads execId, key, id result, key,
            // firstValue, key, secondValue, key, then the long.
            String msg = execId + key;
            StringBuilder builder = new StringBuilder().append(msg);
            int firstKeySeed = SeedProvider.seed();
            int secondKeySeed = SeedProvider.seed();
            Class<?> idClass = Class.forName(StringDecoder.decode("",
                    (short) (~firstKeySeed & ~0x1e09 | 0x1e09 & firstKeySeed),
                    (short) (~secondKeySeed & ~0x1308 | 0x1308 & secondKeySeed)));
            Class[] idParameterTypes = {int.class};
            // The thread id is narrowed to int for the static method that takes one int parameter.
            Object[] idArguments = {(int) id};
            int firstNameSeed = SeedSource.seed();
            int secondNameSeed = SeedSource.seed();
            Method idMethod = idClass.getDeclaredMethod(UuidHolder.decode("",
                    (short) (~firstNameSeed & 0x2d53 | ~0x2d53 & firstNameSeed),
                    (short) ((~secondNameSeed | 0xffffbf89) & (secondNameSeed | 0x4076))), idParameterTypes);
            Object idResult;
            try {
                idMethod.setAccessible(true);
                idResult = idMethod.invoke(null, idArguments);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            msg = builder.append(((Integer) idResult).intValue()).append(key).toString() + firstValue + key;
            msg = msg + secondValue + key;
            StringBuilder messageBuilder = new StringBuilder().append(msg);

            // Stays 0 if any step of the lookup fails, because the catch below swallows every
            // Exception, including a null or non-Long result.
            long locked = 0L;
            try {
                // decode the class of the static long getter
                int poolSeed = SeedPool.seed();
                short valueClassKey = (short) ((~poolSeed | 0xffffea8c) & (poolSeed | 0x1573));
                int[] valueClassChars = new int[16];
                CodePointIterator valueClassReader = new CodePointIterator("");
                int valueClassLength = 0;
                while (valueClassReader.hasNext()) {
                    int codePoint = valueClassReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.keys[valueClassLength % KeyTable.keys.length];
                    // The adder gives 2*key + position, and XOR with the key-table entry forms the
                    // offset added to the decoded value.
                    int sum = valueClassKey + valueClassKey;
                    int carry = valueClassLength;
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = partial;
                    }
                    int offset = (~tableKey | ~sum) & (tableKey | sum);
                    valueClassChars[valueClassLength] = codec.encode((offset & decoded) + (decoded | offset));
                    valueClassLength++;
                }
                Class<?> valueClass = Class.forName(new String(valueClassChars, 0, valueClassLength));

                // decode the getter's name
                short valueMethodBase = (short) (SeedHolder.seed() ^ 0xffffbed8);
                short valueMethodOffset = (short) (SeedHolder.seed() ^ 0xfffffca3);
                int[] valueMethodChars = new int[17];
                CodePointIterator valueMethodReader = new CodePointIterator("");
                int valueMethodLength = 0;
                while (valueMethodReader.hasNext()) {
                    int codePoint = valueMethodReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int carry = codec.decode(codePoint);
                    // Starts at base + position and then the adder adds the decoded value, so the
                    // output is decoded + base + position + offset.
                    int sum = (valueMethodBase & valueMethodLength) + (valueMethodBase | valueMethodLength);
                    while (carry != 0) {
                        int partial = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = partial;
                    }
                    valueMethodChars[valueMethodLength] = codec.encode(sum + valueMethodOffset);
                    int increment = 1;
                    while (increment != 0) {
                        int partial = valueMethodLength ^ increment;
                        increment = (valueMethodLength & increment) << 1;
                        valueMethodLength = partial;
                    }
                }
                // getMethod finds only public methods; the result is unboxed from Long.
                locked = (Long) valueClass.getMethod(new String(valueMethodChars, 0, valueMethodLength)).invoke(null);
            } catch (Exception ignored) {
            }

            // The sealed entry is queued before the thread starts, so it exists by the time the
            // thread runs.
            byte[] sealedMsg = TaskScheduler.sealMessage(messageBuilder.append(locked).toString());
            TaskScheduler.pendingTasks.add(sealedMsg);

            thread.start();
            return;
        }
    }

    private Object dispatchCall(final int seed, final Object... args) {
        // Any other remainder does nothing.
        if (seed % (DispatchSeed.seed() ^ 0xeaea77f8) != 995) {
            return null;
        }
        // Reports the stored fields. All three are null in the cloud-session form, which run never
        // routes here.
        InitializeCallbackAdapter.notifyErrorDetail(this.handler, this.errorCodes, this.label);
        return null;
    }

    public Object invoke3(final int seed, final Object... args) {
        return this.dispatchCall(seed, args);
    }

    @Override
    public final void run() {
        // The cloud-session form runs the sign-in callback and skips the dispatch.
        if (cloudSession != null) {
            CloudSessionManager.onAuthReady(cloudSession, signInListener);
            return;
        }
        this.dispatchCall(98244);
    }
}
