/*
 * Screen for editing three host URL and port pairs, typed through in-layout keyboard sheets, with
 * the values saved to the local Room database together with resolved IP addresses. onCreate wires
 * the views, loads any stored HostConfig into the fields and registers focus listeners. Each
 * focused field binds the visible keyboard's listener to itself. Done or Enter moves focus through
 * the six fields in a fixed order, and the last step calls validateData, which saves and shows a
 * dialog that closes the page. Nearly every user action stops and restarts a MyThread idle timer
 * whose callBack can also close the page.
 */
package com.bellera.app.top.uilayer.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements MyCallback so that callBack is available; this instance is passed to each MyThread it
 * starts.
 */
public class HostSetUpActivity extends BaseActivity implements MyCallback {

    /**
     * Set to this activity in onCreate; used for the theme color lookup and for the checks in
     * callBack.
     */
    private Context context;
    private TextInputEditText editTextTxnUrl, editTextTxnPort, editTextStreamUrl, editTextStreamPort,
            editTextPortalUrl, editTextPortalPort;
    /**
     * The field that last gained focus, recorded by the focus listeners; setFocus compares against
     * it to pick the next field, and it is null until the first focus change.
     */
    private AppCompatEditText focusedEditText;
    private LinearLayout backLinear, nextLinear,linearLayoutEmailSheet;
    /**
     * database and dao are filled by initRoomDB, which onCreate runs before getHostData because
     * doInBackground reads dao.
     */
    private AppDatabase database = null;
    private DAO dao = null;
    private NestedScrollView scrollView;
    private KeyboardView keyboardView;
    private KeyboardViewEmail keyboardViewEmail;
    private LinearLayout layoutBottomSheet;
    private CoordinatorLayout coordinatorLayout;
    private BottomSheetBehavior emailBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private AppCompatImageView imageViewTxnUrl, imageViewTxnPort, imageViewStreamUrl, imageViewStreamPort,
            imageViewPortalUrl, imageViewPortalPort,nextIcon;
    /**
     * Starts false and is set true by any keystroke on either keyboard; nothing in this class
     * resets it. Values loaded by setData do not set it, so saving needs at least one typed key.
     */
    private Boolean nextEnable = false;
    /**
     * True between onResume and onPause; callBack uses it to decide whether to close the page.
     */
    private boolean isActivtyForeGround;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_hostsetup);
        context = this;

        editTextTxnUrl = findViewById(R.id.uhs_txn_url);
        editTextTxnPort = findViewById(R.id.uhs_txn_port);
        editTextStreamUrl = findViewById(R.id.uhs_stream_url);
        editTextStreamPort = findViewById(R.id.uhs_stream_port);
        editTextPortalUrl = findViewById(R.id.uhs_portal_url);
        editTextPortalPort = findViewById(R.id.uhs_portal_port);
        backLinear = findViewById(R.id.uhs_backLinear);
        nextLinear = findViewById(R.id.uhs_nextLinear);
        nextIcon = findViewById(R.id.uhs_next_icon);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        keyboardViewEmail = findViewById(R.id.ak_keyBoardView);
        layoutBottomSheet = findViewById(R.id.vk_bottomSheetLinear);
        linearLayoutEmailSheet = findViewById(R.id.ak_alpha_keyboardView);
        scrollView = findViewById(R.id.scrollView);
        imageViewTxnUrl = findViewById(R.id.uhs_txn_url_filterCloseIcon);
        imageViewTxnPort = findViewById(R.id.uhs_txn_port_filterCloseIcon);
        imageViewStreamUrl = findViewById(R.id.uhs_stream_url_filterCloseIcon);
        imageViewStreamPort = findViewById(R.id.uhs_stream_port_filterCloseIcon);
        imageViewPortalUrl = findViewById(R.id.uhs_portal_url_filterCloseIcon);
        imageViewPortalPort = findViewById(R.id.uhs_portal_port_filterCloseIcon);

        Utils.disableKeyBoard(editTextTxnUrl);
        Utils.disableKeyBoard(editTextTxnPort);
        Utils.disableKeyBoard(editTextStreamUrl);
        Utils.disableKeyBoard(editTextStreamPort);
        Utils.disableKeyBoard(editTextPortalUrl);
        Utils.disableKeyBoard(editTextPortalPort);

        initRoomDB();
        clickEvent();
        getHostData();
        // Listeners are registered before requestFocus below, so the first focus on the
        // transaction URL field records focusedEditText and opens the email keyboard.
        setFocusedListner();
        // Starts with the next icon dimmed, matching nextEnable being false.
        enableNext(false);
        clearEdtText();
        editTextTxnUrl.requestFocus();
        // Starts the first idle timer; later interactions replace it through stop and start pairs.
        startScreenTimeOutThread();
    }


    @Override
    protected void onResume() {
        Utils.logPrint('E', "1");
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The last idle timer started is released with the page.
        stopScreenTimeOutThread();
        super.onDestroy();
    }

    /****  -----------------start screen timeout thread---------------  ****/
    MyThread th;
    Executor ex;
    /**
     * Never changed in this class, so every MyThread receives 0.
     */
    int uicount = 0;

    /**
     * Builds a fresh MyThread and a fresh single-thread executor on every call. Callers run
     * stopScreenTimeOutThread first, because once th and ex are overwritten the earlier thread and
     * executor are no longer reachable from here.
     */
    private void startScreenTimeOutThread() {
            th = new MyThread(this, this, uicount);
            ex = Executors.newSingleThreadExecutor();
            th.setRunning(true);
            ex.execute(th);
        Utils.logPrint('I', "Idle_Screen_Timer startScreenTimeOutThread: HostSetUpActivity ");
    }

    /**
     * Clears the running flag of the most recent MyThread and shuts down its executor.
     */
    public void stopScreenTimeOutThread() {
        // th is null only before the first start.
        if (th != null) {
            th.setRunning(false);
            // shutdown() does not interrupt a task that is already running, so the stop depends on
            // th reacting to setRunning(false). The cast always succeeds for executors made by
            // startScreenTimeOutThread, since newSingleThreadExecutor returns an ExecutorService.
            if (ex instanceof ExecutorService) ((ExecutorService) ex).shutdown();
        }
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread: HostSetUpActivity ");
    }

    /**
     * Each close icon empties only its own field. The focus listeners show an icon only while its
     * field has focus.
     */
    private void clearEdtText() {
        imageViewTxnUrl.setOnClickListener(v -> editTextTxnUrl.setText(""));
        imageViewTxnPort.setOnClickListener(v -> editTextTxnPort.setText(""));
        imageViewStreamUrl.setOnClickListener(v -> editTextStreamUrl.setText(""));
        imageViewStreamPort.setOnClickListener(v -> editTextStreamPort.setText(""));
        imageViewPortalUrl.setOnClickListener(v -> editTextPortalUrl.setText(""));
        imageViewPortalPort.setOnClickListener(v -> editTextPortalPort.setText(""));
    }

    /**
     * Changes only the icon's alpha, 1.0 versus 0.5. The click itself stays active, and
     * validateData checks nextEnable on its own.
     */
    private void enableNext(boolean nextEnable) {
        float alpha = nextEnable ? 1.0f : 0.5f;
        nextIcon.setAlpha(alpha);
    }

    /**
     * URL fields get the KeyboardViewEmail sheet and port fields get the KeyboardView sheet. On
     * gaining focus a field becomes focusedEditText, shows its clear icon and binds the keyboard
     * listener to itself; on losing focus it hides the icon.
     */
    private void setFocusedListner() {
        editTextTxnUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedEditText = editTextTxnUrl;
                    imageViewTxnUrl.setVisibility(View.VISIBLE);
                    setEmailKeyBoard(editTextTxnUrl);
                } else {
                    imageViewTxnUrl.setVisibility(View.GONE);
                }
            }
        });
        editTextTxnPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so moving between two of these fields
                // restarts the timer twice.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (hasFocus) {
                    focusedEditText = editTextTxnPort;
                    imageViewTxnPort.setVisibility(View.VISIBLE);
                    setKeyboard(editTextTxnPort);
                } else {
                    imageViewTxnPort.setVisibility(View.GONE);
                }
            }
        });
        editTextStreamUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (hasFocus) {
                    focusedEditText = editTextStreamUrl;
                    imageViewStreamUrl.setVisibility(View.VISIBLE);
                    setEmailKeyBoard(editTextStreamUrl);
                } else {
                    imageViewStreamUrl.setVisibility(View.GONE);
                }
            }
        });
        editTextStreamPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (hasFocus) {
                    focusedEditText = editTextStreamPort;
                    imageViewStreamPort.setVisibility(View.VISIBLE);
                    setKeyboard(editTextStreamPort);
                } else {
                    imageViewStreamPort.setVisibility(View.GONE);
                }
            }
        });

        editTextPortalPort.setOnFocusChangeListener((v, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (hasFocus) {
                focusedEditText = editTextPortalPort;
                imageViewPortalPort.setVisibility(View.VISIBLE);
                setKeyboard(editTextPortalPort);
            } else {
                imageViewPortalPort.setVisibility(View.GONE);
            }
        });

        editTextPortalUrl.setOnFocusChangeListener((v, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            if (hasFocus) {
                focusedEditText = editTextPortalUrl;
                imageViewPortalUrl.setVisibility(View.VISIBLE);
                setEmailKeyBoard(editTextPortalUrl);
            } else {
                imageViewPortalUrl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the KeyboardView sheet, hides the email sheet and replaces the keyboard's listener.
     * The new listener keeps the field passed in, so keystrokes go to the field that had focus
     * when it was bound.
     */
    private void setKeyboard(AppCompatEditText editText) {
        layoutBottomSheet.setVisibility(View.VISIBLE);
        linearLayoutEmailSheet.setVisibility(View.GONE);
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // append always adds at the end of the text, whatever the cursor position.
                editText.append(value);
                // Any keystroke allows saving and brightens the next icon.
                nextEnable = true;
                enableNext(nextEnable);
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Done moves focus to the next field, or saves when the last field is focused.
                setFocus();
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable text = editText.getText();
                // A null Editable counts as length 0, so deleting from an empty field does
                // nothing; for example, "8080" becomes "808".
                int textLength = text != null ? text.length() : 0;
                if (textLength > 0) text.delete(textLength - 1, textLength);
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                // Clearing a field does not reset nextEnable.
                editText.setText("");
            }
        });
    }

    /**
     * Builds a non-cancellable PopUpDialog with a title, a message and one OK button. Both the
     * positive button and the lifetime listener close the page with result code 1, and the
     * negative and neutral callbacks do nothing.
     */
    private void showSucessDialog() {
        PopUpDialog alertDialog = new PopUpDialog(this);
        Integer colorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        alertDialog.setTitle(getResources().getString(R.string.HostSetup), getResources().getColor(R.color.white), colorCode);
        alertDialog.setContent(getResources().getString(R.string.saved), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        alertDialog.setPosButtonTxt(getResources().getString(R.string.ok), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        alertDialog.setAlertBackgroundColor(colorCode);
        alertDialog.setImage(getResources().getDrawable(R.drawable.ic_smile));
        alertDialog.setTimerIsShown(false);
        alertDialog.setHighLightPositiveBtn(true);
        alertDialog.setContentPosition(1001);
        alertDialog.setButtonPosition(1001);
        alertDialog.setHighLightNegativeBtn(true);
        alertDialog.setCancellable(false);
        alertDialog.setAlertLifeTime(3000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                // Closes only when the lifetime listener reports true; a false status leaves the
                // page open.
                if (status)
                    closePage(1);
            }
        });
        alertDialog.setDialogListener(new DialogListener() {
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
        alertDialog.showPopUpDialog();
    }

    /**
     * Same pattern as setKeyboard, but shows the email sheet and hides the other one, so only one
     * keyboard sheet is visible at a time.
     */
    private void setEmailKeyBoard(AppCompatEditText editText) {
        layoutBottomSheet.setVisibility(View.GONE);
        linearLayoutEmailSheet.setVisibility(View.VISIBLE);
        keyboardViewEmail.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                editText.append(value);
                nextEnable = true;
                enableNext(nextEnable);
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Editable text = editText.getText();
                int textLength = text != null ? text.length() : 0;
                if (textLength > 0) text.delete(textLength - 1, textLength);
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                editText.setText("");
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                setFocus();
            }
        });
    }

    /**
     * Fixed order: transaction URL, transaction port, stream URL, stream port, portal URL, portal
     * port, then save. If focusedEditText is null, no branch matches and nothing happens.
     */
    private void setFocus() {
        if (focusedEditText == editTextTxnUrl)
            editTextTxnPort.requestFocus();
        else if (focusedEditText == editTextTxnPort)
            editTextStreamUrl.requestFocus();
        else if (focusedEditText == editTextStreamUrl)
            editTextStreamPort.requestFocus();
        else if (focusedEditText == editTextStreamPort)
            editTextPortalUrl.requestFocus();
        else if (focusedEditText == editTextPortalUrl)
            editTextPortalPort.requestFocus();
        else if (focusedEditText == editTextPortalPort) {
            // The timer is stopped before validating; validateData starts it again only when a
            // field is empty.
            stopScreenTimeOutThread();
            validateData();
        }

    }

    /**
     * Every key-up restarts the idle timer. The call still returns super.onKeyUp, so the event is
     * not marked as consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        Utils.logPrint('I', "keyCode:::" + keyCode);
        // 66 = KEYCODE_ENTER
        if (keyCode == 66) {
            setFocus();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void setData(Object data) {
        // The cast expects the object returned by dao.getHostConfig(); any other type throws
        // ClassCastException.
        HostConfig hostConfig = (HostConfig) data;
        editTextTxnUrl.setText(hostConfig.getTxn_url());
        editTextTxnPort.setText(hostConfig.getTxn_port());
        editTextStreamUrl.setText(hostConfig.getStream_url());
        editTextStreamPort.setText(hostConfig.getStream_port());
        editTextPortalUrl.setText(hostConfig.getPortal_url());
        editTextPortalPort.setText(hostConfig.getPortal_port());

    }

    /**
     * The value that doInBackground reads through dao is passed to onPostExecute. A null result
     * means no row is stored, and the fields stay empty.
     */
    private void getHostData() {
        new BackgroundDBTask(this) {

            @Override
            public Object doInBackground() {
                return dao.getHostConfig();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object != null) {
                    setData(object);
                }
            }
        }.execute();
    }

    /**
     * Must run before getHostData and insertdata, which both use dao.
     */
    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    private void clickEvent() {
        // Back closes the page with result code 0. Saving and idle closing use 1.
        backLinear.setOnClickListener(e -> closePage(0));
        nextLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button takes the same route as Done on the last field: stop the timer,
                // then validate.
                stopScreenTimeOutThread();
                validateData();
            }
        });

        // Scrolling counts as activity and restarts the idle timer.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }
        });
    }

    /**
     * There are three outcomes. If nothing was typed, a toast is shown and nothing is saved. If
     * something was typed and all six fields are non-empty, insertdata runs. Otherwise the timer
     * is restarted without any message; for example, an empty stream port leaves the page open
     * with nothing saved. A field holding only spaces passes the isEmpty check.
     */
    private void validateData() {
        if (nextEnable) {
            if (!editTextPortalUrl.getText().toString().isEmpty() && !editTextPortalPort.getText().toString().isEmpty()
                    && !editTextStreamUrl.getText().toString().isEmpty() && !editTextStreamPort.getText().toString().isEmpty() &&
                    !editTextTxnUrl.getText().toString().isEmpty() && !editTextTxnPort.getText().toString().isEmpty()) {
                insertdata();
            }else {
                startScreenTimeOutThread();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.Already_in_update), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns an empty Intent with the given result code, then finishes the activity.
     */
    private void closePage(int closecode) {
        Intent intent = new Intent();
        setResult(closecode, intent);
        finish();
    }


    // Saves the host settings on a background thread, then shows the success dialog
    private void insertdata() {
        // getIp performs host lookups through InetAddress.getByName, and Android does not allow
        // network access on the main thread, so the save runs on its own thread. showSucessDialog
        // is called right after start() and does not wait for this thread to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HostConfig hostConfig = dao.getHostConfig();
                // Records whether a row already existed before a new HostConfig is created, so the
                // write below can choose between update and insert.
                boolean stored = hostConfig != null;
                if (hostConfig == null) {
                    hostConfig = new HostConfig();
                }
                hostConfig.setTxn_url(editTextTxnUrl.getText().toString());
                hostConfig.setTxn_port(editTextTxnPort.getText().toString());
                hostConfig.setStream_url(editTextStreamUrl.getText().toString());
                hostConfig.setStream_port(editTextStreamPort.getText().toString());
                hostConfig.setPortal_url(editTextPortalUrl.getText().toString());
                hostConfig.setPortal_port(editTextPortalPort.getText().toString());
                // An address that cannot be resolved is stored as an empty string instead of
                // failing the save.
                hostConfig.setTxn_ip(getIp(editTextTxnUrl.getText().toString()));
                hostConfig.setStream_ip(getIp(editTextStreamUrl.getText().toString()));
                hostConfig.setPortal_ip(getIp(editTextPortalUrl.getText().toString()));

                // A stored host row is updated, otherwise one is inserted. Device details on record
                // clear Constants.isdefaultMenuPassword.
                int count = dao.getDeviceDetailsRowCount();
                if (!stored) {
                    dao.insertHostConfig(hostConfig);
                } else {
                    dao.updateHostInfo(hostConfig);
                }
                if (count > 0) {
                    Constants.isdefaultMenuPassword = false;
                }
            }
        }).start();

        showSucessDialog();
    }

    public static String getIp(String domain) {
        try {
            String urlString = "https://" + domain + "/";
            URL url = new URL(urlString);
            InetAddress address = InetAddress.getByName(url.getHost());
            return address.getHostAddress();
        } catch (UnknownHostException ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        } catch (MalformedURLException ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        }
        return "";
    }

    /**
     * The callback value is only logged. In the foreground the page always closes with result code
     * 1. In the background it closes only when context and getmContext() are non-null, the
     * referenced context is a HostSetUpActivity and Utils.isSleepState(context) is true. Any
     * exception is logged rather than thrown.
     */
    @Override
    public void callBack(int callback) {
        try {
            Utils.logPrint('I', "callback return  host setup" + callback);
            WeakReference<Context> mContext = getmContext();
            if (!isActivtyForeGround && (context == null || mContext == null || !(mContext.get() instanceof HostSetUpActivity) ||
                    !Utils.isSleepState(context)))
                return;
            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
