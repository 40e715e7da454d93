/*
 * Builds seven strings once when the class loads and locates an Android Context through
 * reflection. The static block runs one shared pattern per field: each character code is converted
 * by the IntCodec chosen for it, shifted by a 16-bit key taken from one of the random sources and
 * by its position, then converted back. One field comes from Bootstrapper.decodeText instead.
 * getAppContext decodes its class, field and method names the same way on each call. It reads one
 * static field to decide whether an initializer must run first, then reads a second static field
 * and returns that value.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContextLocator {
    
    /**
     * These public fields are filled only by the static block below and are not final, so later
     * assignments elsewhere would replace them.
     */
    public static String primaryKey;
    public static String secondaryKey;
    public static String tertiaryKey;
    public static String quaternaryKey;
    public static String defaultValue;
    public static String labelValue;
    public static String extraValue;
    
    static {
        int primarySeed = ScrambledRandom.nextInt2();
        // The form (~s | A) & (s | B), where B is ~A, equals s ^ B, so the key is the low 16 bits
        // of seed ^ 0xffffc665.
        short primaryMask = (short) ((~primarySeed | 0x399a) & (primarySeed | 0xffffc665));
        // The array holds six codes, so the decoded text can be at most six characters long; a
        // longer one makes the store throw ArrayIndexOutOfBoundsException.
        int[] primaryCodes = new int[6];
        CharCursor primaryCursor = new CharCursor("");
        int primaryLength = 0;
        while (primaryCursor.hasNext()) {
            int code = primaryCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            // The offset is the key XORed with the position, so the same input character at
            // different positions shifts differently; with key 0 at position 2 the offset is 2.
            primaryCodes[primaryLength] = codec.increment((primaryMask ^ primaryLength) + dec);
            primaryLength++;
        }
        // Only the filled prefix of the array becomes the string, so unused slots are ignored.
        primaryKey = new String(primaryCodes, 0, primaryLength);
        
        // XOR followed by the cast to short keeps just the low 16 bits of the random value mixed
        // with 0x23f4.
        short secondaryMask = (short) (MersenneRandom.nextInt() ^ 0x23f4);
        int[] secondaryCodes = new int[6];
        CharCursor secondaryCursor = new CharCursor("");
        int secondaryLength = 0;
        while (secondaryCursor.hasNext()) {
            int code = secondaryCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            // The subtracted offset is twice the key plus the position; with key 1 at position 3
            // it is 5.
            secondaryCodes[secondaryLength] = codec.increment(dec - (secondaryMask + secondaryMask + secondaryLength));
            secondaryLength++;
        }
        secondaryKey = new String(secondaryCodes, 0, secondaryLength);
        
        int tertiarySeed = SeedSource.randomInt();
        // By the same identity as the first key, this is the low 16 bits of seed ^ 0xfffff374.
        short tertiaryMask = (short) ((~tertiarySeed | 0xc8b) & (tertiarySeed | 0xfffff374));
        int[] tertiaryCodes = new int[4];
        CharCursor tertiaryCursor = new CharCursor("");
        int tertiaryLength = 0;
        while (tertiaryCursor.hasNext()) {
            int code = tertiaryCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            tertiaryCodes[tertiaryLength] = codec.increment(dec - (tertiaryMask + tertiaryLength));
            tertiaryLength++;
        }
        tertiaryKey = new String(tertiaryCodes, 0, tertiaryLength);
        
        int quaternarySeed = SeededRandom.getSeedInt();
        // The form ~s & K | ~K & s is s ^ K, so the key is the low 16 bits of seed ^ 0x6925.
        short quaternaryMask = (short) (~quaternarySeed & 0x6925 | ~0x6925 & quaternarySeed);
        int quaternaryShiftSeed = SeededRandom.getSeedInt();
        // This equals seed ^ 0x1ef2 truncated to 16 bits, and it is subtracted below while the
        // first key is added.
        short quaternaryShift = (short) ((~quaternaryShiftSeed | 0xffffe10d) & (quaternaryShiftSeed | 0x1ef2));
        int[] quaternaryCodes = new int[6];
        CharCursor quaternaryCursor = new CharCursor("");
        int quaternaryLength = 0;
        while (quaternaryCursor.hasNext()) {
            int code = quaternaryCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            quaternaryCodes[quaternaryLength] = codec.increment(quaternaryMask + quaternaryLength + dec - quaternaryShift);
            quaternaryLength++;
        }
        quaternaryKey = new String(quaternaryCodes, 0, quaternaryLength);
        
        int defaultSeed = MersenneRandom.nextInt();
        // Here a single derived key is handed to Bootstrapper.decodeText rather than running the
        // inline loop.
        defaultValue = Bootstrapper.decodeText("", (short) (~defaultSeed & 0x59ee | ~0x59ee & defaultSeed));
        
        int labelSeed = MersenneRandom.nextInt();
        short labelMask = (short) (~labelSeed & 0x3eff | ~0x3eff & labelSeed);
        short labelShift = (short) (MersenneRandom.nextInt() ^ 0x77aa);
        int[] labelCodes = new int[4];
        CharCursor labelCursor = new CharCursor("");
        int labelLength = 0;
        while (labelCursor.hasNext()) {
            int code = labelCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            // Both keys and the position are added to each code here, unlike the other fields,
            // which subtract some of them.
            labelCodes[labelLength] = codec.increment(labelMask + labelLength + dec + labelShift);
            labelLength++;
        }
        labelValue = new String(labelCodes, 0, labelLength);
        
        short extraMask = (short) (ScrambledRandom.nextInt2() ^ 0xffffb1bb);
        int[] extraCodes = new int[4];
        CharCursor extraCursor = new CharCursor("");
        int extraLength = 0;
        while (extraCursor.hasNext()) {
            int code = extraCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            // KeyTable is read cyclically by position modulo its length, so the key pattern
            // repeats once the text is longer than the table.
            short tableKey = KeyTable.keyTable[extraLength % KeyTable.keyTable.length];
            extraCodes[extraLength] = codec.increment((tableKey ^ (extraMask + extraMask + extraLength)) + dec);
            extraLength++;
        }
        extraValue = new String(extraCodes, 0, extraLength);
    }
    
    /**
     * Returns the value of the second static field, or null when reading it fails. Errors on the
     * initializer path, including failures of Class.forName, getDeclaredMethod or the invoked
     * method itself, are not caught and reach the caller.
     */
    public static Context getAppContext() throws Throwable {
        short classMask = (short) (MersenneRandom.nextInt() ^ 0x68ce);
        int[] classCodes = new int[25];
        CharCursor classCursor = new CharCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int code = classCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            short tableKey = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
            classCodes[classLength] = codec.increment((tableKey ^ (classMask + classMask + classLength)) + dec);
            classLength++;
        }
        String className = new String(classCodes, 0, classLength);
        // The field name comes from a separate decoder that takes two 16-bit keys.
        String fieldName = MethodNameDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffb67f), (short) (ScrambledRandom.nextInt2() ^ 0xffffcf30));
        Object appContext = null;
        Object initialContext = null;
        // This first read only decides whether the initializer must run; its value is never
        // returned.
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            initialContext = field.get(null);
        } catch (Throwable t) {
            // lookup failed; initialization below is attempted instead
        }
        // Null here covers both a field that holds null and any failure of the lookup above.
        if ((Context) initialContext == null) {
            short appClassMask = (short) (MersenneRandom.nextInt() ^ 0xff7);
            int[] appClassCodes = new int[25];
            CharCursor appClassCursor = new CharCursor("");
            int appClassLength = 0;
            while (appClassCursor.hasNext()) {
                int code = appClassCursor.nextChar();
                IntCodec codec = IntCodec.select(code);
                int dec = codec.decrement(code);
                appClassCodes[appClassLength] = codec.increment(appClassMask + appClassLength + dec);
                appClassLength++;
            }
            Class<?> appClass = Class.forName(new String(appClassCodes, 0, appClassLength));
            // The target must be a static method with no parameters, since invoke gets a null
            // receiver and an empty argument array.
            Class<?>[] parameterTypes = new Class<?>[0];
            Object[] arguments = new Object[0];
            int methodSeed = PcgRandom.nextInt();
            // This is the low 16 bits of seed ^ 0x4aeb; the next key is likewise seed ^ 0x63dd.
            short methodMask = (short) ((~methodSeed | 0xffffb514) & (methodSeed | 0x4aeb));
            int methodShiftSeed = PcgRandom.nextInt();
            short methodShift = (short) ((~methodShiftSeed | 0xffff9c22) & (methodShiftSeed | 0x63dd));
            int[] methodCodes = new int[2];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int code = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(code);
                int dec = codec.decrement(code);
                methodCodes[methodLength] = codec.increment(methodMask + methodLength + dec - methodShift);
                methodLength++;
            }
            Method method = appClass.getDeclaredMethod(new String(methodCodes, 0, methodLength), parameterTypes);
    
            try {
                method.setAccessible(true);
                method.invoke(null, arguments);
            } catch (InvocationTargetException e) {
                // Unwrapping rethrows the exception the invoked method itself raised, not the
                // reflection wrapper.
                throw e.getCause();
            }
        }
        // This lookup runs on every call, whether or not the initializer ran, and its result is
        // what the method returns.
        short holderMask = (short) (SeedStream.nextInt3() ^ 0x7399);
        int[] holderCodes = new int[25];
        CharCursor holderCursor = new CharCursor("");
        int holderLength = 0;
        while (holderCursor.hasNext()) {
            int code = holderCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            holderCodes[holderLength] = codec.increment(dec - (holderMask + holderLength));
            holderLength++;
        }
        String holderClassName = new String(holderCodes, 0, holderLength);
        int holderFieldSeed = SeedStream.nextInt3();
        // The key is the low 16 bits of seed ^ 0x2073, and the loop subtracts twice the key plus
        // the position.
        short holderFieldMask = (short) ((~holderFieldSeed | 0xffffdf8c) & (holderFieldSeed | 0x2073));
        int[] holderFieldCodes = new int[2];
        CharCursor holderFieldCursor = new CharCursor("");
        int holderFieldLength = 0;
        while (holderFieldCursor.hasNext()) {
            int code = holderFieldCursor.nextChar();
            IntCodec codec = IntCodec.select(code);
            int dec = codec.decrement(code);
            holderFieldCodes[holderFieldLength] = codec.increment(dec - (holderFieldMask + holderFieldMask + holderFieldLength));
            holderFieldLength++;
        }
        // fieldName is reused for the second field name, replacing the one read earlier.
        fieldName = new String(holderFieldCodes, 0, holderFieldLength);
        try {
            Field field = Class.forName(holderClassName).getDeclaredField(fieldName);
            field.setAccessible(true);
            appContext = field.get(null);
        } catch (Throwable t) {
            // lookup failed; null is returned
        }
        // A field that holds a non-Context object would make this cast throw ClassCastException.
        return (Context) appContext;
    }
    
}
