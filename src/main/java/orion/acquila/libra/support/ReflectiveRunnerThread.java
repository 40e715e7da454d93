/*
 * A thread that on run resolves a public static no-argument method by class and method name and
 * invokes it. It mixes its state with the running thread's id before and after the lookup, and
 * hands the final value to TaskScheduler.cancelTask.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveRunnerThread extends Thread {
    String methodName;
    int state;
    String className;
    long threadId;

    public ReflectiveRunnerThread(int state, String className, String methodName) {
        this.state = state;
        this.className = className;
        this.methodName = methodName;
    }

    private void invokeTarget() {
        try {
            this.threadId = Thread.currentThread().getId();
            this.state = ReflectiveTaskRunner2.mask(this.state, this.threadId);
            Method method = Class.forName(this.className).getMethod(this.methodName);
            // The names are cleared once the Method is resolved, so the thread keeps no copy of
            // them during the call.
            this.className = "";
            this.methodName = "";
            this.state = CardlessCallbackRelay.mixValue(this.state, this.threadId);
            method.invoke(null);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the target method escape unwrapped; any other failure is
            // swallowed.
            ErrorReportTask2.sneakyThrow(e.getTargetException());
        } catch (Exception e) {
        } finally {
            // The finally block runs on success and failure alike, so cancelTask is reached after
            // every attempt.
            this.state = TerminalConfig3.computeChecksum(this.state, this.threadId);
            TaskScheduler.cancelTask(this.state);
        }

    }

    @Override
    public void run() {
        this.invokeTarget();
    }
}
