/*
 * Wraps a Resources.NotFoundException as a Runnable; each run passes the same stored exception to
 * ResourceErrorHandler.access$54400.
 */
package orion.acquila.libra.support;

import android.content.res.Resources;

public final class ExceptionReporter implements Runnable {
   public final Resources.NotFoundException exception;
   public ExceptionReporter(Resources.NotFoundException exception) {
      this.exception = exception;
   }

   @Override
   public final void run() {
      ResourceErrorHandler.access$54400(exception);
   }
}
