/*
 * Shows and edits the spin registration id on a screen that closes itself after idle time.
 * onCreate wires the views, the on-screen keyboard and the buttons, then fills the integration
 * fields from the local database and the device IP. Typing, deleting or clearing restarts the
 * shared ScreenTimeOut timer. Done or Save stops it and validates the id, which either saves or
 * clears it and finishes with result code 1, or shows an error and restarts the timer. The timer
 * runs only between onResume and onPause, and its expiry calls timeOut, which also finishes with
 * code 1.
 */
package com.bellera.app.top.uilayer.spin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;

public class SpinActivity extends BaseActivity implements ScreenTimeOutCallback {

    String regId;
    AppCompatEditText regIdTxt;
    AppCompatTextView spinFlagTxt, portTxt, ipAddrTxt, authKeyTxt, spinModeTxt, spinMsgTxt;
    AppCompatImageView closeImg;
    KeyboardViewEmail keyboard;
    Button saveBtn;
    /**
     * True only between onResume and onPause; timeOut closes the page whenever this is set,
     * whatever the sleep state.
     */
    private boolean isActivtyForeGround;
    private Context context;
    /**
     * Set to this in onCreate and handed to ScreenTimeOut so that the timer's expiry calls
     * timeOut; it stays null until onCreate runs.
     */
    private ScreenTimeOutCallback screenTimeOutCallback = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps the system keyboard hidden; text reaches regIdTxt only through the
        // KeyboardViewEmail listener set up below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_spin);
        context = this;
        screenTimeOutCallback = this;
        initViews();
        setUpKeyBoard();
        setClickListener();
        // Fills the integration fields later through a BackgroundDBTask, while updateIpAddress on
        // the next line fills its fields at once.
        setSpinData();
        updateIpAddress();
    }

    @Override
    protected void onResume() {
        startScreenTimeOutThread();
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopScreenTimeOutThread();
        isActivtyForeGround = false;
        super.onPause();
    }

    //Starts the idle screen timeout thread for this screen
    private void startScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: " + "SpinActivity" + " ");
        new ScreenTimeOut();
        ScreenTimeOut.getInstance().startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);
    }

    //Stops the idle screen timeout thread
    public void stopScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: " + "SpinActivity" + " ");
        new ScreenTimeOut();
        ScreenTimeOut.getInstance().stopScreenTimeOutThread();
    }

    private void initViews() {
        spinFlagTxt = findViewById(R.id.asp_spinflag);
        spinModeTxt = findViewById(R.id.asp_spinmode);
        regIdTxt = findViewById(R.id.asp_regid);
        ipAddrTxt = findViewById(R.id.asp_ipaddr);
        authKeyTxt = findViewById(R.id.asp_auth_key);
        spinMsgTxt = findViewById(R.id.asp_spintxt);
        portTxt = findViewById(R.id.asp_portnum);
        closeImg = findViewById(R.id.asp_close);
        saveBtn = findViewById(R.id.asp_btnsave);
        keyboard = findViewById(R.id.keyboard);
        // Caps the id at 10 characters; the filter also applies to append, so keys pressed past
        // the limit are dropped.
        regIdTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        spinMsgTxt.setText(getString(R.string.spinmsg));
    }

    private void setUpKeyBoard() {

        keyboard.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String pressedValue) {
                // Stopping and then starting makes the idle period count from the last key press
                // rather than from onResume.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                regIdTxt.append(pressedValue);
            }

            @Override
            public void onDone() {
                // The timer is left stopped here; validateRegId restarts it only when the id is
                // rejected, because its other outcomes finish the page.
                stopScreenTimeOutThread();
                validateRegId();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Utils.deleteEditTxtValue(regIdTxt);
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                regIdTxt.setText("");
            }
        });

    }

    /**
     * There are three outcomes. A value that passes Utils.checkStringValue and is made only of
     * ASCII letters and digits, such as "AB12", is saved and the page finishes with 1. A value
     * such as "AB-12" fails the pattern, so a toast shows and the screen stays open. A value that
     * checkStringValue rejects clears the stored id and also finishes with 1.
     */
    private void validateRegId() {
        String value = regIdTxt.getText().toString();
        if (Utils.checkStringValue(value)) {
            // matches requires the whole string to fit the pattern, so a single space or symbol
            // anywhere rejects it.
            if (value.matches("[a-zA-Z0-9]+")) {
                setSpinRegId(regIdTxt.getText().toString());
                Toast.makeText(this, getString(R.string.regidsaved), Toast.LENGTH_LONG).show();
                // Code 1 is Activity.RESULT_FIRST_USER, unlike the RESULT_CANCELED (0) that the
                // close icon sends.
                closePage(1);
            } else {
                startScreenTimeOutThread();
                Toast.makeText(this, getString(R.string.invalidregid), Toast.LENGTH_LONG).show();
            }
        } else {
            setSpinRegId("");
            Toast.makeText(this, getString(R.string.regidcleared), Toast.LENGTH_LONG).show();
            closePage(1);
        }
    }

    /**
     * When the integration table is empty, doInBackground returns null and onPostExecute skips
     * every update, so the fields keep their layout text.
     */
    private void setSpinData() {
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(SpinActivity.this) {
            @Override
            public Object doInBackground() {
                DAO dao = AppDatabase.getDatabase(SpinActivity.this).dao();
                if (dao.getIntegDataCount() > 0) {
                    return dao.getIntegData();
                } else
                    return null;
            }

            @Override
            public void onPostExecute(Object object) {
                if (object != null) {
                    Integration integration = (Integration) object;
                    if (Utils.checkStringValue(integration.getTYP_INTG())) {
                        // Only "1" marks spin as enabled and fills the id, auth key and mode. Any
                        // other value shows disabled and leaves those fields alone. A value that
                        // checkStringValue rejects changes nothing.
                        switch (integration.getTYP_INTG()) {
                            case "1":
                                spinFlagTxt.setText(getString(R.string.enabled));
                                updateRegId(integration);
                                updateAuthkey(integration);
                                updateSpinMode(integration);
                                break;
                            default:
                                spinFlagTxt.setText(getString(R.string.disabled));
                                break;
                        }
                    }
                }

            }
        };
        backgroundDBTask.execute();
    }

    private void updateAuthkey(Integration integration) {
        if (Utils.checkStringValue(integration.getSPIN_AUTH())) {
            authKeyTxt.setText(integration.getSPIN_AUTH());
        }

    }

    /**
     * The id from getSpinRegId takes precedence. The integration REG_ID is shown and copied into
     * that store only when the stored id is absent, so later opens read the stored copy.
     */
    private void updateRegId(Integration integration) {
        if (Utils.checkStringValue(getSpinRegId())) {
            regIdTxt.setText(getSpinRegId());
        } else if (Utils.checkStringValue(integration.getREG_ID())) {
            regIdTxt.setText(integration.getREG_ID());
            setSpinRegId(integration.getREG_ID());
        }
    }

    private void updateSpinMode(Integration integration) {
        if (Utils.checkStringValue(integration.getSPIN_MODE())) {
            // "1" shows local and "2" shows cloud; any other value leaves the mode text unchanged.
            switch (integration.getSPIN_MODE()) {
                case "1":
                    spinModeTxt.setText(getString(R.string.local));
                    break;
                case "2":
                    spinModeTxt.setText(getString(R.string.cloud));
                    break;
                default:
                    break;
            }
        }
    }

    private void updateIpAddress() {
        String ipAddress = Utils.getIpAddress(SpinActivity.this);
        if (Utils.checkStringValue(ipAddress)) {
            ipAddrTxt.setText(ipAddress);
            // The port text is a fixed 9000 and is shown only alongside a usable IP address.
            portTxt.setText("9000");
        }
    }

    private void setClickListener() {
        // Cancel returns RESULT_CANCELED without touching the stored id.
        closeImg.setOnClickListener(view -> closePage(RESULT_CANCELED));
        saveBtn.setOnClickListener(view -> {
            stopScreenTimeOutThread();
            validateRegId();
        });
    }

    private void closePage(int code) {
        Intent intent = new Intent();
        setResult(code, intent);
        finish();
    }

    /**
     * Closes with code 1 when the screen is in the foreground. It also closes when the weak
     * context from getmContext still holds a SpinActivity and Utils.isSleepState reports sleep.
     * Any exception is logged rather than thrown.
     */
    @Override
    public void timeOut() {
        try {
            WeakReference<Context> wkContext = getmContext();
            if (isActivtyForeGround || (context != null && wkContext != null && wkContext.get() instanceof SpinActivity && Utils.isSleepState(context))) {
                closePage(1);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
