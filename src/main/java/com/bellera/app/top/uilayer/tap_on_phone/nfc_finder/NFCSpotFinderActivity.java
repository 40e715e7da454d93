/*
 * Runs the NFC spot finder screen. onCreate binds the views, lets NFCSpotterView show the stored
 * tap zone or a prompt, starts a MyThread on a single-thread executor, and hides the system bars.
 * Every exit goes through closePage, which stops the thread, sets RESULT_FIRST_USER and finishes.
 * The exits are abort, back, the spotter's cancel, any result from NFCReaderActivity, and a
 * MyCallback callBack. The th and ex fields are the state shared by the thread start, closePage
 * and onDestroy.
 */
package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.NFCSpotterInterface;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view.NFCSpotterView;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NFCSpotFinderActivity extends AppCompatActivity implements MyCallback {
    private Context context = null;

    private LinearLayout bottomLinear = null;
    private AppCompatTextView nfcRegionTxt;
    private AppCompatTextView abortTxtView;
    private NFCSpotterView nfcSpotterView = null;

    /**
     * Created in startScreenTimeOutThread and kept so that onDestroy can shut it down when it is
     * an ExecutorService.
     */
    Executor ex = null;
    /**
     * Null until onCreate and null again after stopScreenTimeOutThread, so a second stop call does
     * nothing.
     */
    MyThread th = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_spot);
        context = this;
        bottomLinear = findViewById(R.id.ans_bottomLinear);
        nfcRegionTxt = findViewById(R.id.ans_tryAgainTxtView);
        abortTxtView = findViewById(R.id.ans_abortTxtView);
        nfcSpotterView = findViewById(R.id.ans_tapSpotterView);
        // Opening the reader also ends this screen, because onActivityResult closes the page on
        // any return.
        nfcRegionTxt.setOnClickListener(view -> intentToNfcReaderPage());
        abortTxtView.setOnClickListener(view -> closePage(RESULT_FIRST_USER));
        // Must run after the findViewById calls, since it reads nfcSpotterView and bottomLinear.
        showSpotterLayout();
        startScreenTimeOutThread();
        hideSystemNavigationBar();
    }

    private void hideSystemNavigationBar() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        // Hide both the navigation bar and the status bar.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        // A swipe from the screen edge shows the system bars temporarily.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * show spotter layout
     */
    private void showSpotterLayout() {
        nfcSpotterView.setNfcSpotterInterface(new NFCSpotterInterface() {
            @Override
            public void onIntentToFinderPage() {
                intentToNfcReaderPage();
            }

            @Override
            public void onCancelled() {
                closePage(RESULT_FIRST_USER);
            }

            @Override
            public void onIntentToQrCode() {

            }
        });
        // Set before showTapSpotter so the finder prompts get autoDismiss false; with zone data
        // and QR off, the zone animation shows at once, otherwise the prompt sheet opens without
        // the QR option.
        nfcSpotterView.setAutoDismiss(false);
        nfcSpotterView.showTapSpotter(false);
        boolean tapZoneDataAvailable = nfcSpotterView.isTapZoneDataAvailable();
        // The try-again and abort row shows only when a tap zone is stored in preferences.
        bottomLinear.setVisibility(tapZoneDataAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * intent to nfc reader page
     */
    private void intentToNfcReaderPage() {
        Intent intent = new Intent(context, NFCReaderActivity.class);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onBackPressed() {
        closePage(RESULT_FIRST_USER);
    }

    private void closePage(int resultCode) {
        stopScreenTimeOutThread();
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code and result code, including a successful read, ends this screen with
        // RESULT_FIRST_USER.
        closePage(RESULT_FIRST_USER);
    }

    @Override
    protected void onDestroy() {
        stopScreenTimeOutThread();
        // shutdownNow tries to interrupt the worker after its running flag has already been
        // cleared.
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdownNow();
        }
        super.onDestroy();
    }

    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            th = null;
        }
    }

    private void startScreenTimeOutThread() {
        th = new MyThread(this, this, 0);
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
    }

    @Override
    public void callBack(int count) {
        // count is ignored, so each callback closes the page.
        closePage(RESULT_FIRST_USER);
    }
}
