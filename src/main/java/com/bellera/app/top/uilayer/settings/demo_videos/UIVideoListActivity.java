/*
 * Lists the demo videos from a bundled JSON asset in a two-column grid and opens
 * UIVideoPlayerActivity for a tapped entry when the network is up. While the page is in the
 * foreground, an idle timer runs: onResume starts a MyThread on a new single-thread executor, and
 * onPause stops it. The activity passes itself to MyThread and implements MyCallback, so callBack
 * closes the page when the timeout applies. Close paths finish with RESULT_CANCELED (back view,
 * DEL key, system back) or RESULT_FIRST_USER (back key up, idle timeout).
 */
package com.bellera.app.top.uilayer.settings.demo_videos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.models.DemoVideos;
import com.bellera.app.top.business.models.VideoList;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.VideoListAdapter;
import com.bellera.app.top.utility.Utils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIVideoListActivity extends BaseActivity implements MyCallback {

    /**
     * Set to this activity in onCreate. callBack checks it for null before the sleep-state test.
     */
    private Context context = null;
    private LinearLayout backLinear;
    private RecyclerView recyclerViewBatch;
    /**
     * True only between onResume and onPause. callBack reads it to decide whether to close.
     */
    private boolean isActivtyForeGround = false;
    /**
     * Replaced on every onResume, so stopScreenTimeOutThread only ever affects the latest timer.
     */
    MyThread screenTimeOutThread;
    /**
     * Declared as Executor, so stopScreenTimeOutThread must downcast it to ExecutorService before
     * it can shut it down.
     */
    Executor executor;
    /**
     * Passed unchanged to each new MyThread. Nothing in this class assigns it, so it stays 0.
     */
    int uicount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        context = this;
        backLinear = (LinearLayout) findViewById(R.id.avl_backLinear);
        backLinear.setOnClickListener(view -> closePage(RESULT_CANCELED));
        recyclerViewBatch = (RecyclerView)findViewById(R.id.avl_videoListRecycler);
        initRecycleView();
    }

    private void initRecycleView() {
        // Two columns per row. The adapter fills them in list order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,2);
        recyclerViewBatch.setLayoutManager(gridLayoutManager);
        setVideoListAdapter();
    }

    private void setVideoListAdapter() {
        // The whole video catalogue comes from an asset read through BLParam, not from the
        // network. Only playback needs connectivity.
        String videoListJson = BLParam.getDemoVideoJsonFromAssets(context);
        Gson gson = new Gson();
        VideoList videoList = gson.fromJson(videoListJson,VideoList.class);
        // Copies the parsed demo_videos into a new ArrayList, which the adapter receives.
        ArrayList<DemoVideos> videoListArrayList = new ArrayList<>(videoList.getDemo_videos());
        VideoListAdapter videoListAdapter = new VideoListAdapter(context,videoListArrayList);
        videoListAdapter.setListItemClickListener((selectedPos, selectedObject) -> {
            // Clicks carrying any other object type are ignored.
            if (selectedObject instanceof DemoVideos){
                DemoVideos demoVideos = (DemoVideos) selectedObject;
                String title = demoVideos.getTitle();
                String url = demoVideos.getUrl();
                // Connectivity is checked at tap time, so an offline tap only shows a toast and
                // stays on this page.
                if(Utils.isNetWorkConnected()){
                    Bundle bundle = new Bundle();
                    // The keys "title" and "url" are exactly the ones UIVideoPlayerActivity reads
                    // in its onCreate.
                    bundle.putString("title",title);
                    bundle.putString("url",url);
                    Intent intent = new Intent(context, UIVideoPlayerActivity.class);
                    intent.putExtras(bundle);
                    // Started for a result with request code 10. The player finishes with
                    // RESULT_CANCELED or RESULT_FIRST_USER.
                    startActivityForResult(intent, 10);
                }else{
                    Toast.makeText(context,"Please check the Internet Connectivity", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerViewBatch.setAdapter(videoListAdapter);
    }

    /*
	Idle timer to end activity
     */
    @Override
    protected void onResume() {
        // Each resume builds a new MyThread and a new single-thread executor. onPause clears
        // the running flag on the current one and shuts its executor down.
        startScreenTimeOutThread();
        // Set after the timer is started, so a callBack arriving in between still sees the flag as
        // false.
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();
    }


    /**
     * Builds a new MyThread, passing this activity as both the first and second argument plus
     * uicount. It is marked running before it is handed to a fresh single-thread executor.
     */
    private void startScreenTimeOutThread() {

        screenTimeOutThread = new MyThread(UIVideoListActivity.this, this, uicount);
        executor = Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        executor.execute(screenTimeOutThread);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: " + UIVideoListActivity.class.getSimpleName() + " screen ");
    }

    public void stopScreenTimeOutThread() {
        // Null-guarded because the thread does not exist before the first onResume.
        if (screenTimeOutThread != null) {
            screenTimeOutThread.setRunning(false);
        }
        // shutdown() stops the executor from taking new tasks but does not interrupt the running
        // MyThread. Clearing the running flag just above is the only other signal it gets.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: " + UIVideoListActivity.class.getSimpleName() + " screen");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the activity finishes with RESULT_CANCELED.
        closePage(RESULT_CANCELED);
    }

    private void closePage(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode,intent);
        finish();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::CBS::" + keyCode);
        // 67 is KEYCODE_DEL and cancels. 4 is KEYCODE_BACK and returns RESULT_FIRST_USER. Other
        // keys only go to the superclass.
        if (keyCode == 67) {
            closePage(RESULT_CANCELED);
        } else if (keyCode == 4) {
            closePage(RESULT_FIRST_USER);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int UIcount) {
        try {
            Utils.logPrint('I', "callback return " + UIVideoListActivity.class.getSimpleName() + UIcount);
            WeakReference<Context> contextWeakReference = getmContext();
            // Closes if the page is in the foreground. Otherwise it closes only when the weak
            // reference from getmContext still holds a UIVideoListActivity and Utils reports the
            // device as asleep.
            if (isActivtyForeGround || (context != null && contextWeakReference != null && contextWeakReference.get() instanceof UIVideoListActivity && Utils.isSleepState(context))) {
                closePage(RESULT_FIRST_USER);
            }
        } catch (Exception e) {

            String ex = Utils.stackTraceToString(e);
            Utils.logPrint('E', ex);

        }

    }
}
