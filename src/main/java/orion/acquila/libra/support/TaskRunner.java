package orion.acquila.libra.support;

public final class TaskRunner implements Runnable
{
    public final InitializeHandler initializer;
    
    public final InitializeListener2 listener;
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    private Object _dispatch (int cmd, Object ... args)
    {
        switch (cmd % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            case 995:
                InitializeHandler.runInitialization (initializer, listener);
                break;
        }//end switch cmd
        return null;
    }//end method _dispatch
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch (key, args);
    }//end method invoke
    
    @Override
    public final void run ()
    {
        _dispatch (67469);
    }//end method run
    
    public TaskRunner (InitializeHandler initializer, InitializeListener2 listener)
    {
        this.initializer = initializer;
        this.listener = listener;
    }//end method TaskRunner
}//end class TaskRunner
