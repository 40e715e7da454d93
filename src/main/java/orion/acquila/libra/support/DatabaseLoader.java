/*
 * Loads the stored application list on another thread and signals a waiting thread through
 * one-element arrays and a shared monitor. run passes a key to _dispatch, and the load runs only
 * when that key reduces to 995. The load builds a class name and a method name from code points
 * and invokes that no-argument method on ContextHolder.context. It then passes the result as a
 * Context to SoftPosDatabase and stores the applications in applicationLists[0]. Finally it sets
 * isOperationFinished[0] under mainObject's lock and wakes all waiters. A waiter must test the
 * flag in a loop under the same lock, because a notifyAll sent before it waits is not remembered.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DatabaseLoader implements Runnable
{
    /**
     * One-element arrays serve as out-parameters shared with the creating thread; only index 0 is
     * read or written.
     */
    final List [] applicationLists;
    
    /**
     * The monitor that guards isOperationFinished; the waiting thread must synchronize on this
     * same object.
     */
    final Object mainObject;
    
    final boolean [] isOperationFinished;
    
    final DbOperationHost outer;
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int key, Object ... args)
    {
        try
        {
            // Any other remainder returns at once without loading or setting the flag, so a thread
            // waiting on the flag is not woken by this call.
            if (key % (KeySource.getMagicNumber () ^ 0xeaea77f8) != 995)
            {
                return null;
            }
            
            List [] lists = this.applicationLists;
            Context context = ContextHolder.context;
            
            int firstSeed = KeySource.getMagicNumber ();
            short firstKey = (short) (~firstSeed & 0x180e | ~0x180e & firstSeed);
            int secondSeed = KeySource.getMagicNumber ();
            short secondKey = (short) ((~secondSeed | 0xffffc089) & (secondSeed | 0x3f76));
            // Names are assembled one code point at a time into fixed arrays of 23 and 21 slots. A
            // longer name would throw ArrayIndexOutOfBoundsException.
            int [] classNameChars = new int [23];
            CodePointReader classNameReader = new CodePointReader ("");
            int classNameLength = 0;
            while (classNameReader.hasNext ())
            {
                int codePoint = classNameReader.next ();
                CharCodec codec = CharCodec.forCodePoint (codePoint);
                classNameChars[classNameLength] = codec.encode (codec.decode (codePoint)
                        - (firstKey + classNameLength) + secondKey);
                classNameLength++;
            }
            Class <?> contextClass = Class.forName (new String (classNameChars, 0, classNameLength));
            
            short methodKey = (short) (StringKeySource.get () ^ 0xe52);
            int [] methodNameChars = new int [21];
            CodePointReader methodNameReader = new CodePointReader ("");
            int methodNameLength = 0;
            while (methodNameReader.hasNext ())
            {
                int codePoint = methodNameReader.next ();
                CharCodec codec = CharCodec.forCodePoint (codePoint);
                methodNameChars[methodNameLength] = codec.encode (codec.decode (codePoint)
                        + methodKey + methodKey + methodKey + methodNameLength);
                methodNameLength++;
            }
            Method method = contextClass.getMethod (new String (methodNameChars, 0, methodNameLength),
                    new Class [0]);
            
            Object result;
            try
            {
                // InvocationTargetException is unwrapped so that callers see the invoked method's
                // own exception rather than the reflection wrapper.
                method.setAccessible (true);
                result = method.invoke (context, new Object [0]);
            }//end try
            catch (InvocationTargetException e)
            {
                throw e.getCause ();
            }//end catch invocationtargetexception
            
            // The list is written before the flag is set under the lock, so a waiter that later
            // takes the lock and sees the flag also sees the list.
            lists[0] = SoftPosDatabase.getInstance ((Context) result).getSoftPosDao ().getApplications ();
            synchronized (mainObject)
            {
                isOperationFinished[0] = true;
                mainObject.notifyAll ();
            }//end synchronized
            return null;
        }//end try
        catch (Throwable throwable)
        {
            // Any failure, including a missing class or method, ends the thread with that
            // throwable and leaves the flag false.
            throw sneakyThrow (throwable);
        }//end catch throwable
    }//end method _dispatch
    
    @Override
    public void run ()
    {
        _dispatch (12074);
    }//end method run
    
    DatabaseLoader (final DbOperationHost outer, final List [] applicationLists,
            final Object mainObject, final boolean [] isOperationFinished)
    {
        this.outer = outer;
        this.applicationLists = applicationLists;
        this.mainObject = mainObject;
        this.isOperationFinished = isOperationFinished;
    }//end method DatabaseLoader
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke
    
    /**
     * The cast to T is erased at runtime, so a checked throwable is rethrown unchanged. The
     * RuntimeException return type lets call sites write throw.
     */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
    {
        throw (T) thrown;
    }//end method sneakyThrow
}//end class DatabaseLoader
