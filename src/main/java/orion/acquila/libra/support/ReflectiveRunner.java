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
        switch (abi)
        {
            case X86:
            {
                long offset = OffsetReader.readOffset (data, abi, isSigned);
                return InstructionSizes.forAbi (abi) + value + offset;
            }
            case X86_64:
            {
                byte opcode = data[0];
                if (opcode == -23)
                {
                    return computeValue (value, data, AbiType.X86, isSigned);
                }
                int byteKey = ByteKeySource.get ();
                if (opcode == ((~byteKey | 0x5e34450f) & (0xa1cbbaf0 | byteKey)) && data[1] == 37)
                {
                    return OffsetReader.readOffset (data, abi, isSigned);
                }
                break;
            }
            case ARM64:
                if (OpcodeMatcher.matches (data, 0))
                {
                    // offset is relative to the 4 KiB page of the address
                    return (value & ~0xfffL) + OffsetReader.readOffset (data, abi, isSigned);
                }
                // falls through
            case ARM:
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
}//end class ReflectiveRunner
