package eightbitlab.com.blurview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the BlurView library's view (served only from JitPack, not Maven Central): a plain
 * container that shows its children over an unblurred background.
 */
public class BlurView extends FrameLayout {
    public BlurView(Context context) {
        super(context);
    }
}
