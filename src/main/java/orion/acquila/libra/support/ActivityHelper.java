package orion.acquila.libra.support;

import android.app.Activity;

public class ActivityHelper
{
    /* Routes a call by its key modulo the runtime dispatch constant. */
    public static Object _dispatch (int key, Object ... args)
    {
        switch (key % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 2:
                BackgroundCheck.start ();
                return null;
            case 3:
                Activity activity = (Activity) args[0];
                new Thread (new ActivityCheckTask (activity)).start ();
                return null;
            default:
                return null;
        }//end switch key
    }//end method _dispatch
    
    public static void startBackgroundTask (final Activity activity)
    {
        _dispatch (76325, activity);
    }//end method startBackgroundTask
    
    static void access$36400 ()
    {
        _dispatch (103406);
    }//end method access$36400


}//end class ActivityHelper
