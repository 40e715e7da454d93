/*
 * Task failure listener that hands each failure exception to
 * CloudSessionManager.logWarningMessage.
 */
package orion.acquila.libra.support;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureHandler3 implements OnFailureListener {

    @Override
    public final void onFailure(Exception e) {
        CloudSessionManager.logWarningMessage(e);
    }

}
