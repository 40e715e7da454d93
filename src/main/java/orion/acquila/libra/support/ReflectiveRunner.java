/*
 * Resolves classes and methods by names assembled at runtime from code points and calls them
 * reflectively. It also holds a helper that computes jump targets from instruction bytes for each
 * ABI. When run's key reduces to 995, _dispatch invokes a static no-argument method and calls
 * refreshState on the Task2 it returns. queryFlag calls a static boolean method and answers true
 * whenever it cannot reach the class or the method, and runAlternate invokes another static
 * no-argument method. Checked exceptions are rethrown unwrapped through generic throw helpers. The
 * four static ints come, in declaration order, from a xorshift sequence seeded at class
 * initialization.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveRunner implements Runnable
{
    ReflectiveRunner ()
    {
    }//end method ReflectiveRunner
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int key, Object ... args)
    {
        try
        {
            // Any other remainder returns null without resolving anything.
            if (key % (KeySource.getMagicNumber () ^ 0xeaea77f8) != 995)
            {
                return null;
            }
            
            int seed = SeedSource.getSeedInt ();
            short classKey = (short) ((~seed | 0xffffe55c) & (seed | 0x1aa3));
            int [] classNameChars = new int [25];
            CodePointReader classNameReader = new CodePointReader ("");
            int classNameLength = 0;
            while (classNameReader.hasNext ())
            {
                int codePoint = classNameReader.next ();
                CharCodec codec = CharCodec.forCodePoint (codePoint);
                // Each output code point is the input value plus three times classKey plus its
                // index, converted back by the CharCodec that was chosen for that input point. The
                // array holds 25 points, and the method name array below holds 2.
                classNameChars[classNameLength] = codec.encode (codec.decode (codePoint)
                        + classKey + classKey + classKey + classNameLength);
                classNameLength++;
            }
            Class <?> targetClass = Class.forName (new String (classNameChars, 0, classNameLength));
            
            int mask = MaskSource.get ();
            short methodKey = (short) (~mask & 0x4f2f | ~0x4f2f & mask);
            int [] methodNameChars = new int [2];
            CodePointReader methodNameReader = new CodePointReader ("");
            int methodNameLength = 0;
            while (methodNameReader.hasNext ())
            {
                int codePoint = methodNameReader.next ();
                CharCodec codec = CharCodec.forCodePoint (codePoint);
                methodNameChars[methodNameLength] = codec.encode (codec.decode (codePoint)
                        - (methodKey + methodKey + methodKey + methodNameLength));
                methodNameLength++;
            }
            Method method = targetClass.getDeclaredMethod (new String (methodNameChars, 0, methodNameLength),
                    new Class [0]);
            
            Object task;
            try
            {
                method.setAccessible (true);
                // The receiver is null because the target is a static method.
                task = method.invoke (null, new Object [0]);
            }//end try
            catch (InvocationTargetException e)
            {
                throw e.getCause ();
            }//end catch invocationtargetexception
            
            ((Task2) task).refreshState ();
            return null;
        }//end try
        catch (Throwable throwable)
        {
            throw sneakyThrow (throwable);
        }//end catch throwable
    }//end method _dispatch
    
    /**
     * Computes the target address of the jump encoded in {@code data} for the given ABI.
     * Returns 0 when the bytes are not recognised.
     */
    public static long computeValue (long value, byte [] data, AbiType abi, boolean isSigned)
    {
        // A null abi throws NullPointerException at the switch.
        switch (abi)
        {
            case X86:
            {
                // The target is the size from InstructionSizes plus the base plus the offset. For
                // example, if forAbi returns 5, base 0x1000 and offset 0x20 give 0x1025.
                long offset = OffsetReader.readOffset (data, abi, isSigned);
                return InstructionSizes.forAbi (abi) + value + offset;
            }
            case X86_64:
            {
                byte opcode = data[0];
                // This byte sends X86_64 through the X86 formula; any other first byte goes on to
                // the check below.
                if (opcode == -23)
                {
                    return computeValue (value, data, AbiType.X86, isSigned);
                }
                int byteKey = ByteKeySource.get ();
                // The second form needs data[1] equal to 37 and returns the offset alone with no
                // base added; other X86_64 bytes break out and return 0.
                if (opcode == ((~byteKey | 0x5e34450f) & (0xa1cbbaf0 | byteKey)) && data[1] == 37)
                {
                    return OffsetReader.readOffset (data, abi, isSigned);
                }
                break;
            }
            // For a matched ARM64 instruction the base is cut to its page start, so value 0x12345
            // becomes 0x12000 before the offset is added. An unmatched instruction falls into the
            // ARM case.
            case ARM64:
                if (OpcodeMatcher.matches (data, 0))
                {
                    // offset is relative to the 4 KiB page of the address
                    return (value & ~0xfffL) + OffsetReader.readOffset (data, abi, isSigned);
                }
                // falls through
            case ARM:
                // ARM, and unmatched ARM64, return the raw offset with no base added.
                return OffsetReader.readOffset (data, abi, isSigned);
            default:
                break;
        }//end switch abi
        return 0L;
    }//end method computeValue
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke
    
    @Override
    public void run ()
    {
        _dispatch (12074);
    }//end method run
    
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
    {
        throw (T) thrown;
    }//end method sneakyThrow

    /**
     * This field must be declared above the four ints: static initializers run top to bottom, and
     * a zero state would make every step return 0.
     */
    private static int state = 0x38fcd7c3;

    /**
     * Each initializer takes the next step, so ARM gets the first value after the seed and X86_64
     * the fourth; reordering these lines changes all four values.
     */
    public static int ARM = nextState();
    public static int ARM64 = nextState();
    public static int X86 = nextState();
    public static int X86_64 = nextState();

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = state;
        // Shifts of 13 left, 17 right unsigned and 5 left can each be undone, so a nonzero state
        // never becomes zero.
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        state = x;
        return x;
    }

    public static double factor = 0.0;

    public static boolean queryFlag() {
        short seed = (short) (ConfigSource.nextInt() ^ 0x5ddd);
        int[] codePoints = new int[16];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            // The key table is reused in a cycle, with index i % length.
            short key = KeyTable.values[i % KeyTable.values.length];
            // Adds the index to the seed with a carry loop.
            int sum = seed;
            int carry = i;
            // For example, seed 5 and index 3 give partials 6, 4, 0 and then a sum of 8.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // ((key | sum) & (~key | ~sum)) equals key XOR sum; for example, key 6 and sum 3 give
            // 7 & ~2, which is 5.
            codePoints[i] = mapper.fromValue(value - ((key | sum) & (~key | ~sum)));
            i++;
        }
        String className = new String(codePoints, 0, i);
        Class targetClass;
        try {
            targetClass = Class.forName(className);
        } catch (Exception e) {
            // A missing class, or any failure to load it, makes the flag true.
            return true;
        }
        short firstKey = (short) (SeededRandom.getSeedInt() ^ 0x1192);
        int secondSeed = SeededRandom.getSeedInt();
        String methodName = StringDecoder.decode("", firstKey,
                (short) (~secondSeed & 0x58e1 | ~0x58e1 & secondSeed));
        try {
            // A null return fails while being unboxed to boolean inside this try, so it also lands
            // in the catch below and yields true.
            return (Boolean) targetClass.getDeclaredMethod(methodName).invoke(null);
        } catch (Exception e) {
            // Falls back to true when the method cannot be called.
            return true;
        }
    }

    // The run of the second class that shared this name.
    public final void runAlternate() {
        try {
            int seed = StringDecryptor.getSeedInt();
            short offset = (short) ((~seed | 0xa1cbc616) & (0x5e3439e9 | seed) ^ StringDecryptor.getSeedInt());
            int stepSeed = StringDecryptor.getSeedInt();
            short step = (short) (~stepSeed & 0x3265 | ~0x3265 & stepSeed);
            int[] codePoints = new int[25];
            CodePointReader reader = new CodePointReader("");
            int i = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                short key = KeyTable.values[i % KeyTable.values.length];
                int scaled = i * step;
                // + binds tighter than ^, and (scaled & offset) + (scaled | offset) equals scaled
                // + offset; for example, 3 and 5 give 1 + 7 = 8. Each point is therefore value
                // minus (key XOR (i * step + offset)).
                codePoints[i] = mapper.fromValue(value - (key ^ (scaled & offset) + (scaled | offset)));
                // (i | 1) + (i & 1) equals i + 1: 2 becomes 3 + 0 and 3 becomes 3 + 1.
                i = (i | 1) + (i & 1);
            }
            Class<?> targetClass = Class.forName(new String(codePoints, 0, i));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int mixSeed = XorshiftRandom.nextInt();
            // The two constants are bitwise complements, so mixed is mixSeed XOR 0x749ae482. The
            // next line likewise makes nameOffset equal mixed XOR nameSeed.
            int mixed = ~mixSeed & 0x749ae482 | 0x8b651b7d & mixSeed;
            int nameSeed = ScrambledRandom.nextInt();
            short nameOffset = (short) ((~mixed | ~nameSeed) & (nameSeed | mixed));
            int nameStepSeed = ScrambledRandom.nextInt();
            short nameStep = (short) ((~nameStepSeed | 0xffffb170) & (nameStepSeed | 0x4e8f));
            int[] nameCodePoints = new int[2];
            CodePointReader nameReader = new CodePointReader("");
            int j = 0;
            while (nameReader.hasNext()) {
                int codePoint = nameReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int scaled = j * nameStep;
                // sum starts at scaled XOR nameOffset, and the carry loop adds value to it, so
                // each name point is value + (j * nameStep XOR nameOffset).
                int sum = ~scaled & nameOffset | ~nameOffset & scaled;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                nameCodePoints[j] = mapper.fromValue(sum);
                j++;
            }
            Method declaredMethod = targetClass.getDeclaredMethod(new String(nameCodePoints, 0, j), parameterTypes);
            try {
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(null, arguments);
                return;
            } catch (InvocationTargetException e) {
                // The invoked method's own exception is thrown, rather than the reflection
                // wrapper.
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Works like sneakyThrow: the erased cast lets a checked throwable pass through without being
     * declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}//end class ReflectiveRunner
