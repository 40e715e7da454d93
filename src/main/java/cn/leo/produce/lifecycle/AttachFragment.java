package cn.leo.produce.lifecycle;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 附着在宿主上的无界面 Fragment: forwards the host's lifecycle to a LifeCycleObserver and asks for
 * permissions, telling the PermissionListener once all are granted.
 */
public class AttachFragment extends Fragment {

    private static final int REQUEST_CODE = 0x1E0;
    private LifeCycleObserver lifeCycleObserver;
    private PermissionListener permissionListener;

    public void setLifeCycleObserver(LifeCycleObserver observer) {
        lifeCycleObserver = observer;
    }

    public void requestPermissions(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissionListener == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionListener.granted(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifeCycleObserver != null) lifeCycleObserver.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifeCycleObserver != null) lifeCycleObserver.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifeCycleObserver != null) lifeCycleObserver.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lifeCycleObserver != null) lifeCycleObserver.onConfigurationChanged();
    }
}
