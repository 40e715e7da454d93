package cn.leo.produce.lifecycle;

/**
 * 跟随生命周期观察者
 */
public interface LifeCycleObserver {

    /**
     * Called for the host's resume, pause, destroy and configuration-change events.
     */
    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged();
}
