/*
 * Lets the user pick a wallet transaction stored in the local Room database and refund it through
 * SensePass. On start it runs any pending reversals. It then loads successful wallet transactions
 * on a background task and shows only the most recent one that is not voided. Typing a wallet name
 * on the custom keyboard in the bottom sheet filters the list to every non-voided match instead.
 * selectedTransaction, set by a row tap or by auto-selection when one row is left, is what the
 * Next button sends to refundTxnApi. The reply becomes a display message and response code through
 * BaseActivity's static setters, and then the customer copy or decline screen is opened with
 * request code 2.
 */
package com.bellera.app.top.uilayer.sense_pass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.device.sense_pass.SensePass;
import com.bellera.app.top.device.sense_pass.SensePassStatusCode;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.adapters.WalletAdapterRecentTxnList;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.uilayer.reversal.ReversalManager;
import com.bellera.app.top.utility.AudioPlay;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Activity flow: initView wires everything once, background tasks fill transactionList, and the
 * Next button and onActivityResult finish the page with result code 1.
 */
public class UIVoidWalletScreen extends AppCompatActivity {

    private AppCompatImageView closeBtn, nextBtn, filterClose;
    private AppCompatTextView textViewTitle;
    private TextInputLayout invoiceTil;
    private TextInputEditText invoiceEdt;
    private RecyclerView recentTxnListView;
    private AppCompatTextView errorTxt;
    private RelativeLayout filterRelative;
    private LinearLayout layoutQwertyBottomSheet;
    private KeyboardViewEmail keyboardView;
    /**
     * Holds the tag put in currentEditText while the invoice field has focus. Because it is a
     * final field with a constant initializer, it counts as a compile-time constant and can be
     * used as a switch case label in the keyboard listener.
     */
    private final String INVOICE_NUMBER = "INVOICE_NUMBER";
    /**
     * Backing list handed to the adapter. It stays final and is only changed with clear and addAll
     * followed by notifyDataSetChanged, so the adapter always points at the same instance.
     */
    private final ArrayList<WalletTransaction> transactionList = new ArrayList<>();
    /**
     * Reassigned inside doInBackground of getRecentTransactionData and read later in that task's
     * onPostExecute.
     */
    private List<WalletTransaction> allTransactionList = new ArrayList<>();
    private BottomSheetBehavior bottomSheetBehavior;
    private WalletAdapterRecentTxnList recentTxnListAdapter = null;
    private Context context;
    private Activity activity;
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * Null means nothing is selected. The Next click handler does nothing while it is null.
     */
    private WalletTransaction selectedTransaction = null;
    private Animation editTextAnimation;
    /**
     * Null while the invoice field lacks focus. Every keyboard callback ignores input in that
     * state.
     */
    private String currentEditText = null;

    ReversalManager reversalManager = new ReversalManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiwallet_screen);
        initView();
    }

    /**
     * The order matters. initRoomDB must run before getRecentTransactionData and reversalCheck
     * because both use dao. initKeyBoardBottomSheet creates bottomSheetBehavior before any path
     * can call closeBottomSheet. initRecyclerView creates the adapter that the load task notifies.
     * enableTransactionList(false) shows the error text until data arrives.
     */
    private void initView() {
        context = this;
        activity = this;

        closeBtn = findViewById(R.id.vh_close_icon);
        nextBtn = findViewById(R.id.vh_next_icon);
        textViewTitle = findViewById(R.id.vh_toolBarTitle);
        invoiceTil = findViewById(R.id.av_invoiceTil);
        invoiceEdt = findViewById(R.id.av_invoiceEdt);
        filterClose = findViewById(R.id.av_filterCloseIcon);
        recentTxnListView = findViewById(R.id.av_recentTxnListView);
        errorTxt = findViewById(R.id.av_errorLayout);
        filterRelative = findViewById(R.id.av_filterrelative);
        filterRelative.setVisibility(View.VISIBLE);
        layoutQwertyBottomSheet = findViewById(R.id.vk_qwerty_bottomSheetLinear);
        keyboardView = findViewById(R.id.vk_qwerty_bottomSheetKeyBoard);
        textViewTitle.setText(getResources().getString(R.string.wallet));

        initRoomDB();
        initFilterLayout();
        initKeyBoard();
        initKeyBoardBottomSheet();
        enableTransactionList(false);
        initRecyclerView();
        getRecentTransactionData();
        setClickListeners();
        setEditorActionListener();
        reversalCheck(database, dao);
    }

    /**
     * Asks ReversalManager how many reversals are stored. When the count is above zero, it shows a
     * progress dialog and runs them. Success and failure both delete the stored reversal
     * afterwards, while a timeout only closes the dialog and leaves the reversal in place. A count
     * of zero shows nothing.
     */
    private void reversalCheck(AppDatabase database, DAO dao) {
        reversalManager.getReversalCount(UIVoidWalletScreen.this, database, dao, new ReversalManager.ReversalCountReceiver() {
            @Override
            public void onDataReceived(int count) {
                Utils.logPrint('I', "reversalCount:::" + count);
                if (count > 0) {
                    ProgressDialog progressDialog = new ProgressDialog(UIVoidWalletScreen.this);
                    progressDialog.initDialog(activity, context);
                    progressDialog.setDialogMessage(getString(R.string.reversalstarted));
                    reversalManager.startReversalProcess(context, dao, new ReversalManager.onReversalRespReceived() {
                        @Override
                        public void onSuccess() {
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage(getString(R.string.reversalsuccess));
                            }
                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }
                            reversalManager.deleteReversal(UIVoidWalletScreen.this, dao);
                        }

                        @Override
                        public void onFailure() {
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                            }
                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }
                            reversalManager.deleteReversal(UIVoidWalletScreen.this, dao);
                        }

                        @Override
                        public void onTimeout() {
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage(getString(R.string.reversalfailure));
                            }
                            if (progressDialog != null) {
                                progressDialog.closeProgressDialog();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hands invoiceEdt to Utils.disableKeyBoard so text reaches it through the custom keyboard
     * callbacks in initKeyBoard. The close icon resets the filter field and reloads the unfiltered
     * recent list.
     */
    private void initFilterLayout() {
        Utils.disableKeyBoard(invoiceEdt);

        filterClose.setOnClickListener(v -> {
            clearErrorEnabled(invoiceTil);
            setFilterLayoutDefault();
            getRecentTransactionData();
        });

        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        invoiceEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus routes keyboard input to the invoice field, shows the close icon,
                // animates the field and expands the keyboard sheet. Losing focus sets
                // currentEditText to null, so later key presses are dropped.
                currentEditText = hasFocus ? INVOICE_NUMBER : null;
                if (hasFocus) {
                    filterClose.setVisibility(View.VISIBLE);
                    invoiceEdt.startAnimation(editTextAnimation);
                    openBottomSheet();
                }
            }
        });
    }

    /**
     * Restores the filter row: field visible, close icon hidden, text and focus cleared, sheet
     * collapsed. Collapsing fires onStateChanged with STATE_COLLAPSED, which calls this method
     * again. On that second pass the sheet is no longer expanded, so closeBottomSheet does nothing
     * and the loop stops.
     */
    private void setFilterLayoutDefault() {
        if (invoiceTil.getVisibility() == View.GONE) {
            invoiceTil.setVisibility(View.VISIBLE);
        }

        if (filterClose.getVisibility() == View.VISIBLE) {
            filterClose.setVisibility(View.GONE);
        }

        clearFilterEditText();
        closeBottomSheet();
    }

    private void clearFilterEditText() {
        invoiceEdt.setText("");
        // ViewGroup.clearFocus passes the call to its focused child. If invoiceEdt holds focus it
        // loses it, and the focus listener nulls currentEditText.
        invoiceTil.clearFocus();
    }

    /**
     * Each callback acts only when currentEditText passes Utils.checkStringValue and equals
     * INVOICE_NUMBER. Typed keys are appended in lower case, so typing "A" adds "a" and the filter
     * query always receives lower-case text. Done runs validateApprovalCode, delete hands the
     * field to Utils.deleteEditTxtValue, and clear-all empties the field.
     */
    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String data) {
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case INVOICE_NUMBER:
                            invoiceEdt.append(data.toLowerCase());
                            break;
                    }
                }
            }

            @Override
            public void onDone() {
                if (Utils.checkStringValue(currentEditText)) {
                    if (currentEditText.equals(INVOICE_NUMBER)) {
                        validateApprovalCode();
                    }
                }
            }

            @Override
            public void onDeleteText() {
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case INVOICE_NUMBER:
                            Utils.deleteEditTxtValue(invoiceEdt);
                            break;
                    }
                }
            }

            @Override
            public void onClearAll() {
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case INVOICE_NUMBER:
                            invoiceEdt.setText("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Clears any earlier error first. Text that passes Utils.checkStringValue is used as the
     * wallet name for getFilterList. Anything else shows an error on the input layout, and no
     * query runs.
     */
    private void validateApprovalCode() {
        clearErrorEnabled(invoiceTil);
        String aEdtval = invoiceEdt.getText().toString();
        if (Utils.checkStringValue(aEdtval)) {
            getFilterList(aEdtval);
        } else {
            invoiceTil.setError("Enter wallet name");
        }
    }

    private void clearErrorEnabled(TextInputLayout inputLayout) {
        // Only changes the layout when an error is currently enabled.
        if (inputLayout.isErrorEnabled()) {
            inputLayout.setErrorEnabled(false);
        }
    }

    /**
     * This method is used to set the click listener of the header close button
     */
    private void setEditorActionListener() {
        // Passing true makes the close button both collapse an expanded sheet and close the page.
        // The back key passes false and only collapses.
        closeBtn.setOnClickListener(v -> closeBottomSheetForBackPressed(true));
    }

    /**
     * Next refuses to act unless a transaction is selected with non-null amount and sum amount and
     * a wallet transaction number that passes Utils.checkStringValue. There is no other disabling,
     * because enableNextButton only changes the alpha.
     */
    private void setClickListeners() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTransaction != null && selectedTransaction.getAmount() != null && selectedTransaction.getSumAmount() != null && Utils.checkStringValue(selectedTransaction.getWalletTransactionNumber())) {
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.initDialog(activity, context);
                    BaseActivity.setWalletMode(true);
                    SensePass sensePass = new SensePass();
                    sensePass.refundTxnApi(context, selectedTransaction, dao, new SensePassCallback() {
                        @Override
                        public void status(Object listResp) {
                            progressDialog.closeProgressDialog();
                            // Any callback value that is not a Retrofit Response, null included,
                            // falls to the final else and is treated as Declined.
                            if (listResp instanceof Response) {

                                Response resp = (Response) listResp;
                                if (resp.body() != null) {
                                    JSONObject jsonResponse = null;
                                    try {
                                        jsonResponse = new JSONObject(((ResponseBody) resp.body()).string());
                                        // Approval needs both keys present, an empty errorMessage
                                        // and transaction.status equal to
                                        // SensePassStatusCode.REFUND.code. For example,
                                        // {"errorMessage":"","errorCode":..,"transaction":{"status":REFUND.code}}
                                        // sets "00" and voids the row locally. A non-empty
                                        // errorMessage is shown as the message with an empty code.
                                        // A reply missing either key is Declined.
                                        if (jsonResponse.has("errorMessage") && jsonResponse.has("errorCode")) {
                                            if (Utils.checkStringValue(jsonResponse.getString("errorMessage"))) {
                                                BaseActivity.setDisplayMsg(jsonResponse.getString("errorMessage"));
                                                BaseActivity.setRSPCode("");
                                            } else {
                                                if (jsonResponse.getJSONObject("transaction").getInt("status") == SensePassStatusCode.REFUND.code) {
                                                    BaseActivity.setDisplayMsg(SensePassStatusCode.APPROVED.name);
                                                    BaseActivity.setRSPCode("00");
                                                    makeTheTransactionVoid();
                                                } else {
                                                    BaseActivity.setDisplayMsg("Declined");
                                                    BaseActivity.setRSPCode("");
                                                }
                                            }
                                        } else {
                                            BaseActivity.setDisplayMsg("Declined");
                                            BaseActivity.setRSPCode("");
                                        }
                                        setTransactionData();
                                        moveToNextScreen();
                                    } catch (Exception e) {
                                        BaseActivity.setDisplayMsg("Declined");
                                        BaseActivity.setRSPCode("");
                                        setTransactionData();
                                        moveToNextScreen();
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                } else {
                                    try {
                                        // With no body, the errorCode in the error body becomes
                                        // the response code under a Declined message. An
                                        // unreadable or code-less error body falls back to an
                                        // empty code.
                                        if (resp.errorBody() != null) {
                                            JSONObject errorResponse = null;
                                            errorResponse = new JSONObject(resp.errorBody().string());
                                            String errorCode = errorResponse.getString("errorCode");
                                            BaseActivity.setDisplayMsg("Declined");
                                            BaseActivity.setRSPCode(errorCode);
                                        } else {
                                            BaseActivity.setDisplayMsg("Declined");
                                            BaseActivity.setRSPCode("");
                                        }
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                        BaseActivity.setDisplayMsg("Declined");
                                        BaseActivity.setRSPCode("");
                                    }
                                    setTransactionData();
                                    moveToNextScreen();
                                }

                            } else {
                                BaseActivity.setDisplayMsg("Declined");
                                BaseActivity.setRSPCode("");
                                setTransactionData();
                                moveToNextScreen();
                            }
                        }
                    });
                    // Runs right after refundTxnApi is called. setTransactionData, called from the
                    // callback, sets the summed amount again with Constants.DOLLAR_SIGN in front.
                    BaseActivity.setSummedAmount(selectedTransaction.sumAmount);

                }
            }
        });
    }

    /**
     * Flags the selected row as voided in memory and persists it on a background task.
     * getNonVoidedList then leaves it out of later lists. Nothing happens on completion.
     */
    private void makeTheTransactionVoid() {
        selectedTransaction.setVoided(true);
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                dao.updateWalletTransaction(selectedTransaction);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {

            }
        }.execute();
    }

    /**
     * Copies the refunded transaction into BaseActivity's static setters for the following receipt
     * or decline screen. The title is "REFUND" and Constants.isAllowSignature is set. Nothing is
     * copied when selectedTransaction is null.
     */
    private void setTransactionData() {
        if (selectedTransaction != null) {
            BaseActivity.setCurrentDate(Utils.getCurrentDate());
            BaseActivity.setCurrentTime(Utils.getCurrentTime());
            BaseActivity.setTransactionTitle("REFUND");
            Constants.isAllowSignature = true;
            BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + selectedTransaction.getSumAmount());
            BaseActivity.setActualAmount(Constants.DOLLAR_SIGN + selectedTransaction.getAmount());
            BaseActivity.setActualAmount(selectedTransaction.amount);

            // Replaces the wallet mode forced to true before the refund call with the
            // transaction's own flag.
            BaseActivity.setWalletMode(selectedTransaction.isWalletMode());
            BaseActivity.setWalletPaymentMethod(selectedTransaction.getWalletPaymentMethod());
            BaseActivity.setWalletPaymentTxnNumber(selectedTransaction.getWalletTransactionNumber());
        }
    }

    /**
     * This method is used to move to the next screen based on the transaction status
     */
    private void moveToNextScreen() {
        // Success means the stored response code is non-empty and equals "00" ignoring case. Every
        // other code, empty included, plays the error tone and opens UIDeclineScreen. Both screens
        // use request code 2, which onActivityResult checks.
        if (Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00")) {
            playAudioTone(true);
            startActivityForResult(new Intent(context, UICustomerCopyScreen.class), 2);
        } else {
            playAudioTone(false);
            startActivityForResult(new Intent(context, UIDeclineScreen.class), 2);
        }
    }

    /**
     * This method is used to play the success or error tone
     */
    private void playAudioTone(boolean isSuccess) {
        AudioPlay audioPlay = new AudioPlay(context, isSuccess);
        audioPlay.playTone();
    }

    /**
     * Any collapse of the keyboard sheet, whether dragged by the user or set from code, resets the
     * filter field through setFilterLayoutDefault.
     */
    private void initKeyBoardBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(layoutQwertyBottomSheet);
        // BottomSheetBehavior callback...
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    setFilterLayoutDefault();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    private void openBottomSheet() {
        // Skips setState when the sheet is already expanded.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void closeBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * With the sheet expanded, back only collapses it, so a second back press closes the page. The
     * close button collapses it and closes at once. A sheet that is not expanded, or a behavior
     * not yet created, closes the page directly with result 1.
     */
    private void closeBottomSheetForBackPressed(boolean isCloseClicked) {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (isCloseClicked) {
                closePage(1);
            }
        } else {
            closePage(1);
        }
    }

    private void initRoomDB() {
        database = AppDatabase.getDatabase(this);
        dao = database.dao();
    }

    /**
     * Vertical list over transactionList. A tap on a row whose isSelected is already true clears
     * selectedTransaction and dims Next. Any other tap makes that row the selection and restores
     * full alpha.
     */
    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recentTxnListView.setLayoutManager(layoutManager);
        recentTxnListAdapter = new WalletAdapterRecentTxnList(context, transactionList);
        recentTxnListView.setAdapter(recentTxnListAdapter);
        recentTxnListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int pos, Object model) {
                if (model instanceof WalletTransaction) {
                    WalletTransaction transaction = (WalletTransaction) model;
                    boolean selected = transaction.isSelected();
                    boolean voided = transaction.isVoided();
                    selectedTransaction = selected ? null : transaction;
                    enableNextButton(!selected);
                }
            }
        });

    }

    /**
     * Only alpha changes, so the button stays clickable. Passing false also clears the selection.
     * For example, enableNextButton(false) gives alpha 0.5 and a null selectedTransaction.
     */
    private void enableNextButton(boolean isEnable) {
        nextBtn.setAlpha(isEnable ? 1.0f : 0.5f);
        if (!isEnable) {
            selectedTransaction = null;
        }
    }

    /**
     * Exactly one row is auto-selected and marked selected. Zero or several rows clear the
     * selection. Callers then call enableNextButton(true), so with several rows Next looks active
     * but does nothing until a row is tapped.
     */
    private void setSelectedForOneTransaction() {
        if (transactionList.size() == 1) {
            transactionList.get(0).setSelected(true);
            selectedTransaction = transactionList.get(0);
            enableNextButton(true);
        } else {
            enableNextButton(false);
        }
    }

    /**
     * True shows the list and hides the error text. False does the reverse.
     */
    private void enableTransactionList(boolean isTrue) {
        errorTxt.setVisibility(isTrue ? View.GONE : View.VISIBLE);
        recentTxnListView.setVisibility(isTrue ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs the wallet-name query off the main thread. A null result shows the error text and
     * leaves the list unchanged.
     */
    private void getFilterList(String walletName) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.fetchWalletNameBasedTxn(walletName);
            }

            @Override
            public void onPostExecute(Object object) {
                if (object != null) {
                    setFilterList(object);
                } else {
                    enableTransactionList(false);
                }
            }
        }.execute();
    }

    /**
     * Casts the query result to ArrayList. An empty result resets the filter field and shows the
     * error text. Otherwise every non-voided match is kept, in reverse query order. The filter
     * field is reset only when at least one match remains.
     */
    private void setFilterList(Object object) {
        ArrayList<WalletTransaction> filterList = (ArrayList<WalletTransaction>) object;
        if (!filterList.isEmpty()) {
            transactionList.clear();
            transactionList.addAll(getNonVoidedList(filterList, true));
            if (transactionList != null && !transactionList.isEmpty()) {
                enableTransactionList(true);
                setSelectedForOneTransaction();
                enableNextButton(true);
                recentTxnListAdapter.notifyDataSetChanged();
                setFilterLayoutDefault();
            } else {
                enableNextButton(false);
                enableTransactionList(false);
            }
        } else {
            setFilterLayoutDefault();
            enableNextButton(false);
            enableTransactionList(false);
        }

    }

    /**
     * The background step loads every successful wallet transaction into allTransactionList and
     * returns the last successful one. That returned object only decides the branch: when it is a
     * WalletTransaction, the shown list is the single newest non-voided entry of
     * allTransactionList. A null result shows the error text.
     */
    private void getRecentTransactionData() {
        new BackgroundDBTask(UIVoidWalletScreen.this) {
            @Override
            public Object doInBackground() {
                allTransactionList = dao.getAllSuccessWalletTransactions();
                return dao.fetchLastSuccessWalletTxn();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof WalletTransaction) {
                    WalletTransaction transaction = (WalletTransaction) object;
                    ArrayList<WalletTransaction> list = new ArrayList<>();
                    if (transaction != null) {
                        list.add(transaction);
                    }
                    transactionList.clear();
                    transactionList.addAll(getNonVoidedList(allTransactionList, false));
                    if (transactionList != null && !transactionList.isEmpty()) {
                        enableTransactionList(true);
                        setSelectedForOneTransaction();
                        enableNextButton(true);
                        recentTxnListAdapter.notifyDataSetChanged();
                    } else {
                        enableNextButton(false);
                        enableTransactionList(false);
                    }
                } else {
                    enableNextButton(false);
                    enableTransactionList(false);
                }

            }
        }.execute();
    }

    /**
     * Walks the input from the last index to the first and skips voided rows. With isFullList
     * false it stops at the first match. For example, [A, B voided, C] gives [C, A] when full and
     * [C] when not. The local list shadows the field of the same name, which is not touched here.
     */
    private List<WalletTransaction> getNonVoidedList(List<WalletTransaction> filterList, boolean isFullList) {
        List<WalletTransaction> transactionList = new ArrayList<>();
        for (int i = filterList.size() - 1; i >= 0; i--) {

            if (!filterList.get(i).isVoided()) {
                transactionList.add(filterList.get(i));
                if (!isFullList) {
                    break;
                }
            }
        }
        return transactionList;
    }

    @Override
    public void onBackPressed() {
        closeBottomSheetForBackPressed(false);
    }

    /**
     * Result code 1 equals Activity.RESULT_FIRST_USER. It is sent with an empty intent before
     * finishing.
     */
    private void closePage(int resultOk) {
        Intent intent = new Intent();
        setResult(resultOk, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a screen opened with request code 2 returns 1, this page closes with 1 as well. Any
        // other non-cancelled code leaves this screen open.
        if (requestCode == 2 && resultCode != RESULT_CANCELED) {
            if (resultCode == 1) {
                closePage(1);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::VS::" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (Utils.checkStringValue(currentEditText)) {
                if (currentEditText.equals(INVOICE_NUMBER)) {
                    validateApprovalCode();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
