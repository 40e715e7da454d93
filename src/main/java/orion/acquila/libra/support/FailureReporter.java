/*
 * Runnable that holds a ClassNotFoundException and, when run, passes it to
 * ViewHelper.access$49100, so the exception can be handed to any API that takes a Runnable.
 */
package orion.acquila.libra.support;

public final class FailureReporter implements Runnable
{
    public final ClassNotFoundException classNotFoundException;
    
    @Override
    public final void run ()
    {
        ViewHelper.access$49100 (classNotFoundException);
    }//end method run
    
    public FailureReporter (ClassNotFoundException classNotFoundException)
    {
        this.classNotFoundException = classNotFoundException;
    }//end method FailureReporter
}//end class FailureReporter
