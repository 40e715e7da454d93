/*
 * Collects a new menu password twice through an on-screen keypad, checks that both entries match,
 * and then saves a hash of it. The hash is written on a worker thread to app preferences, to the
 * Room preference row and to an encrypted per-TPN backup file. After that, a success dialog is
 * shown and the password may be forwarded to a paired pin pad. Each keypad press, focus change or
 * key release restarts an idle timer, and when that timer fires, callBack closes the page.
 */
package com.bellera.app.top.uilayer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.bellera.app.top.R;
import com.bellera.app.top.business.crypto.AESHelper;
import com.bellera.app.top.business.crypto.HashingGenerator;
import com.bellera.app.top.business.crypto.HashingListener;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyCallback so that the idle-timer runnable can report back through callBack when the
 * screen has been idle too long.
 */
public class ResetPasswordActivity extends BaseActivity implements MyCallback {
    /**
     * Executor running the current timer. It is replaced on every restart, and the old one is shut
     * down first.
     */
    Executor ex;
    /**
     * Timer runnable currently in use, or null before the first restart.
     */
    MyThread th;




    private Context context;

    private LinearLayout backLinear;
    private AppCompatEditText newPassEdt, rePassEDt;
    private KeyboardView keyboardView;
    /**
     * Field that hardware backspace and enter act on. It stays null until one of the focus
     * listeners fires.
     */
    AppCompatEditText focusedEditText;
    private AppDatabase database = null;
    private DAO dao = null;

    /**
     * Passed to each new MyThread and never changed here, so it is always 0.
     */
    int uicount = 0;
    /**
     * Set in onResume and cleared in onPause. callBack reads it to decide whether a timer expiry
     * should close the page.
     */
    private boolean isActivtyForeGround;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        context = this;
        backLinear = findViewById(R.id.arp_backLinear);
        newPassEdt = findViewById(R.id.arp_newPassEdt);
        rePassEDt = findViewById(R.id.arp_reenterPassEdt);
        keyboardView = findViewById(R.id.arp_keyBoard);
        // Focus is requested before setFocusEdit registers the listeners, so this call does not
        // set focusedEditText.
        newPassEdt.requestFocus();
        Utils.disableKeyBoard(newPassEdt);
        Utils.disableKeyBoard(rePassEDt);
        setFocusEdit();
        clickEvent();
        initRoomDB();
        // Binds the keypad to the first field so typing works before any focus change. The idle
        // timer only starts on the first interaction.
        setKeyboard(newPassEdt);
    }

    @Override
    protected void onResume() {
        isActivtyForeGround=true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround=false;
        super.onPause();
    }

    /**
     * start Idle screen timer
     */
    private void startScreenTimeOutThread() {
        // A new runnable is built each time, so a stopped one is never reused.
        th = new MyThread(this, this, uicount);
        // Single worker thread runs the idle timer
        if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        ex = Executors.newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: "+this.getClass().getSimpleName()+" ");
    }

    /**
     * stop Idle screen timer
     */
    public void stopScreenTimeOutThread() {
        // Only flags the timer to stop. th is null until the first start, hence the check.
        if (th != null) {
            th.setRunning(false);
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: "+this.getClass().getSimpleName()+" ");
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Utils.logPrint('E', "onTouchEvent");

        return super.onTouchEvent(event);
    }

    /**
     * The parameter shadows the field. Each call replaces the keypad listener with one that writes
     * to the given field, and every key callback restarts the idle timer.
     */
    private void setKeyboard(AppCompatEditText focusedEditText) {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                focusedEditText.append(value);
                // Appends first so that moveFocus sees the new length. For example, the sixth
                // digit in the first field moves focus to the second field.
                moveFocus(focusedEditText);
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                validateData();

            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable str = focusedEditText.getText();
                // Treats a null Editable as empty, so deleting from an empty field does nothing.
                int length = str != null ? str.length() : 0;
                if (length > 0)
                    str.delete(length - 1, length);

            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                focusedEditText.setText("");

            }
        });
    }

    private void initRoomDB() {
        // Opens the Room database once per activity. The DAO is used later only from the worker
        // thread in insertToDB.
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    private void setFocusEdit() {
        // The timer restarts on both gaining and losing focus, but the keypad is only rebound to
        // the field that gains focus.
        newPassEdt.setOnFocusChangeListener((v, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (hasFocus) {
                focusedEditText = newPassEdt;
                setKeyboard(newPassEdt);

            }
        });
        rePassEDt.setOnFocusChangeListener((v, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (hasFocus) {
                focusedEditText = rePassEDt;
                setKeyboard(rePassEDt);
            }
        });
    }


    private void moveFocus(AppCompatEditText focusedEditText) {
        // Advances only from the first field, and only at exactly 6 characters. At 5 or 7
        // characters focus stays put.
        if (focusedEditText == newPassEdt) {
            if (newPassEdt.getText().toString().length() == 6) {
                rePassEDt.requestFocus();
            }
        }
    }

    private void clickEvent() {
        backLinear.setOnClickListener(v -> closePage(Activity.RESULT_CANCELED));

    }

    private void validateData() {
        // Both empty and mismatched input show the same toast. A mismatch also clears both fields,
        // while focus stays where it was.
        if (newPassEdt.getText().toString().isEmpty() || rePassEDt.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.Enter_Password), Toast.LENGTH_SHORT).show();
        } else if (!newPassEdt.getText().toString().equals(rePassEDt.getText().toString())) {
            newPassEdt.setText("");
            rePassEDt.setText("");
            Toast.makeText(this, getResources().getString(R.string.Enter_Password), Toast.LENGTH_SHORT).show();

        } else {
            // The timer is stopped before saving, so it cannot close the page while the save runs.
            // The success or failure dialogs later manage it.
            stopScreenTimeOutThread();
            insertToDB();

        }
    }

    private void closePage(int result) {
        // Returns an empty intent, so callers only get the result code.
        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }

    private void insertToDB() {
        try {
            // Room queries run on a separate thread, because Room rejects main-thread access by
            // default.
            Thread thread = new Thread(() -> {

                // With no device profile row, nothing is hashed or saved, and the failure popup is
                // shown instead.
                if (dao.getDeviceProfileCount() != 0)
                {
                    String password = newPassEdt.getText().toString();

                    new HashingGenerator().generateSHA256Hash(password, new HashingListener() {
                        @Override
                        public void onHashGenerated(String hashValue) {

                            // The hash goes to preferences under "mPassWord" whether or not a
                            // device details row exists.
                            new CommonAppPreference(context).putString("mPassWord", hashValue);
                            MyPreference myPreference = dao.getMyPreference();
                            if (myPreference != null) {
                                myPreference.setMenuPassword(hashValue);
                                myPreference.setMenuPasswordReset(true);
                                // The Room row is written, and the default-password flag cleared,
                                // only when device details exist. Without them the change stays in
                                // preferences and the backup file only.
                                if (dao.getDeviceDetailsRowCount() > 0) {
                                    dao.updateMyPreference(myPreference);
                                    Constants.isdefaultMenuPassword = false;
                                }
                            } else {
                                myPreference = new MyPreference();
                                myPreference.setMenuPassword(hashValue);
                                myPreference.setMenuPasswordReset(true);
                                if (dao.getDeviceDetailsRowCount() > 0) {
                                    dao.insertMyPreference(myPreference);
                                    Constants.isdefaultMenuPassword = false;
                                }
                            }
                            // A device profile row was confirmed earlier by the non-zero count
                            // check.
                            String currentTpn = dao.getDeviceProfile().getTPN();
                            storeTpnPasswordBackUp(hashValue,currentTpn);


                            // The success flow shows dialogs, so it is posted back to the main
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    passwordUpdatedSuccess();

                                }
                            });
                        }

                        @Override
                        public void onHashGenerateFailed() {

                        }
                    });
                }
                else{
                    passwordUpdatedFailed();


                }

            });
            // The try block only covers creating and starting the thread. Exceptions thrown inside
            // the lambda happen on the new thread and are not caught here.
            thread.start();
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }


    /**
     * store BackUp of Current Menu Password
     * @param newPwd New Menu Password
     * @param currentTpn Current Tpn
     */
    private void storeTpnPasswordBackUp(String newPwd, String currentTpn) {
        try {
            // When the TPN does not pass checkStringValue, no backup file is written.
            if(Utils.checkStringValue(currentTpn)){
                JSONObject backUpPassword=new JSONObject();
                // The backup is a single-entry JSON object that maps the TPN to the hash,
                // encrypted as a whole before it is written to MenuBackUp.txt.
                backUpPassword.put(currentTpn,newPwd);

                AESHelper aesHelper = new AESHelper();
                String encString = aesHelper.encryptMsg(backUpPassword.toString(), aesHelper.generateKey());
                InternalStorageManager.getInstance().createMenuDirectory(context,"MenuBackUp.txt",encString);
            }
        } catch (JSONException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

    private void passwordUpdatedSuccess() {
        // The success dialog is shown first, whatever happens with the pin pad.
        showSucessDialog();
        // The pin pad is only contacted when this device is the pin-pad master and pin pad use is
        // enabled.
        if (Utils.isPinPadMaster(Utils.getModel(),context))
            if(getPinPadEnabled()){
                try {
                    JSONObject dataJsonObj = new JSONObject();
                    JSONObject requestJsonObj = new JSONObject();
                    String TAG_KEY_PWD_RESET = "PwdReset";
                    String TAG_KEY_PWD_DATA = "PwdData";
                    String TAG_KEY_PAIRTYPE = "pairType";

                    String encyptmsg = "";
                    CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                    requestJsonObj.put(TAG_KEY_PWD_RESET, "true");
                    requestJsonObj.put(TAG_KEY_PWD_DATA, newPassEdt.getText().toString());
                    String pairtype=commonAppPreference.getString("pairingType","");
                    Utils.logPrint('I',"pairType--"+pairtype);
                    requestJsonObj.put(TAG_KEY_PAIRTYPE, pairtype);
                    // The payload has the shape {"request":{"PwdReset":"true","PwdData":<first
                    // field text>,"pairType":<stored pairing type>}}.
                    dataJsonObj.put("request", requestJsonObj);

                    // Encrypted with the stored "serverPubKey" preference and the pairing type,
                    // both defaulting to empty when unset.
                    encyptmsg = CryptClass.encryptByPlainMasterKey(dataJsonObj.toString(),
                            commonAppPreference.getString("serverPubKey", ""),pairtype);
                    ClientPinPadSocketClass pps = new ClientPinPadSocketClass();
                    // The frame is "Command=" followed by the ciphertext and then "#ETX". Every
                    // outcome is only logged, so a failed send does not change what the user sees.
                    pps.processTxn(commonAppPreference.getString("pinPadIpAddress", ""), "Command=" + encyptmsg + "#ETX", context, new ClientPinPadSocketClass.onDataListener() {
                        @Override
                        public void onSuccess(String msg) {
                            Utils.logPrint('I', "Update password command sent");
                        }

                        @Override
                        public void onFailure(String msg) {
                            Utils.logPrint('I', "Update password command failed"+msg);

                        }

                        @Override
                        public void onDecline(String msg) {
                            Utils.logPrint('I', "Update password command failed"+msg);

                        }

                        @Override
                        public void onApprovalResp(String msg) {

                        }

                        @Override
                        public void onInterimResp(String msg) {

                        }


                    });
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
    }

    /**
     * insertToDB calls this from its worker thread, so the popup is posted to the main thread.
     */
    private void passwordUpdatedFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailurePopUp(context);
            }
        });
    }

    /**
     * Failure popup for when no device profile exists. The page stays open, and both the popup
     * lifetime callback and OK restart the idle timer.
     */
    public void showFailurePopUp(final Context context) {

        PopUpDialog alertDialog = new PopUpDialog((Activity) context);

        int homeColor_ColorPrimary = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

        alertDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), homeColor_ColorPrimary);
        alertDialog.setContent(getResources().getString(R.string.ResetPassword_unable), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        alertDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        alertDialog.setAlertBackgroundColor(homeColor_ColorPrimary);
        alertDialog.setHighLightNeutralBtn(true);
        alertDialog.setButtonPosition(1001);
        // When the popup's lifetime callback reports true, the timer is started again.
        alertDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, aBoolean -> {
            if (aBoolean) startScreenTimeOutThread();
        });
        alertDialog.setCancellable(false);
        alertDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }
        });
        alertDialog.showPopUpDialog();
    }


    /**
     * Success dialog that closes the page with result code 1. It closes either after 3000 ms or
     * when OK is pressed, whichever comes first.
     */
    private void showSucessDialog() {
        PopUpDialog popUpDialog = new PopUpDialog(ResetPasswordActivity.this);
        Integer color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.ResetPassword), getResources().getColor(R.color.white), color);
        popUpDialog.setContent(getResources().getString(R.string.ResetPassword_content), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(color);
        popUpDialog.setTimerIsShown(false);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setContentPosition(1001);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(3000L, aBoolean -> {
            if (aBoolean) closePage(1);
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                closePage(1);
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keycode::::RPA" + keyCode);
        // Hardware backspace works like the keypad delete, but only once a field has received
        // focus.
        if (keyCode == 67) {//backspace key
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (focusedEditText != null) {
                Editable edt = focusedEditText.getText();
                int length = edt != null ? edt.length() : 0;
                if (length > 0)
                    edt.delete(length - 1, length);
            }
        } else if (keyCode == 4) {//back key
            // Unlike the on-screen back arrow, which returns RESULT_CANCELED, the hardware back
            // key closes the page with result code 1.
            closePage(1);
        } else if (keyCode == 66) {//enter key
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            // Enter on the first field only advances focus when it holds exactly 6 characters.
            // From the second field, or before any focus change, enter submits the form.
            if (focusedEditText != null && focusedEditText == newPassEdt) {
                moveFocus(focusedEditText);
            } else
                validateData();
        }

        // The event is still passed to the superclass after it has been handled here.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void callBack(int uicount) {
        try {
            Utils.logPrint('I', "callback return  menu reset password" + uicount);
            WeakReference<Context> mContext = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || mContext == null || !(mContext.get() instanceof ResetPasswordActivity)
                        || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePage(1);
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

    }
}
