/*
 * Collects a new menu password twice through the on-screen KeyboardView and saves it once both
 * entries match. On entry the stored "mPassWord" preference is cleared. On save, a worker thread
 * hashes the entry with HashingGenerator and stores the result in that preference and in the Room
 * MyPreference row. It also writes an AES-encrypted TPN-to-hash backup file, then shows a success
 * dialog and, on a pin pad master, sends the entered text to the pin pad. The ScreenTimeOut idle
 * timer is restarted on every touch, key and focus change, and closes the page with result 30 when
 * it fires. Back navigation is blocked.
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
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.ServerSocketClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements ScreenTimeOutCallback {

    private LinearLayout backLinear;
    private AppCompatEditText
            newPassEdt,
            rePassEDt;
    private KeyboardView keyboardView;
    /**
     * Field that the hardware-key handler in onKeyUp reads; it stays null until a focus listener
     * sets it, because the initial requestFocus in onCreate runs before the listeners exist.
     */
    AppCompatEditText focusedEditText;
    private AppDatabase database = null;
    private DAO dao = null;
    private Context context;
    /**
     * Set to this activity in onCreate, so the ScreenTimeOut singleton calls timeOut() here when
     * the idle period elapses.
     */
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    /**
     * Written only by hashingKeyGenerator; holds 32 lowercase hex characters once that method
     * succeeds.
     */
    private String hashingKeyHex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        context = this;
        screenTimeOutCallback = this;
        backLinear = findViewById(R.id.arp_backLinear);
        newPassEdt = findViewById(R.id.arp_newPassEdt);
        rePassEDt = findViewById(R.id.arp_reenterPassEdt);

        keyboardView = findViewById(R.id.arp_keyBoard);
        // Focus is requested before setFocusEdit registers its listeners, so no focus callback
        // fires for this first field; setKeyboard(newPassEdt) below binds the keyboard to it
        // explicitly instead.
        newPassEdt.requestFocus();

        Utils.disableKeyBoard(newPassEdt);
        Utils.disableKeyBoard(rePassEDt);

        setFocusEdit();
        clickEvent();
        initRoomDB();

        setKeyboard(newPassEdt);
        // Empties the stored password preference as soon as the screen opens, so nothing remains
        // there until insertToDB saves a new hash.
        resetPasswordPreference();

        Utils.showToastMsgInThread(context,"To proceed with the application, please provide the required password");

    }

    @Override
    protected void onResume() {
        // The idle timer runs only while the activity is resumed; onPause stops it.
        startScreenTimeOutThread();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopScreenTimeOutThread();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable the back key to prevent user from exiting the app
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so the activity cannot be left before a
            // password is set; onBackPressed is also left empty.
            return true; // Consume the event
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resetPasswordPreference(){
        CommonAppPreference AppPref = new CommonAppPreference(context);
        AppPref.putString("mPassWord", "");
    }

    private void startScreenTimeOutThread(){
        Utils.logPrint('D',"Idle_Screen_Timer startScreenTimeOutThread: SetPasswordActivity ");
        ScreenTimeOut.getInstance().startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);
    }

    public void stopScreenTimeOutThread(){
        Utils.logPrint('D',"Idle_Screen_Timer stopScreenTimeOutThread: SetPasswordActivity ");
        ScreenTimeOut.getInstance().stopScreenTimeOutThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Utils.logPrint('E',"onTouchEvent");
        // Stopping and then starting again resets the idle countdown. Activity.onTouchEvent
        // receives only touches that no view consumed.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        return super.onTouchEvent(event);
    }

    /**
     * Each call replaces the keyboard's listener. The parameter shadows the field, so every
     * callback edits the field passed at bind time. For example, after the sixth digit in the
     * new-password field, moveFocus shifts focus to the re-enter field, and that field's focus
     * listener rebinds the keyboard to it.
     */
    private void setKeyboard(AppCompatEditText focusedEditText) {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String typingValue) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                focusedEditText.append(typingValue);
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
                Editable editText = focusedEditText.getText();
                int charCount = 0;
                // Guards a null Editable, and the length check below skips deletion on an empty
                // field, so delete(length-1, length) never gets a negative start.
                if (editText!=null) {
                    charCount = editText.length();
                }
                if (charCount>0) {
                    editText.delete(charCount-1, charCount);
                }
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                focusedEditText.setText("");
            }
        });
    }

    private void clickEvent() {
    }
    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    // focus handling
    private void setFocusEdit() {
        newPassEdt.setOnFocusChangeListener((view, b) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (b) {
                focusedEditText = newPassEdt;
                setKeyboard(newPassEdt);
            }
        });

        rePassEDt.setOnFocusChangeListener((view, b) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (b) {
                focusedEditText = rePassEDt;
                setKeyboard(rePassEDt);
            }
        });
    }

    private void moveFocus(AppCompatEditText editText) {
        // Focus advances only when the new-password text is exactly 6 characters long; the
        // re-enter field never moves focus.
        if (editText == newPassEdt
                && newPassEdt.getText().toString().length() == 6) {
            rePassEDt.requestFocus();
        }

    }

    private void validateData() {

        // An empty field shows a toast and keeps the typed text. A mismatch clears both fields
        // before the toast. Only equal, non-empty entries reach insertToDB.
        if (newPassEdt.getText().toString().isEmpty() || rePassEDt.getText().toString().isEmpty()) {
            Toast.makeText(SetPasswordActivity.this, getResources().getString(R.string.Enter_Password), Toast.LENGTH_SHORT).show();
        } else if (!newPassEdt.getText().toString().equals(rePassEDt.getText().toString())) {
            newPassEdt.setText("");
            rePassEDt.setText("");
            Toast.makeText(SetPasswordActivity.this, getResources().getString(R.string.Enter_Password_Not_Match), Toast.LENGTH_SHORT).show();
        } else {
            // The idle timer is stopped before saving so it cannot close the page mid-save.
            // showFailurePopUp restarts it on failure; on success closePage finishes the activity.
            stopScreenTimeOutThread();
            insertToDB();
        }
    }

    private void closePage(int responseCode) {
        Intent intent = new Intent();
        setResult(responseCode, intent);
        finish();
    }

    private void insertToDB() {
        try {
            // Room DAO queries run on this separate thread rather than the main thread. The catch
            // below covers only creating and starting the thread, not exceptions thrown while it
            // runs.
            new Thread(() -> {
                // With no device profile row, nothing is hashed or stored and only the failure
                // popup is shown.
                if (dao.getDeviceProfileCount() != 0) {
                    String password = newPassEdt.getText().toString();
                    HashingGenerator hashingGenerator = new HashingGenerator();
                    hashingGenerator.generateSHA256Hash(password, new HashingListener() {
                        @Override
                        public void onHashGenerated(String encryptedPass) {
                            CommonAppPreference AppPref = new CommonAppPreference(context);
                            // The hash string from the callback is what gets stored, both here and
                            // in MyPreference, never the typed text.
                            AppPref.putString("mPassWord", encryptedPass);
                            MyPreference myPreference = dao.getMyPreference();
                            if (myPreference != null) {
                                myPreference.setMenuPassword(encryptedPass);
                                myPreference.setMenuPasswordReset(true);
                                // The MyPreference row is updated, or inserted when none exists,
                                // only when device details rows exist.
                                // Constants.isdefaultMenuPassword is cleared only in that case,
                                // although the preference string above is written either way.
                                if(dao.getDeviceDetailsRowCount() > 0) {
                                    dao.updateMyPreference(myPreference);
                                    Constants.isdefaultMenuPassword = false;
                                }
                            } else {
                                myPreference = new MyPreference();
                                myPreference.setMenuPassword(encryptedPass);
                                myPreference.setMenuPasswordReset(true);
                                if(dao.getDeviceDetailsRowCount() > 0) {
                                    dao.insertMyPreference(myPreference);
                                    Constants.isdefaultMenuPassword = false;
                                }
                            }
                            // The backup is keyed by the TPN of the device profile row that the
                            // count check above found to exist.
                            String deviceTpn = dao.getDeviceProfile().getTPN();
                            storeTpnPasswordBackUp(encryptedPass, deviceTpn);

                            // Dialogs must be created on the main thread, so the success path is
                            // posted there.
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
                } else {
                    // Called on the worker thread; passwordUpdatedFailed posts the popup to the
                    // main thread itself.
                    passwordUpdatedFailed();
                }

            }).start();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Derives a 128-bit key from the new-password text: SHA-256 over its UTF-8 bytes, keeping the
     * first 16 of the 32 digest bytes. Each kept byte is formatted with %02x, so a byte of -1
     * becomes "ff" and the 16 bytes give a 32-character hex string. On NoSuchAlgorithmException,
     * hashingKeyHex keeps its previous value.
     */
    public void hashingKeyGenerator() {
        byte[] keyBytes = null;
        String password = newPassEdt.getText().toString();
        try {
            // Create a SHA-256 fingerprint
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] fingerprint = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            // Take only the first 16 bytes (128 bits) for the AES key
            keyBytes = new byte[16]; // AES 128 uses a 16-byte key
            System.arraycopy(fingerprint, 0, keyBytes, 0, keyBytes.length);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                hexString.append(String.format("%02x", keyBytes[i]));
            }
            String appendedHexString = hexString.toString();
            hashingKeyHex = appendedHexString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-entry JSON object mapping the TPN to the password hash, encrypts its text with
     * AESHelper under a key from generateKey(), and writes the result to "MenuBackUp.txt" through
     * InternalStorageManager. A TPN rejected by Utils.checkStringValue writes nothing, and any
     * failure is only logged.
     */
    private void storeTpnPasswordBackUp(String newPassword, String tpn) {
        try {
                JSONObject jsonObject = new JSONObject();
                if (Utils.checkStringValue(tpn)) {
                    jsonObject.put(tpn, newPassword);

                    String tpnJsonStr = jsonObject.toString();

                    AESHelper aesHelper = new AESHelper();
                    String tpnEncryptStr = aesHelper.encryptMsg(tpnJsonStr, aesHelper.generateKey());

                    InternalStorageManager.getInstance().createMenuDirectory(context,
                            "MenuBackUp.txt", tpnEncryptStr);
                }
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }  catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Runs on the main thread. The success dialog is shown first, so the pin pad request below is
     * sent while the dialog is already visible.
     */
    private void passwordUpdatedSuccess() {
        showSucessDialog();
        if (Utils.isPinPadMaster(Utils.getModel(), context)) {
            if (getPinPadEnabled()) {
                try {
                    JSONObject pinPadJson = new JSONObject();
                    JSONObject reqJson = new JSONObject();
                    reqJson.put("PwdReset", "true");
                    // PwdData carries the text typed in the new-password field, not the hash that
                    // was stored.
                    reqJson.put("PwdData", newPassEdt.getText().toString());
                    pinPadJson.put("request", reqJson);

                    CommonAppPreference AppPref = new CommonAppPreference(context);
                    String pairingType = AppPref.getString("pairingType", "");
                    String pubKey = AppPref.getString("serverPubKey", "");
                    // pairingType and serverPubKey default to empty strings when absent from
                    // preferences; CryptClass receives them unchanged.
                    String encryptedPinPadReq = CryptClass.encryptByPlainMasterKey(pinPadJson.toString(), pubKey, pairingType);

                    ServerSocketClass socketClass = new ServerSocketClass(new ServerSocketClass.onTxnListener() {
                        @Override
                        public void onSuccess(String message) {

                        }

                        @Override
                        public void onFailure(String errorMessage) {

                        }
                    });
                    // The request is sent through ServerSocketClass with the "Command=" prefix;
                    // the listener does nothing with either outcome.
                    socketClass.processTxn(context, encryptedPinPadReq, "Command=");
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            }
        }
    }

    private void passwordUpdatedFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailurePopUp(context);
            }
        });
    }

    /**
     * The cast to Activity requires an activity context; the only caller passes this activity.
     */
    public void showFailurePopUp(Context context) {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int getPrimaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info),
                context.getResources().getColor(R.color.white), getPrimaryColor);
        popUpDialog.setContent(getResources().getString(R.string.ResetPassword_unable),
                context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(getPrimaryColor);

        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        // validateData stopped the idle timer before saving. It is restarted here when the popup's
        // lifetime, equal to ScreenTimeOut.SCREEN_TIME_OUT, expires, or below when OK is pressed.
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, isExpired -> {
            if (isExpired) {
                startScreenTimeOutThread();
            }
        });
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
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
        popUpDialog.showPopUpDialog();
    }

    private void showSucessDialog() {

        PopUpDialog popUpDialog = new PopUpDialog(SetPasswordActivity.this);
        Integer getPrimaryColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(getResources().getString(R.string.set_password),
                getResources().getColor(R.color.white), getPrimaryColor);
        popUpDialog.setContent(getResources().getString(R.string.SetPassword_content),
                getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.ok),
                getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(getPrimaryColor);

        popUpDialog.setTimerIsShown(false);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setContentPosition(1001);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        // The dialog cannot be cancelled. It finishes the page with result 30 either after 3000 ms
        // or when OK is pressed, whichever comes first.
        popUpDialog.setAlertLifeTime(3000L, isExpired -> {
            if (isExpired) {
                closePage(30);
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                closePage(30);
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // focusedEditText is null until a field gains focus after onCreate, so a DEL key
                // before that does nothing.
                if(focusedEditText!=null) {
                    Editable editText = focusedEditText.getText();
                    int charCount = 0;
                    if (editText != null) {
                        charCount = editText.length();
                    }
                    if (charCount > 0) {
                        editText.delete(charCount-1, charCount);
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                //do nothing
                break;
            case KeyEvent.KEYCODE_ENTER:
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // ENTER on the new-password field only tries to advance focus, which needs 6
                // characters. On the re-enter field, or while focusedEditText is still null, it
                // validates and saves.
                if(focusedEditText!=null && focusedEditText == newPassEdt) {
                    moveFocus(focusedEditText);
                }else {
                    validateData();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void timeOut() {
        // An idle timeout finishes with result 30, the same code as a successful save.
        closePage(30);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
