package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransactionParams {
   /**
    * Moshi's reflective class adapter reads and writes these private fields directly, so JSON
    * binding does not go through accessField.
    */
   @Json(
        name = "TrnxType"
    )
    private String transactionType;
   @Json(
        name = "AID"
    )
    private String aid;
   @Json(
        name = "KernelId"
    )
    private String kernelId;
   @Json(
        name = "KernelFormatSCA"
    )
    private String kernelFormatSca;
   @Json(
        name = "KernelFormat"
    )
    private String kernelFormat;


    private Object accessField(int action, Object... args) {
        // Which field a code reaches depends on the divisor from MersenneRandom. Codes matching no
        // case return null and change nothing.
        switch (action % (MersenneRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return aid;
            case 2:
                return kernelFormat;
            case 3:
                return kernelFormatSca;
            case 4:
                return kernelId;
            case 5:
                return transactionType;
            case 6:
                // Write cases cast args[0] to String. A call with no arguments throws
                // ArrayIndexOutOfBoundsException, and a non-String argument throws
                // ClassCastException.
                aid = (String)args[0];
                return null;
            case 7:
                kernelFormat = (String)args[0];
                return null;
            case 8:
                kernelFormatSca = (String)args[0];
                return null;
            case 9:
                kernelId = (String)args[0];
                return null;
            case 10:
                transactionType = (String)args[0];
                return null;
        }
        return null;
    }

    /**
     * Lets callers choose a case by code directly, under the same modulus rule.
     */
    public Object dispatchCall(int i, Object... argumentArray) {
        return this.accessField(i, argumentArray);
    }

    public String getAid() {
        // If the code lands on a write case or on no case, the getter returns null.
        String aid = (String)this.accessField(98481);
        return aid;
    }

    public void setAid(String aid) {
        this.accessField(52939, aid);
    }

    public String getTransactionType() {
        String transactionType = (String)this.accessField(115719);
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.accessField(96028, transactionType);
    }

    public String getKernelFormat() {
        String kernelFormat = (String)this.accessField(46780);
        return kernelFormat;
    }

    public void setKernelFormat(String kernelFormat) {
        this.accessField(71405, kernelFormat);
    }

    public String getKernelFormatSca() {
        String kernelFormatSca = (String)this.accessField(113255);
        return kernelFormatSca;
    }

    public void setKernelFormatSca(String kernelFormatSca) {
        this.accessField(22166, kernelFormatSca);
    }

    public String getKernelId() {
        String kernelId = (String)this.accessField(91098);
        return kernelId;
    }

    public void setKernelId(String kernelId) {
        this.accessField(4933, kernelId);
    }

    // Invokes a static no-argument method located by decoded class and method names.
    public static boolean runStaticCheck() throws Throwable {
        int classSeed = ConfigSource.nextInt3();
        // Class.forName throws ClassNotFoundException if the rebuilt name does not resolve. The
        // exception propagates, since the method declares Throwable.
        Class<?> clz = Class.forName(StringCipher.decodeString("", (short) (~classSeed & 0x46c4 | ~0x46c4 & classSeed)));
        Class<?>[] parameterTypes = new Class<?>[0];
        Object[] arguments = new Object[0];

        int scrambledSeed = ScrambledRandom.nextInt2();
        int mixedSeed = ~scrambledSeed & 0xd9f5147 | 0xf260aeb8 & scrambledSeed;
        int sourceSeed = SeedSource.randomInt();
        short base = (short) ((~mixedSeed | ~sourceSeed) & (sourceSeed | mixedSeed));
        int[] methodNameChars = new int[2];
        CharCursor array = new CharCursor("");
        int index = 0;

        while (array.hasNext()) {
            int carry = 1;
            int c = array.nextChar();
            IntCodec codec = IntCodec.select(c);
            int value = codec.decrement(c);
            // Two carry-propagation additions make sum 2 × base + index, and each character is the
            // decoded value minus that sum.
            int addend = base;
            int sum = addend;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            int offset = index;
            while (offset != 0) {
                int partial = sum ^ offset;
                offset = (offset & sum) << 1;
                sum = partial;
            }
            methodNameChars[index] = codec.increment(value - sum);
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }

        String methodName = new String(methodNameChars, 0, index);
        // getDeclaredMethod finds only a method declared on that class itself with no parameters;
        // otherwise NoSuchMethodException propagates.
        Method method = clz.getDeclaredMethod(methodName, parameterTypes);
        Object result;
        try {

            // setAccessible allows the call even when the method is private.
            method.setAccessible(true);

            result = method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            // Unwraps InvocationTargetException so callers see the exception the target method
            // itself threw.
            Throwable cause = e.getCause();
            throw cause;
        }
        // Unboxing throws NullPointerException if the method returns null, and the cast throws
        // ClassCastException if it returns a non-Boolean.
        return (Boolean) result;

    }


}
