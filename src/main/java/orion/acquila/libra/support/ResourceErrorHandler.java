package orion.acquila.libra.support;

import android.content.res.Resources;
import com.pelriren.softpos.log.SoftPosLogger;

/* Logs a resource that could not be found (posted by ExceptionReporter). */
public class ResourceErrorHandler {
    public static void access$54400(Resources.NotFoundException exception) {
        SoftPosLogger.logStackTrace(exception, false);
    }
}
