/*
 * Runs a six-cell PIN screen that must be passed before the app opens a protected menu action.
 * Digits come from the in-screen KeyboardView or from hardware keys. maskSetUp stores each digit
 * in p1..p6, masks the cell and moves focus on, and filling the sixth cell calls validateData.
 * onCreate starts two background loads: the device profile (its TPN fills the header) and the
 * stored preference holding the menu password hash. On a match, intentsToNext dispatches on the
 * "Tittle" extra to open a screen or finish with a result code. An idle-timeout worker reports
 * through callBack, which closes the page with result 1.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIReprintReceiptActivity;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.UIVoidScreen;
import com.bellera.app.top.uilayer.batchprofile.UIBatchDataActivity;
import com.bellera.app.top.uilayer.cash.CashActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.prefix_edittext.AsteriskPasswordTransformationMethod;
import com.bellera.app.top.uilayer.dialogs.PasswordActivity;
import com.bellera.app.top.uilayer.pre_sale_ticket.UIPreSaleTicketScreen;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.reports.UIReportActivity;
import com.bellera.app.top.uilayer.tip_adjust.UITipAdjustScreen;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuPasswordActivity extends BaseActivity implements MyCallback {
    AppCompatTextView textViewTpn,title,btnOk,btnCancel;
    private String dialogueTitle;
    AppCompatImageView closeImage;
    AppCompatEditText editTextPassword1,editTextPassword2,editTextPassword3,editTextPassword4,editTextPassword5,editTextPassword6;
    private String existingPassword;
    private String txtPassword = "";
    /**
     * Written only by hashingKeyGenerator and read right after it in validateData; if SHA-256 is
     * unavailable it keeps its previous value, which starts as null.
     */
    private String hashingKeyHex; private AppDatabase database = null;
    private DAO dao = null;
    /**
     * p1..p6 hold one character per cell, set by maskSetUp and blanked by removeMAskup; intent
     * carries the "Intent" extra used only by navigateBreakUp, and tittle carries the "Tittle"
     * extra that picks the branch in intentsToNext.
     */
    private String p1,p2,p3,p4,p5,p6,intent,tittle;
    /**
     * 1 means not passed, 200 is set on a match and 100 is set by navigateBreakUp for a "Tax"
     * request; only navigateBreakUp returns this value as the result code.
     */
    private int statusCode = 1;
    private LinearLayout layoutBottomSheet;
    /**
     * The worker runs on its own single-thread executor; stopScreenTimeOutThread clears its
     * running flag and onDestroy shuts the executor down.
     */
    MyThread screenTimeOutThread;
    Executor screenTimeOutExecutor;
    LinearLayout linearLayout,noteLayout;
    private KeyboardView keyboardView;
    private final String currentEditText = null;
    private MyPreference myPreference = null;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private Context context;
    /**
     * Passed to the MyThread constructor; nothing in this class changes it from 0.
     */
    int uicount = 0;
    /**
     * Set in onResume and cleared in onPause; callBack reads it to decide whether a timeout may
     * close the page.
     */
    private boolean isActivtyForeGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_entry);
        Utils.logPrint('I',"menu Password");
        // Order matters: initViews assigns the views that the background callbacks write to, and
        // initRoomDB sets dao before getTpnData and getPasswordData read it. Both loads finish
        // asynchronously, so a password entered before they complete sees myPreference still null
        // and an unfilled TPN header.
        initViews();
        initRoomDB();
        getTpnData();
        getPasswordData();
        clickListner();
        startScreenTimeOutThread();
    }

    private void initViews() {
        context = this;
        textViewTpn = findViewById(R.id.pass_contentTxt);
        title = findViewById(R.id.pass_titleTxt);
        closeImage = findViewById(R.id.ape_closeImage);
        editTextPassword1 = findViewById(R.id.pass_password_1);
        editTextPassword2 = findViewById(R.id.pass_password_2);
        editTextPassword3 = findViewById(R.id.pass_password_3);
        editTextPassword4 = findViewById(R.id.pass_password_4);
        editTextPassword5 = findViewById(R.id.pass_password_5);
        editTextPassword6 = findViewById(R.id.pass_password_6);

        layoutBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        linearLayout = findViewById(R.id.linearLayoutBackground);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        noteLayout = findViewById(R.id.layoutNoteContainer);

        Utils.disableKeyBoard(editTextPassword1);
        Utils.disableKeyBoard(editTextPassword2);
        Utils.disableKeyBoard(editTextPassword3);
        Utils.disableKeyBoard(editTextPassword4);
        Utils.disableKeyBoard(editTextPassword5);
        Utils.disableKeyBoard(editTextPassword6);
        // Entry starts at the first cell: addKeyBoard focuses it and binds the keyboard listener
        // to it.
        addKeyBoard(editTextPassword1);

        // getExtras() returns null when the launcher passed no extras, and these calls would then
        // throw, so callers must always supply extras; a null "Tittle" would also make the switch
        // in intentsToNext throw.
        tittle = getIntent().getExtras().getString("Tittle");
        intent = getIntent().getExtras().getString("Intent");
        dialogueTitle = getIntent().getExtras().getString("Dialogue_Tittle");
        // The heading uses "Dialogue_Tittle" when Utils.checkStringValue accepts it, and otherwise
        // the default ENTER_PASSWORD string.
        if (Utils.checkStringValue(dialogueTitle))
            title.setText(dialogueTitle);
        else
            title.setText(getResources().getString(R.string.ENTER_PASSWORD));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround = true;
        Utils.logPrint('I',"Idle_Screen_Timer onResume: MenuPasswordActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown() only stops the executor from taking new tasks and does not interrupt the
        // running one; the worker's own stop comes from setRunning(false).
        if (screenTimeOutExecutor instanceof ExecutorService) {
            ((ExecutorService) screenTimeOutExecutor).shutdown();
        }
    }

    private void startScreenTimeOutThread(){

        // The activity is passed as both context and MyCallback, so the worker's timeout arrives
        // in callBack below.
        screenTimeOutThread = new MyThread(this,this, uicount);
        screenTimeOutExecutor = Executors.newSingleThreadExecutor();
        screenTimeOutThread.setRunning(true);
        screenTimeOutExecutor.execute(screenTimeOutThread);
        Utils.logPrint('I',"Idle_Screen_Timer startScreenTimeOutThread: MenuPasswordActivity ");
    }

    /**
     * Called before every navigation and inside closePage, so the idle timer is told to stop
     * before this page hands off or finishes.
     */
    public void stopScreenTimeOutThread(){
        if(screenTimeOutThread != null) {
            screenTimeOutThread.setRunning(false);
        }
        Utils.logPrint('I',"Idle_Screen_Timer stopScreenTimeOutThread: MenuPasswordActivity ");
    }

    private void initRoomDB() {
        database = AppDatabase.getDatabase(MenuPasswordActivity.this);
        dao = database.dao();
    }

    /**
     * Loads the device profile off the main thread and shows "TPN : " plus its TPN, or hides the
     * header when there is no profile. validateData strips this same prefix, so both strings must
     * stay identical.
     */
    private void getTpnData() {
        new BackgroundDBTask(MenuPasswordActivity.this) {
            @Override
            public Object doInBackground() {
                return dao.getDeviceProfile();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    DeviceProfile deviceProfile = (DeviceProfile) result;
                    textViewTpn.setVisibility(View.VISIBLE);
                    textViewTpn.setText("TPN : "+deviceProfile.getTPN());
                }
                else{
                    textViewTpn.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
    /**
     * A null result leaves myPreference null, which sends validateData to the TPN fallback instead
     * of the hash comparison.
     */
    private void getPasswordData() {
        new BackgroundDBTask(MenuPasswordActivity.this) {
            @Override
            public Object doInBackground() {
                return dao.getMyPreference();
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    myPreference = (MyPreference) result;
                }
            }
        }.execute();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I',"keyCode:::" + keyCode );
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            validateData();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // removeMAskup moves this.focusedEditText back one cell first, so the setText("") that
            // follows empties the previous cell. For example, with focus on the empty third cell,
            // DEL blanks p3, refocuses cell 2 and clears its text.
            removeMAskup(focusedEditText);
            focusedEditText.setText("");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage(5);
        } else if (keyCode != KeyEvent.KEYCODE_POUND && keyCode != KeyEvent.KEYCODE_PERIOD && keyCode != KeyEvent.KEYCODE_MENU) {
            maskSetUp(focusedEditText);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each call replaces the keyboard listener, and the new one is bound to the single cell passed
     * in, which shadows the focusedEditText field.
     */
    private void setKeyboard(AppCompatEditText focusedEditText){
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String text) {
                // Both branches leave the cell holding only the newly typed text; the non-empty
                // branch clears an older character first. maskSetUp then records it and advances.
                if(focusedEditText.getText().toString().isEmpty()){
                    focusedEditText.append(text);
                    maskSetUp(focusedEditText);
                }
                else {
                    focusedEditText.setText("");
                    focusedEditText.append(text);
                    maskSetUp(focusedEditText);
                }
            }

            @Override
            public void onDone() {
                validateData();
            }

            @Override
            public void onDeleteText() {
                // Unlike the hardware DEL path, this clears the captured cell itself after
                // removeMAskup has moved focus back. Deleting on cell 3 blanks p3, focuses cell 2
                // and empties cell 3.
                removeMAskup(focusedEditText);
                focusedEditText.setText("");
            }

            @Override
            public void onClearAll() {
                removeMAskup(focusedEditText);
                focusedEditText.setText("");
            }
        });

    }
    /**
     * The cell currently receiving input; onKeyUp reads this field, while the keyboard listener
     * uses the cell captured when it was bound.
     */
    private AppCompatEditText focusedEditText;
    /**
     * Focuses the cell, rebinds the keyboard listener to it, then records it as current; every
     * focus change goes through here.
     */
    private void addKeyBoard(AppCompatEditText focusedEditText){
        focusedEditText.requestFocus();
        setKeyboard(focusedEditText);
        this.focusedEditText = focusedEditText;
    }

    /**
     * Copies the focused cell's text into its slot, masks the cell with asterisks and advances
     * focus one cell; on the sixth cell it validates instead. Typing 1 through 6 gives p1 = "1"
     * ... p6 = "6" and then one validateData call.
     */
    private void maskSetUp(AppCompatEditText focusedEditText){

        if (focusedEditText==editTextPassword1){
            p1 = editTextPassword1.getText().toString();
            focusedEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            addKeyBoard(editTextPassword2);
        }
        else if (focusedEditText==editTextPassword2){
            p2 = editTextPassword2.getText().toString();
            focusedEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            addKeyBoard(editTextPassword3);
        }
        else if (focusedEditText==editTextPassword3){
            p3 = editTextPassword3.getText().toString();
            focusedEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            addKeyBoard(editTextPassword4);
        }
        else if (focusedEditText==editTextPassword4){
            p4 = editTextPassword4.getText().toString();
            focusedEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            addKeyBoard(editTextPassword5);
        }
        else if (focusedEditText==editTextPassword5){
            p5 = editTextPassword5.getText().toString();
            focusedEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            addKeyBoard(editTextPassword6);
        }
        else if (focusedEditText==editTextPassword6) {
            p6 = editTextPassword6.getText().toString();
            focusedEditText.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            validateData();
        }
    }

    /**
     * Blanks the focused cell's slot and moves focus back one cell; on the first cell it only
     * blanks p1, because there is no earlier cell.
     */
    private void removeMAskup(AppCompatEditText focusedEditText){
        if (focusedEditText==editTextPassword1){
            p1 = "";
        }
        else if (focusedEditText==editTextPassword2){
            p2 = "";
           addKeyBoard(editTextPassword1);
        }
        else if (focusedEditText==editTextPassword3){
            p3 = "";
            addKeyBoard(editTextPassword2);
        }
        else if (focusedEditText==editTextPassword4){
            p4 = "";
            addKeyBoard(editTextPassword3);
        }
        else if (focusedEditText==editTextPassword5){
            p5 = "";
            addKeyBoard(editTextPassword4);
        }
        else if (focusedEditText==editTextPassword6){
            p6 = "";
            addKeyBoard(editTextPassword5);
        }
    }

    private void validateData() {
        // Emptiness is checked on the cells' text, not on p1..p6, so any blank cell fails with a
        // toast and no hash is computed.
        if (editTextPassword1.getText().toString().isEmpty() || editTextPassword2.getText().toString().isEmpty() || editTextPassword3.getText().toString().isEmpty() || editTextPassword4.getText().toString().isEmpty() || editTextPassword5.getText().toString().isEmpty() || editTextPassword6.getText().toString().isEmpty()) {
            statusCode = 1;
            Toast.makeText(MenuPasswordActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
            txtPassword = "";
        } else {
            // The password is the six slots joined in cell order, e.g. "1","2","3","4","5","6"
            // gives "123456".
            txtPassword = p1 + p2 + p3 + p4 +p5+ p6;
            // Must run before the comparison below, because it writes hashingKeyHex from
            // txtPassword.
            hashingKeyGenerator();
            if(myPreference!=null){
                // The stored menu password must be non-null and kept in the same lowercase hex
                // form, or it will never match; a match records 200 and dispatches.
                if (myPreference.getMenuPassword().equals(hashingKeyHex)) {
                    statusCode = 200;
                    intentsToNext(this);
                } else {
                    // On a mismatch all six cells are emptied and focus returns to the first; the
                    // slots are overwritten as the cells are typed again.
                    statusCode = 1;
                    Toast.makeText(MenuPasswordActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
                    txtPassword = "";
                    editTextPassword1.setText("");
                    editTextPassword2.setText("");
                    editTextPassword3.setText("");
                    editTextPassword4.setText("");
                    editTextPassword5.setText("");
                    editTextPassword6.setText("");
                    addKeyBoard(editTextPassword1);
                }
            }
            else {
                // No stored preference: compare against the last six characters of the TPN
                try {
                    // Example: header "TPN : 1234567890" becomes "1234567890", then its last six
                    // characters "567890" are compared case-insensitively with the entry.
                    String tpntxtonly = textViewTpn.getText().toString();
                    tpntxtonly = tpntxtonly.replace("TPN : ","").trim();
                    Utils.logPrint('I',"Null pref:::");
                    Utils.logPrint('I',"TPN pref:::"+tpntxtonly );
                    // A TPN shorter than six characters, or an empty header, makes substring
                    // throw; the catch below then takes the same reset path as a wrong password.
                    tpntxtonly = tpntxtonly.substring(tpntxtonly.length() - 6);
                    Utils.logPrint('I',"TPN 4 pref :::"+tpntxtonly );
                    if (tpntxtonly.equalsIgnoreCase(txtPassword)) {
                        statusCode = 200;
                        intentsToNext(this);
                    } else {
                        statusCode = 1;
                        Toast.makeText(MenuPasswordActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
                        txtPassword = "";
                        editTextPassword1.setText("");
                        editTextPassword2.setText("");
                        editTextPassword3.setText("");
                        editTextPassword4.setText("");
                        editTextPassword5.setText("");
                        editTextPassword6.setText("");
                        addKeyBoard(editTextPassword1);
                    }
                }
                catch (Exception e){
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    statusCode = 1;
                    Toast.makeText(MenuPasswordActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
                    txtPassword = "";
                    editTextPassword1.setText("");
                    editTextPassword2.setText("");
                    editTextPassword3.setText("");
                    editTextPassword4.setText("");
                    editTextPassword5.setText("");
                    editTextPassword6.setText("");
                    addKeyBoard(editTextPassword1);
                }
            }
        }
    }

    // Hex string of the first 16 bytes of the SHA-256 digest of the entered password
    public void hashingKeyGenerator() {

        // Any six-character entry gives a 32-byte digest, of which 16 bytes are kept. "%02x"
        // writes each byte, including negative ones, as exactly two lowercase hex digits, so the
        // result is always 32 characters long.
        String password = txtPassword;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] truncatedHash = new byte[16];
            System.arraycopy(hash, 0, truncatedHash, 0, 16);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < truncatedHash.length; i++) {
                hexString.append(String.format("%02x", truncatedHash[i]));
            }
            hashingKeyHex = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each destination branch stops the idle timer and opens its screen, and most then finish this
     * page. PRE-AUTH, TICKET, GIFT, REFUND and SPIN_BYPASS instead finish with result codes 12,
     * 13, 11, 6 and 14 for the caller to act on. A label not listed does nothing, leaving the page
     * open.
     */
    private void intentsToNext(Context context) {
        Utils.logPrint('I', "tittle:::" + tittle);
        switch (tittle) {
            case "SETTING":
                stopScreenTimeOutThread();
                startActivityForResult(new Intent(context, UISettingsScreen.class),2);
                finish();
                break;
            case "BATCH":
                stopScreenTimeOutThread();
                Intent intentBatch = new Intent(context, UIBatchDataActivity.class);
                // The batch data is forwarded under a different key: "intentBatchData" in,
                // "intentBatch" out.
                if(getIntent().hasExtra("intentBatchData")) {
                    intentBatch.putExtra("intentBatch",getIntent().getExtras().getSerializable("intentBatchData"));
                }
                startActivityForResult(intentBatch,2);
                finish();
                break;
            case "REPORT":
                stopScreenTimeOutThread();
                startActivity(new Intent(context, UIReportActivity.class));
                finish();
                break;
            case "UPGRADE APP":
                stopScreenTimeOutThread();
                startActivityForResult(new Intent(context, UIUpdateAppScreen.class),2);
                finish();
                break;
            case "REPRINT":
                stopScreenTimeOutThread();
                startActivityForResult(new Intent(context, UIReprintReceiptActivity.class),2);
                finish();
                break;
            case "BREAKUP":
                stopScreenTimeOutThread();
                navigateBreakUp();
                break;
            case "VOID":
                stopScreenTimeOutThread();
                startActivityForResult(new Intent(context, UIVoidScreen.class),24);
                finish();
                break;
            case "intentPreSaleList":
                stopScreenTimeOutThread();
                Intent intentPreSale = new Intent(context, UITxnStatusActivity.class);
                // Same renaming pattern: "intentPreSaleData" is passed on as "intentPreSaleList".
                if(getIntent().hasExtra("intentPreSaleData")) {
                    intentPreSale.putExtra("intentPreSaleList",getIntent().getExtras().getSerializable("intentPreSaleData"));
                }
                startActivityForResult(intentPreSale,2);
                finish();
                break;
            case "PRE-SALE":
                stopScreenTimeOutThread();
                startActivityForResult(new Intent(context, UIPreSaleTicketScreen.class),2);
                finish();
                break;
            case "PRE-AUTH":
                closePage(12);
                break;
            case "TICKET":
                closePage(13);
                break;
            case "CASH":
                stopScreenTimeOutThread();
                Intent intent = new Intent(context, CashActivity.class);
                // The cash screen is opened with an empty amount.
                intent.putExtra("cashAmount","");
                startActivityForResult(intent,2);
                finish();
                break;
            case "TIP ADJUST":
                stopScreenTimeOutThread();
                // The idle timer has already been stopped here; without a network the page shows a
                // toast and stays open.
                if(Utils.isNetWorkConnected()) {
                    Intent tipAdjust = null;
                    boolean isFromBatchPage = false;
                    tipAdjust = new Intent(context, UITipAdjustScreen.class);
                    if(getIntent().hasExtra("intentAdjustTip")) {
                        tipAdjust.putExtra("intentAdjustTip",getIntent().getExtras().getSerializable("intentAdjustTip"));
                        if(getIntent().hasExtra("intentTipTagLabel"))
                            tipAdjust.putExtra("intentTipTagLabel",getIntent().getExtras().getString("intentTipTagLabel"));

                        if(getIntent().hasExtra("isFromBatchPage"))
                            isFromBatchPage = getIntent().getExtras().getBoolean("isFromBatchPage");
                    }
                    // When launched from the batch page, the page stays open with request code 10,
                    // and the returning result reaches onActivityResult, which closes with 1.
                    // Otherwise it uses code 2 and finishes at once.
                    startActivityForResult(tipAdjust,isFromBatchPage ? 10 : 2);
                    if (!isFromBatchPage)
                        finish();
                }else{
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
            case "GIFT":
                closePage(11);
                break;
            case "REFUND":
                closePage(6);
                break;
            case "SPIN_BYPASS":
                closePage(14);
                break;
        }
    }
    /**
     * Returns statusCode, which is 200 after a match, or 100 when the "Intent" extra equals "Tax"
     * ignoring case. For example, "tax" returns 100 and "Tip" returns 200.
     */
    private void navigateBreakUp() {
        if(Utils.checkStringValue(intent) && intent.equalsIgnoreCase("Tax")){
            statusCode = 100;
        }
        Intent intent = new Intent();
        setResult(statusCode, intent);
        finish();
    }
    /**
     * The close icon finishes with result 5. A long press on the title stops the timer and opens
     * PasswordActivity in "Reset" mode with request 16, marking the system PIN dialog as open;
     * returning false reports the long click as not consumed.
     */
    private void clickListner() {
        closeImage.setOnClickListener(v -> closePage(5));
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                stopScreenTimeOutThread();
                Intent intent = new Intent(MenuPasswordActivity.this, PasswordActivity.class);
                intent.putExtra("navigation","Reset");
                startActivityForResult(intent,16);
                Constants.isSystemPINDialogOpen = true;
                return false;
            }
        });
    }
    /**
     * Every exit except navigateBreakUp and the destination launches goes through here, so the
     * timer is stopped before the result is set and the page finishes.
     */
    private void closePage(int status){
        stopScreenTimeOutThread();
        setResult(status,new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            closePage(1);
        }
        else if(requestCode==16) {
            Constants.isSystemPINDialogOpen = false;
            Constants.isCardRemoved = false;
            if(resultCode == 25){
                startActivityForResult(new Intent(MenuPasswordActivity.this, ResetPasswordActivity.class),14);
            }
            else {
                closePage(1);
            }
        }
        else {
            closePage(1);
        }
    }

    @Override
    public void callBack(int i) {
        try {
            Utils.logPrint('I', "callback return  menu password" + i);
            WeakReference<Context> context = getmContext();
            if (!isActivtyForeGround) {
                if (this.context == null || context == null || !(context.get() instanceof MenuPasswordActivity) || !Utils.isSleepState(this.context)) {
                    return;
                }
            }
            closePage(1);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
