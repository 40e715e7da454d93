package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds the kernel format read from JSON.
 */
public class KernelFormatHolder
{
    @Json(name = "KernelFormat")
    private String kernelFormat;
    
    public void setKernelFormat (String kernelFormat)
    {
        _dispatch (11081, kernelFormat);
    }//end method setKernelFormat
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int key, Object ... args)
    {
        switch (key % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 1:
                return kernelFormat;
            case 2:
                kernelFormat = (String) args[0];
                break;
        }//end switch key
        return null;
    }//end method _dispatch
    
    public String getKernelFormat ()
    {
        return (String) _dispatch (91095);
    }//end method getKernelFormat
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke
    
    /**
     * Invokes a static no-argument method looked up by reflection from decoded names.
     */
    public static void loadKernel () throws Throwable
    {
        int seed = SeedSource.getSeedInt ();
        Class <?> targetClass = Class.forName (ClassNameDecoder.decode ("",
                (short) ((~seed | 0xd40208ff) & (0x2bfdf700 | seed) ^ SaltSource.get ())));
        Class <?>[] parameterTypes = new Class [0];
        Object[] arguments = new Object [0];
        int nameKey = KeySource.getMagicNumber () ^ 0xeaea207c;
        int stringKey = StringKeySource.get ();
        final Method method = targetClass.getDeclaredMethod (
                MethodNameDecoder.decode ("", (short) (nameKey & ~stringKey | ~nameKey & stringKey)),
                parameterTypes);
        
        try
        {
            method.setAccessible (true);
            method.invoke (null, arguments);
        }
        catch (InvocationTargetException ite)
        {
            throw ite.getCause ();
        }
    }//end method loadKernel


}//end class KernelFormatHolder
