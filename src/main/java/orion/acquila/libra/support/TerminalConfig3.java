/*
 * Holds the settings of one terminal configuration, ten private fields plus a public version.
 * Except for version, every getter and setter calls dispatchAccessor with its own fixed key. The
 * key's remainder against a value computed at runtime chooses a field to read (1 to 10) or to
 * write (11 to 20), and any other remainder is a no-op that returns null. computeChecksum is
 * separate static logic: it mixes its int argument with a shifted value, then reflectively calls a
 * static one-int method on a class whose name is rebuilt at runtime, and returns that method's
 * Integer result.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// 단말기 설정 값을 담는 클래스. 모든 필드 접근은 선택자 기반 디스패치 메서드를 거침.
public class TerminalConfig3
{
    /**
     * Set to 1 by the constructor, and read and written directly rather than through the dispatch.
     */
    public int version;

    /**
     * The byte-array getters return this same array reference, so changes a caller makes to the
     * array are seen by this object.
     */
    private byte[] url;

    private byte[] deviceId;

    private byte[] encDeviceId;

    private byte[] deviceHash;

    private byte[] parameterHash;

    private boolean pinSupport;

    private int tapConfigType;

    private boolean issuerIdNumExtendedSupport;

    private boolean forcePin;

    private byte[] logLevel;

    public TerminalConfig3() {
        this.version = 1;
    }

    // 선택자 값의 나머지로 읽을 필드(1~10) 또는 쓸 필드(11~20)를 고름
    private Object dispatchAccessor(final int opKey, final Object... args)
    {
        // For a positive key the remainder is never negative, and a zero divisor would throw
        // ArithmeticException; if a key's remainder changes, a call can reach another field or the
        // default case.
        switch (opKey % (PcgRandom.nextInt() ^ 0xeaea77f8))
        {
            case 1:
                return deviceHash;
            case 2:
                return deviceId;
            case 3:
                return encDeviceId;
            case 4:
                return logLevel;
            case 5:
                return parameterHash;
            case 6:
                // int and boolean fields come back boxed, and the typed getters unbox them.
                return tapConfigType;
            case 7:
                return url;
            case 8:
                return forcePin;
            case 9:
                return issuerIdNumExtendedSupport;
            case 10:
                return pinSupport;
            case 11:
                // Write cases cast args[0], so a wrong type throws ClassCastException and an empty
                // argument array throws ArrayIndexOutOfBoundsException.
                deviceHash = (byte[]) args[0];
                return null;
            case 12:
                deviceId = (byte[]) args[0];
                return null;
            case 13:
                encDeviceId = (byte[]) args[0];
                return null;
            case 14:
                // Unboxing a null Boolean here throws NullPointerException.
                forcePin = (Boolean) args[0];
                return null;
            case 15:
                issuerIdNumExtendedSupport = (Boolean) args[0];
                return null;
            case 16:
                logLevel = (byte[]) args[0];
                return null;
            case 17:
                parameterHash = (byte[]) args[0];
                return null;
            case 18:
                pinSupport = (Boolean) args[0];
                return null;
            case 19:
                tapConfigType = (Integer) args[0];
                return null;
            case 20:
                url = (byte[]) args[0];
                return null;
            // Remainder 0 and anything above 20 fall through here, and a primitive getter that
            // lands here fails when it unboxes the null.
            default:
                return null;
        }
    }

    public byte[] getDeviceId() {
        // Read cases ignore args, so an empty array is passed.
        return (byte[]) this.dispatchAccessor(72631, new Object[0]);
    }
    public void setDeviceId(final byte[] deviceID)
    {
        // byte[] is not an Object[], so varargs wraps it as the single element args[0].
        this.dispatchAccessor(45559, deviceID);
    }

    public byte[] getParameterHash()
    {
        return (byte[]) this.dispatchAccessor(92330, new Object[0]);
    }
    public void setParameterHash(final byte[] parameterHash)
    {
        this.dispatchAccessor(112038, parameterHash);
    }

    public boolean isPinSupport()
    {
        return (boolean) this.dispatchAccessor(9858, new Object[0]);
    }
    public void setPinSupport(final boolean pinSupport)
    {
        // The boolean is autoboxed to Boolean before the write case casts it back.
        this.dispatchAccessor(9866, pinSupport);
    }

    public byte[] getUrl()
    {
        return (byte[]) this.dispatchAccessor(61557, new Object[0]);
    }
    public void setUrl(final byte[] url)
    {
        this.dispatchAccessor(112041, url);
    }

    public byte[] getEncDeviceId()
    {
        return (byte[]) this.dispatchAccessor(55398, new Object[0]);
    }
    public void setEncDeviceId(final byte[] encDeviceID)
    {
        this.dispatchAccessor(75104, encDeviceID);
    }

    public byte[] getDeviceHash()
    {
        return (byte[]) this.dispatchAccessor(18466, new Object[0]);
    }
    public void setDeviceHash(final byte[] deviceHash)
    {
        this.dispatchAccessor(97260, deviceHash);
    }

    public byte[] getLogLevel()
    {
        return (byte[]) this.dispatchAccessor(27086, new Object[0]);
    }
    public void setLogLevel(final byte[] logLevel)
    {
        this.dispatchAccessor(38177, logLevel);
    }

    public int getTapConfigType()
    {
        // A null result from the default case would throw NullPointerException when unboxed to
        // int.
        return (int) this.dispatchAccessor(38167, new Object[0]);
    }
    public void setTapConfigType(final int tapConfigType)
    {
        this.dispatchAccessor(60338, tapConfigType);
    }

    public boolean isForcePin()
    {
        return (boolean) this.dispatchAccessor(65251, new Object[0]);
    }
    public void setForcePin(final boolean forcePIN)
    {
        this.dispatchAccessor(86184, forcePIN);
    }

    public boolean isIssuerIdNumExtendedSupport()
    {
        return (boolean) this.dispatchAccessor(98489, new Object[0]);
    }
    public void setIssuerIdNumExtendedSupport(final boolean issuerIdNumExtendedSupport)
    {
        this.dispatchAccessor(25866, issuerIdNumExtendedSupport);
    }

    // 입력값을 변환한 뒤, 이름을 복원한 클래스의 정적 int 메서드를 리플렉션으로 호출해 결과를 반환
    public static int computeChecksum(final int value, final long seed)
    {
        try
        {
            // 하위 4비트(seed & 0xF)만큼 왼쪽 시프트
            final int shifted = (SeedProvider.seed() ^ 0xf260efc1) << (int) (seed & 0xF);
            final int mixed = value ^ shifted;
            final short classKey = (short) (MersenneRandom.nextInt() ^ 0x34f1);
            final int[] classCodes = new int[25];
            final CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext())
            {
                final int encoded = classCursor.nextChar();
                final IntCodec codec = IntCodec.select(encoded);
                final int decoded = codec.decrement(encoded);
                // Mixes a KeyTable salt with twice the key plus the index, then adds the decoded
                // code point.
                final short salt = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
                final int mask = classKey + classKey + classLength;
                classCodes[classLength] = codec.increment((salt ^ mask) + decoded);
                classLength++;
            }
            final Class<?> targetClass = Class.forName(new String(classCodes, 0, classLength));
            final Class[] parameterTypes = {int.class};
            final Object[] arguments = {mixed};
            // Both name parameters combine two separate seed calls, and the result is cut to 16
            // bits.
            final int nameBase = ~(MersenneRandom.nextInt() ^ 0x672825c9);
            final int nameMask = SeedProvider.seed() ^ 0xd9f776c;
            final short nameKey = (short) (nameBase ^ SeedGenerator.getSeedInt());
            final short nameOffset = (short) (nameMask ^ SeedGenerator.getSeedInt());
            // The method name can be at most two code points long.
            final int[] nameCodes = new int[2];
            final CharCursor nameCursor = new CharCursor("");
            int nameLength = 0;
            while (nameCursor.hasNext())
            {
                final int encoded = nameCursor.nextChar();
                final IntCodec codec = IntCodec.select(encoded);
                final int decoded = codec.decrement(encoded);
                nameCodes[nameLength] = codec.increment(nameKey + nameLength + decoded + nameOffset);
                nameLength++;
            }
            // getDeclaredMethod finds methods declared on that class itself, including private
            // ones, and it requires an exact int parameter.
            final Method method = targetClass.getDeclaredMethod(new String(nameCodes, 0, nameLength), parameterTypes);
            final Object result;
            try
            {
                method.setAccessible(true);
                // The null receiver works only for a static method, and setAccessible makes a
                // private one callable.
                result = method.invoke(null, arguments);
            } catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
            // A null result throws NullPointerException and a non-Integer result throws
            // ClassCastException.
            return (Integer) result;
        } catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes any key through, with the same remainder rules as the getters and setters.
     */
    public Object invokeDispatch(final int opKey, final Object... args)
    {
        return dispatchAccessor(opKey, args);
    }

    // 검사 예외를 선언 없이 다시 던짐
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The erased cast rethrows checked exceptions unchanged, and the declared return type lets
        // callers use throw.
        throw (T) thrown;
    }


}
