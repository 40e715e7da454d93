/*
 * Shows a list of transactions one per page so a tip can be entered or changed for each, then
 * hands the chosen ones to a summary screen. The transactions come from the launching intent or
 * from TipAdjustManager. setFilterList reverses them into transactionList and
 * adaptTransactionsToPager puts them on a ViewPager backed by TipPagerAdapter. Two on-screen
 * keyboards write into the field named by currentEditText: a numeric one for the invoice filter,
 * the card-last-four filter and the current page's tip entry, and an alphanumeric one for the tag
 * filter. A filter narrows the pager to matching transactions and closing it restores
 * transactionList. Confirmed tips are stored on the shared Transaction objects and keyed in
 * tipCheckHashMap; the Next path builds a TipWithList and opens UITipSummaryScreen, whose result
 * decides whether this screen closes too.
 */
package com.bellera.app.top.uilayer.tip_adjust;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.TipWithList;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TransactionFetchModel;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tip_adjust.adjust_pager.TipAdjustInterface;
import com.bellera.app.top.uilayer.tip_adjust.adjust_pager.TipAdjustManager;
import com.bellera.app.top.uilayer.tip_adjust.adjust_pager.TipPagerAdapter;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Implements MyCallback so that callBack can close the screen. Filter state, pager state and
 * keyboard routing are held in fields that the listeners below read and change in turn.
 */
public class UITipAdjustScreen extends BaseActivity implements MyCallback {

    private Context context;
    /**
     * These three names, together with TIP_ADJUST, are the values stored in currentEditText, and
     * each numeric-keyboard callback switches on them to pick the field that receives input.
     */
    private final String INVOICE_NUMBER = "INVOICE_NUMBER", C_NUMBER = "C_NUMBER", SERVER_ID = "SERVER_ID";
    /**
     * Static, so it is shared by all instances of this class. The serverId focus listener never
     * sets it, because the alphanumeric keyboard writes to serverIdEdt directly. Null or a value
     * that Utils.checkStringValue rejects makes every numeric-keyboard callback do nothing.
     */
    public static String currentEditText;
    private AppCompatImageView closeBtn, nextIcon, filterClose;
    private LinearLayout nextLinear;
    private TextInputLayout invoiceTil, cNumberTil, serverIdTil;
    private TextInputEditText invoiceEdt, cNumberEdt, serverIdEdt;
    private RelativeLayout pagerRelative, countRelative;
    private ViewPager tipViewPager;
    private AppCompatImageView leftArrowImage, rightArrowImage;
    private AppCompatTextView listCountTxt, errorTxt, swipeText;
    private LinearLayout swipeArrowLinear1;
    private Animation editTextAnimation;
    /**
     * Set to true in onResume and to false in onPause. callBack reads it to decide whether further
     * checks are needed before the page closes.
     */
    private boolean isActivtyForeGround;
    private TipPagerAdapter tipPagerAdapter;
    private KeyboardView keyboardView;
    private KeyboardViewEmail alphaNumericKeyBoard;
    /**
     * Holds the size of the list the pager currently shows, filtered or full, not the size of
     * transactionList. The count label, the arrow states and the last-page test in
     * checkForNextListener all use it.
     */
    int transactionListSize = 0;
    /**
     * transactionList holds the full fetched list in reversed order. tipPagerAdapterList is
     * refilled with whatever list the pager shows. Because addAll copies references, a tip written
     * through tipPagerAdapterList changes the same Transaction objects that transactionList holds.
     * txnList is only appended to, in setFilterList.
     */
    private final ArrayList<Transaction> transactionList = new ArrayList<>(), tipPagerAdapterList = new ArrayList<>(), txnList = new ArrayList<>();
    /**
     * Keys are the positions in transactionList of the transactions whose tip was entered.
     * Only the map's emptiness is checked before moving on.
     */
    private final HashMap<Integer, String> tipCheckHashMap = new HashMap<>();
    MyThread th;
    private AppDatabase database = null;
    private DAO dao = null;
    /**
     * This is an index into the list the pager shows. Every new adapter resets it to 0, and
     * onPageSelected updates it.
     */
    private int selectedPagePosition = 0;
    Activity activity;
    public static final String TIP_ADJUST = "TIP_ADJUST";
    Executor ex;
    PopUpDialog popUpDialog;
    /**
     * Kept after loading because getTipAdjustedList reads getTotalTip from it when building the
     * summary object.
     */
    private TransactionFetchModel transactionFetchModel = null;
    int uicount = 0;
    /**
     * There is one result list and one flag for each filter kind. A focus listener sets exactly
     * one flag and closeFilter clears all three. checkForNextListener tests a flag together with
     * its list to decide whether to offer another search.
     */
    ArrayList<Transaction> filterListByInvoice = new ArrayList<>(), filterListByCard = new ArrayList<>(), filterListByTag = new ArrayList<>();
    boolean invoiceSelected = false, cardSelected = false, tagSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_adjust);
        context = this;
        activity = this;
        closeBtn = findViewById(R.id.ats_close_icon);
        nextIcon = findViewById(R.id.ats_next_icon);
        nextLinear = findViewById(R.id.ats_nextLinear);
        invoiceTil = findViewById(R.id.ats_invoiceTil);
        invoiceEdt = findViewById(R.id.ats_invoiceEdt);
        cNumberTil = findViewById(R.id.ats_cNumberTil);
        cNumberEdt = findViewById(R.id.ats_cNumberEdt);
        serverIdTil = findViewById(R.id.ats_serverIdTil);
        serverIdEdt = findViewById(R.id.ats_serverIdEdt);
        filterClose = findViewById(R.id.ats_filterCloseIcon);
        pagerRelative = findViewById(R.id.ata_pagerRelative);
        tipViewPager = findViewById(R.id.ata_tipViewPager);
        leftArrowImage = findViewById(R.id.ata_leftArrowImage);
        countRelative = findViewById(R.id.ata_countRelative);
        listCountTxt = findViewById(R.id.ata_countTxtView);
        rightArrowImage = findViewById(R.id.ata_rightArrowImage);
        errorTxt = findViewById(R.id.ata_errorLayout);
        swipeArrowLinear1 = findViewById(R.id.ata_swipeArrowLinear1);
        swipeText = findViewById(R.id.ata_swipeText);
        keyboardView = findViewById(R.id.ata_keyboardView);
        alphaNumericKeyBoard = findViewById(R.id.ata_alphaNumericKeyBoard);
        // The order matters here. initRoomDB must run before getTxnData because the server fetch
        // needs dao, and initPager must attach the page listener before any adapter is set.
        initFilterLayout();
        initKeyBoard();
        initRoomDB();
        setUpClickListeners();
        initPager();
        getTxnData();
    }

    private void getTxnData() {
        // If the intent carries a serialized TransactionFetchModel, that model is used and nothing
        // is fetched. Otherwise the list is loaded through TipAdjustManager.
        if (getIntent().hasExtra("intentAdjustTip")) {
            transactionFetchModel = (TransactionFetchModel) getIntent().getExtras().getSerializable("intentAdjustTip");
            // This must run before the tag prefill below, because validateServerID searches
            // transactionList. With an empty list the tag search finds nothing and only shows a
            // toast.
            setFilterList(transactionFetchModel.getData());
            if (getIntent().hasExtra("intentTipTagLabel")) {
                String tagLabel = getIntent().getExtras().getString("intentTipTagLabel");
                Utils.logPrint('E', "Tip Adjust tag label--" + tagLabel);
                // A tag label passed in by the caller is typed into the tag field and applied at
                // once as a tag filter. This has the same effect as pressing done on the
                // alphanumeric keyboard.
                if (Utils.checkStringValue(tagLabel)) {
                    serverIdEdt.setText(tagLabel);
                    validateServerID(true);
                }
            }
        } else {
            getAllTransactionFromServer();
        }
    }

    @Override
    protected void onResume() {
        // Runs start, then sets the foreground flag, and only then calls super; onPause reverses
        // these steps.
        startScreenTimeOutThread();
        isActivtyForeGround = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        stopScreenTimeOutThread();
        super.onPause();
    }

    private void initFilterLayout() {
        // The caps are 6 characters for an invoice, 4 for the card digits and 60 for a tag.
        // Because of the 4-character cap, validatecNumber only passes exactly four digits on to
        // getFilterList.
        invoiceEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        cNumberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        serverIdEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        // The system keyboard is turned off for the three filter fields, so the custom keyboards
        // are the only way to enter text.
        Utils.disableKeyBoard(invoiceEdt);
        Utils.disableKeyBoard(cNumberEdt);
        Utils.disableKeyBoard(serverIdEdt);
        filterClose.setOnClickListener(view -> {
            closeFilter();
        });

        editTextAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        // When a filter field gains focus it becomes the active filter: the other two fields are
        // hidden, the close icon appears and the matching keyboard is shown. Losing focus only
        // sets currentEditText to null, which stops numeric input until another field claims it.
        invoiceEdt.setOnFocusChangeListener((view, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            currentEditText = hasFocus ? INVOICE_NUMBER : null;

            if (hasFocus) {
                invoiceSelected = true;
                cardSelected = false;
                tagSelected = false;

                cNumberTil.setVisibility(View.GONE);
                serverIdTil.setVisibility(View.GONE);
                filterClose.setVisibility(View.VISIBLE);
                invoiceEdt.startAnimation(editTextAnimation);
                showNumericKeyboard();
            }
        });

        cNumberEdt.setOnFocusChangeListener((view, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();
            currentEditText = hasFocus ? C_NUMBER : null;

            if (hasFocus) {
                invoiceSelected = false;
                cardSelected = true;
                tagSelected = false;

                invoiceTil.setVisibility(View.GONE);
                serverIdTil.setVisibility(View.GONE);
                filterClose.setVisibility(View.VISIBLE);
                cNumberEdt.startAnimation(editTextAnimation);
                showNumericKeyboard();
            }
        });

        // This listener never touches currentEditText. The numeric keyboard therefore keeps
        // whatever target it had, while the alphanumeric keyboard shown here always writes to
        // serverIdEdt.
        serverIdEdt.setOnFocusChangeListener((view, hasFocus) -> {
            stopScreenTimeOutThread();
            startScreenTimeOutThread();

            if (hasFocus) {
                invoiceSelected = false;
                cardSelected = false;
                tagSelected = true;

                invoiceTil.setVisibility(View.GONE);
                cNumberTil.setVisibility(View.GONE);
                filterClose.setVisibility(View.VISIBLE);
                serverIdEdt.startAnimation(editTextAnimation);
                showAlphaNumericKeyboard();
            }
        });
    }

    /**
     * Ends any active filter. It clears the flags, the errors and the three result lists, restores
     * the filter fields, and rebuilds the pager from the full transactionList with isFiltered set
     * to false. Building a new adapter resets selectedPagePosition to 0, so the user goes back to
     * the first page.
     */
    private void closeFilter() {

        Utils.logPrint('E', "filter_check_" + invoiceSelected);

        invoiceSelected = false;
        cardSelected = false;
        tagSelected = false;

        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        clearErrorEnabled(invoiceTil);
        clearErrorEnabled(cNumberTil);
        clearErrorEnabled(serverIdTil);
        filterListByTag.clear();
        filterListByInvoice.clear();
        filterListByCard.clear();
        setFilterLayoutDefault();
        // With an empty transactionList the error view is shown instead of a pager, and no adapter
        // is built.
        if (!transactionList.isEmpty()) {
            enableTransactionList(true);
            adaptTransactionsToPager(transactionList, false);
        } else
            enableTransactionList(false);
        setFilterLayoutDefault();
    }

    /**
     * Makes all three filter fields visible, hides the close icon, empties and unfocuses the
     * fields, and switches back to the numeric keyboard.
     */
    private void setFilterLayoutDefault() {
        if (invoiceTil.getVisibility() == View.GONE) {
            invoiceTil.setVisibility(View.VISIBLE);
        }
        if (cNumberTil.getVisibility() == View.GONE) {
            cNumberTil.setVisibility(View.VISIBLE);
        }
        if (serverIdTil.getVisibility() == View.GONE) {
            serverIdTil.setVisibility(View.VISIBLE);
        }
        if (filterClose.getVisibility() == View.VISIBLE) {
            filterClose.setVisibility(View.GONE);
        }

        clearFilterEditText();
        showNumericKeyboard();
    }

    private void clearFilterEditText() {
        invoiceEdt.setText("");
        invoiceTil.clearFocus();
        cNumberEdt.setText("");
        cNumberTil.clearFocus();
        serverIdEdt.setText("");
        serverIdTil.clearFocus();
    }

    /**
     * Connects both custom keyboards. Every key event first calls stop and then start on the
     * timeout helpers, and then routes the key.
     */
    private void initKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String typedText) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        // Tip input needs both a built adapter and a non-empty transactionList.
                        // The text goes to the entry on the page at selectedPagePosition.
                        case TIP_ADJUST:
                            if (tipPagerAdapter != null && transactionList.size() > 0) {
                                tipPagerAdapter.populateTipAmountToEditTxt(selectedPagePosition, typedText);
                            }
                            break;
                        case INVOICE_NUMBER:
                            invoiceEdt.append(typedText);
                            break;
                        case C_NUMBER:
                            cNumberEdt.append(typedText);
                            break;
                    }
                }
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case TIP_ADJUST:
                            // Passes a 1-based page number, which checkForNextListener compares
                            // with transactionListSize to spot the last page. For example, with 3
                            // pages and the pager on index 2, the number is 3, which equals the
                            // size, so the last-page branch runs.
                            checkForNextListener(selectedPagePosition + 1);
                            break;
                        case INVOICE_NUMBER:
                            // Done on the invoice field runs the invoice filter.
                            // validateApprovalCode reads invoiceEdt, not a separate approval
                            // field.
                            validateApprovalCode();
                            break;
                        case C_NUMBER:
                            validatecNumber();
                            break;
                    }
                }
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case TIP_ADJUST:
                            if (tipPagerAdapter != null && transactionList.size() > 0) {
                                // If the current entry is not a valid amount by
                                // Utils.isValidAmount, the whole entry is cleared. Otherwise one
                                // character is deleted.
                                if (!Utils.isValidAmount(tipPagerAdapter.getCurrentEditTextAmount(selectedPagePosition))) {
                                    tipPagerAdapter.clearTipAmountToEditTxt(selectedPagePosition);
                                } else tipPagerAdapter.deleteTxtTipAmountValue(selectedPagePosition);
                            }
                            break;
                        case INVOICE_NUMBER:
                            Utils.deleteEditTxtValue(invoiceEdt);
                            break;
                        case C_NUMBER:
                            Utils.deleteEditTxtValue(cNumberEdt);
                            break;
                    }
                }
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                if (Utils.checkStringValue(currentEditText)) {
                    switch (currentEditText) {
                        case TIP_ADJUST:
                            // Clear-all on a tip entry only checks that an adapter exists. Unlike
                            // typing and delete, it does not also check the list size.
                            if (tipPagerAdapter != null) {
                                tipPagerAdapter.clearTipAmountToEditTxt(selectedPagePosition);
                            }
                            break;
                        case INVOICE_NUMBER:
                            invoiceEdt.setText("");
                            break;
                        case C_NUMBER:
                            cNumberEdt.setText("");
                            break;
                    }
                }
            }
        });
        // The alphanumeric keyboard always works on serverIdEdt, whatever currentEditText holds.
        // Pressing done on it runs the tag filter.
        alphaNumericKeyBoard.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String typedText) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                serverIdEdt.append(typedText);
            }

            @Override
            public void onDeleteText() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                Utils.deleteEditTxtValue(serverIdEdt);
            }

            @Override
            public void onClearAll() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                serverIdEdt.setText("");
            }

            @Override
            public void onDone() {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                validateServerID(false);
            }
        });

    }

    /**
     * Decides what pressing done on a tip entry leads to. On a single page or the last page, an
     * active filter with matches opens the wantmore dialog. Otherwise any filter is closed and
     * validateForNextPage runs 350 ms later. On any other page, only an active invoice filter with
     * matches opens the dialog; card, tag and unfiltered cases move one page right. For example,
     * with 4 pages and the pager on index 1, position is 2, so the pager moves to index 2.
     */
    private void checkForNextListener(int position) {
        Utils.logPrint('E', "-transactionListSize-" + transactionListSize);
        Utils.logPrint('E', "-position-" + position);
        if (transactionListSize == 1 || transactionListSize == position) {
            Utils.logPrint('E', "-position-1-");
            if (invoiceSelected && !filterListByInvoice.isEmpty()) {
                wantmore();
            } else if (cardSelected && !filterListByCard.isEmpty()) {
                wantmore();
            } else if (tagSelected && !filterListByTag.isEmpty()) {
                wantmore();
            } else {
                if (invoiceSelected || cardSelected || tagSelected)
                    closeFilter();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // validate
                        validateForNextPage();
                    }
                }, 350);
            }

        } else {
            Utils.logPrint('E', "-checkForNextListener-" + invoiceSelected);
            if (invoiceSelected && !filterListByInvoice.isEmpty()) {
                Utils.logPrint('E', "-checkForNextListener-1-");
                wantmore();
            } else if (cardSelected && !filterListByCard.isEmpty()) {
                Utils.logPrint('E', "-checkForNextListener-2-");
                moveToTipCard(true);
            } else if (tagSelected && !filterListByTag.isEmpty()) {
                Utils.logPrint('E', "-checkForNextListener-3-");
                moveToTipCard(true);
            } else
                moveToTipCard(true);
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, with a timer, and asks whether to search again.
     * Yes puts focus back on the active filter field, and clears it for card and tag; the invoice
     * field was already emptied after its match. No closes the filter and runs validateForNextPage
     * after 350 ms, which is the same path as the Next button.
     */
    private void wantmore() {
        popUpDialog = new PopUpDialog(activity);
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white), getResources().getColor(R.color.primary));
        popUpDialog.setContent(getResources().getString(R.string.more_tipadjust_msg), getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt("YES",
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light)
        );
        popUpDialog.setNegButtonTxt(getString(R.string.BTN_NO),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));

        popUpDialog.setAlertBackgroundColor(getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1002);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // requestFocus triggers the field's focus listener, which sets the flags,
                // currentEditText and the keyboard again for another search.
                if (invoiceSelected) {
                    invoiceEdt.requestFocus();
                } else if (cardSelected) {
                    cNumberEdt.requestFocus();
                    cNumberEdt.setText("");
                } else if (tagSelected) {
                    serverIdEdt.requestFocus();
                    serverIdEdt.setText("");
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                if (invoiceSelected || cardSelected || tagSelected)
                    closeFilter();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        validateForNextPage();
                    }
                }, 350);
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Reads the invoice field. An empty value puts an error on invoiceTil; any other value runs
     * the "invoice" filter.
     */
    private void validateApprovalCode() {
        clearErrorEnabled(invoiceTil);
        String txnNumber = "";
        if (invoiceEdt.getText() != null) {
            txnNumber = invoiceEdt.getText().toString();
        }
        if (Utils.checkStringValue(txnNumber)) {
            getFilterList("invoice", txnNumber, false);
        } else
            invoiceTil.setError(context.getResources().getString(R.string.enter_tran_number));
    }

    /**
     * Reads the card field. An empty value and a value shorter than 4 characters each get their
     * own error text. Only a 4-character value, the cap set by the length filter, reaches the
     * "card" filter.
     */
    private void validatecNumber() {
        clearErrorEnabled(cNumberTil);
        String cardNumber = "";
        if (cNumberEdt.getText() != null) {
            cardNumber = cNumberEdt.getText().toString();
        }
        if (Utils.checkStringValue(cardNumber)) {
            if (cardNumber.length() < 4) {
                String error = getResources().getString(R.string.enter_card_last_four_digit);
                cNumberTil.setError(error);
                return;
            }

            getFilterList("card", cardNumber, false);
        } else {
            String error = getResources().getString(R.string.enter_card_number);
            cNumberTil.setError(error);
        }
    }

    /**
     * Filters by tag through the "approval_code" type, which matches against a transaction's
     * tagValue1. An empty field gets the literal error "Enter Tag Label".
     */
    private void validateServerID(boolean isAutoFill) {
        clearErrorEnabled(serverIdTil);
        String tagLabel = "";
        if (serverIdEdt.getText() != null) {
            tagLabel = serverIdEdt.getText().toString();
        }
        if (Utils.checkStringValue(tagLabel)) {
            getFilterList("approval_code", tagLabel, isAutoFill);
        } else
            serverIdTil.setError("Enter Tag Label");
    }

    /**
     * Turning off error mode also removes the error text and its space from the layout. This runs
     * before each validation so that an earlier error does not stay on screen.
     */
    private void clearErrorEnabled(TextInputLayout textInputLayout) {
        if (textInputLayout.isErrorEnabled())
            textInputLayout.setErrorEnabled(false);
    }

    /**
     * Page changes update selectedPagePosition, the "n/total" label and the arrow states, and then
     * recompute the page's total.
     */
    private void initPager() {
        tipViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }

            @Override
            public void onPageSelected(int position) {
                Utils.logPrint('E', "page_moved_1::" + (position));
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                selectedPagePosition = position;
                int updatedPosition = (selectedPagePosition + 1);
                updateListCountIntoTxtView(updatedPosition);
                enableSwipeArrow();

                // The total is rebuilt from the transaction's raw fields and then passed to the
                // adapter together with the adjusted tip. The adapter's result is stored as
                // sumAmount, which onTipAdjustedDone reads later.
                String totalAmount = getActualSumAmount(tipPagerAdapterList.get(position));
                String totalAmountAfterTipAdjusted = tipPagerAdapter.getTotalAmountAfterTipAdjusted(position, totalAmount, tipPagerAdapterList.get(position).getAdjustedTip());
                Utils.logPrint('E', "page_moved_2::" + (totalAmount));
                Utils.logPrint('E', "page_moved_3::" + tipPagerAdapterList.get(position).getAdjustedTip());
                tipPagerAdapterList.get(position).setSumAmount(totalAmountAfterTipAdjusted);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
            }
        });
    }

    /**
     * Adds the base amount, tip, fee and both taxes as doubles and returns String.valueOf of the
     * sum. For example, "10.00", "2.00", "0.50", "0.25" and "0.25" give "13.0". A null or
     * non-numeric field throws from Double.parseDouble.
     */
    private String getActualSumAmount(Transaction transaction) {
        double baseAmount = Double.parseDouble(transaction.amount);
        double tipAmount = Double.parseDouble(transaction.tipAmount);
        double feeAmount = Double.parseDouble(transaction.feeAmount);
        double localTax = Double.parseDouble(transaction.localTax);
        double stateTax = Double.parseDouble(transaction.stateTax);
        return String.valueOf(baseAmount + tipAmount + feeAmount + localTax + stateTax);
    }

    private void initRoomDB() {
        // dao is used only by the server fetch in getAllTransactionFromServer.
        database = AppDatabase.getDatabase(this);
        dao = database.dao();

    }

    private void getAllTransactionFromServer() {

        // The callback accepts any response type. A TransactionFetchModel goes through
        // setFilterList, and anything else just shows the error view and leaves transactionList as
        // it was.
        TipAdjustManager.getInstance().getTipAdjustDataFromServer(context, dao, response -> {
            if (response instanceof TransactionFetchModel) {
                transactionFetchModel = (TransactionFetchModel) response;
                setFilterList(transactionFetchModel.getData());
            } else {
                enableTransactionList(false);
            }
        });
    }

    private void setUpClickListeners() {
        // Closing by the icon and closing by back both finish the screen with result 1.
        closeBtn.setOnClickListener(view -> {
            closePage(1);
        });

        // Next closes any active filter first, so when validateForNextPage runs 350 ms later the
        // pager list has been refilled from transactionList.
        nextLinear.setOnClickListener(view -> {
            if (invoiceSelected || cardSelected || tagSelected)
                closeFilter();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // validate
                    validateForNextPage();
                }
            }, 350);
        });
    }

    /**
     * Does nothing when transactionList is empty. It shows a toast when no tip is recorded in
     * tipCheckHashMap, and another when Utils.isNetWorkConnected returns false. Only when all
     * three checks pass does it open the summary screen.
     */
    private void validateForNextPage() {
        if (transactionList.size() > 0) {
            if (tipCheckHashMap.size() > 0) {
                if (Utils.isNetWorkConnected()) {
                    moveToNextScreen(getTipAdjustedList());
                } else {
                    Toast.makeText(context, getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.adjustTip_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects the transactions marked with allowTipAdjust from the pager list and sums their
     * currentAdjustedTip values. For example, tips "1.50" and "2.00" give 3.5 with a count of 2.
     * The tag field's trimmed text goes along as the label, or "" when Utils.checkStringValue
     * rejects it.
     */
    private TipWithList getTipAdjustedList() {
        ArrayList<Transaction> adjustedList = new ArrayList<>();
        double totalAdjustedAmount = 0;
        for (Transaction transaction : tipPagerAdapterList) {
            String adjustedTip = transaction.currentAdjustedTip;
            Utils.logPrint('E', "AdjustedTip--" + adjustedTip);
            if (transaction.isAllowTipAdjust()) {
                // A marked transaction with a null or non-numeric currentAdjustedTip makes
                // Double.parseDouble throw here.
                totalAdjustedAmount = totalAdjustedAmount + Double.parseDouble(adjustedTip);
                adjustedList.add(transaction);
            }
        }

        String tagLabel = "";

        if (serverIdEdt.getText() != null) {
            tagLabel = serverIdEdt.getText().toString().trim();
        }

        if (!Utils.checkStringValue(tagLabel)) {
            tagLabel = "";
        }

        TipWithList tipWithList = new TipWithList(transactionFetchModel.getTotalTip(), totalAdjustedAmount, adjustedList.size(), tagLabel, adjustedList);
        return tipWithList;
    }

    private boolean checkTxninArrayList(double value, ArrayList<Transaction> tipPagerAdapterList) {

        for (int i = 0; i < tipPagerAdapterList.size(); i++) {
            if (value == Utils.getDoubleValue(tipPagerAdapterList.get(i).getInvoice())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers only whether any transaction matches, so that getFilterList can show its "not found"
     * toast before building a list. Cards match on the last four digits of the masked PAN.
     * Invoices match by numeric value, so "000123" equals "123". Tags match exactly against up to
     * three comma-separated parts of tagValue1.
     */
    private boolean checkTxninArrayListFilter(String type, String txnNumber, ArrayList<Transaction> tipPagerAdapterList) {

        if (type.equalsIgnoreCase("card")) {
            for (int i = 0; i < tipPagerAdapterList.size(); i++) {
                if (Utils.getFourDigitPan(tipPagerAdapterList.get(i).getCardMaskPan()).equals(txnNumber)) {
                    return true;
                }
            }
            return false;
        } else if (type.equalsIgnoreCase("invoice")) {
            for (int i = 0; i < tipPagerAdapterList.size(); i++) {
                // A non-numeric invoice on either side throws NumberFormatException here. That
                // exception reaches the catch in getFilterList.
                if (Double.parseDouble(tipPagerAdapterList.get(i).getInvoice()) == Double.parseDouble(txnNumber)) {
                    return true;
                }
            }
            return false;
        } else if (type.equalsIgnoreCase("approval_code")) {
            for (int i = 0; i < tipPagerAdapterList.size(); i++) {
                if (Utils.checkStringValue(tipPagerAdapterList.get(i).getTagValue1())) {
                    String[] arr = tipPagerAdapterList.get(i).getTagValue1().split(",");
                    String a = "";
                    String b = "";
                    String c = "";

                    // A tagValue1 with more than three parts leaves a, b and c as "", so none of
                    // its parts can match. For example, "A1,B2" gives a = "A1" and b = "B2", and a
                    // search for "B2" matches.
                    if (arr.length == 3) {
                        a = arr[0];
                        b = arr[1];
                        c = arr[2];
                    } else if (arr.length == 2) {
                        a = arr[0];
                        b = arr[1];
                    } else if (arr.length == 1) {
                        a = arr[0];
                    }

                    if ((a.equals(txnNumber) || b.equals(txnNumber) || c.equals(txnNumber))) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * On the first page only the right arrow is active, on the last page only the left one, and on
     * any page between both are active. With a single page the arrows are hidden by
     * hideArrowAndCountViews.
     */
    private void enableSwipeArrow() {
        if (selectedPagePosition == 0) {
            enableLeftArrow(false);
            enableRightArrow(true);
        } else {
            if (selectedPagePosition == (transactionListSize - 1)) {
                enableLeftArrow(true);
                enableRightArrow(false);
            } else {
                enableLeftArrow(true);
                enableRightArrow(true);
            }
        }

    }

    /**
     * A disabled arrow is drawn at 0.4 alpha and its click does nothing. Each call replaces the
     * click listener, so the most recent call sets the behaviour.
     */
    private void enableLeftArrow(boolean isEnable) {
        leftArrowImage.setVisibility(View.VISIBLE);
        leftArrowImage.setAlpha(isEnable ? 1f : 0.4f);
        leftArrowImage.setOnClickListener(view -> {
            if (isEnable) {
                moveToTipCard(false);
            }
        });
    }

    private void enableRightArrow(boolean isEnable) {
        rightArrowImage.setVisibility(View.VISIBLE);
        rightArrowImage.setAlpha(isEnable ? 1f : 0.4f);
        rightArrowImage.setOnClickListener(view -> {
            if (isEnable) {
                moveToTipCard(true);
            }
        });
    }

    /**
     * Runs when the adapter reports tip entry on the current page. It compares the entered text
     * with the stored adjusted tip, updates the page total and the Transaction fields, and adds or
     * removes the entry's key in tipCheckHashMap.
     */
    private void onTipAdjustedDone(ArrayList<Transaction> tipPagerAdapterList) {

        if (tipPagerAdapter != null && tipPagerAdapterList.size() > 0) {
            String adjustedTipFromEdt = "";
            String adjustedTipFromEdtHint = "";
            adjustedTipFromEdt = adjustedTipFromEdt + tipPagerAdapter.getCurrentEditText(selectedPagePosition).getText();
            // The key is the transaction's position in transactionList, found with indexOf. The
            // same key is therefore used for a transaction whether it is reached through a
            // filtered pager or the full one.
            int tipKey = transactionList.indexOf(tipPagerAdapterList.get(selectedPagePosition));
            // The previous tip is the stored adjustedTip when Utils.isValidAmount accepts it.
            // Otherwise it is the entry's hint text, which the else branch below compares with
            // "TIP".
            if (Utils.isValidAmount(tipPagerAdapterList.get(selectedPagePosition).adjustedTip))
                adjustedTipFromEdtHint = tipPagerAdapterList.get(selectedPagePosition).adjustedTip;
            else
                adjustedTipFromEdtHint = adjustedTipFromEdtHint + tipPagerAdapter.getCurrentEditText(selectedPagePosition).getHint().toString();

            String baseAmountFromEdt = "";
            // The base amount is taken from the page's amount view only when Utils.isValidAmount
            // accepts that text; otherwise it stays "". A dollar sign is removed before the total
            // is computed.
            if (Utils.isValidAmount(tipPagerAdapter.getTxnAmount(selectedPagePosition).getText().toString()))
                baseAmountFromEdt = baseAmountFromEdt + tipPagerAdapter.getTxnAmount(selectedPagePosition).getText().toString();
            Utils.logPrint('E', "adjustedTipFromEdt:::" + adjustedTipFromEdt);
            Utils.logPrint('E', "adjustedTipFromEdtHint:::" + adjustedTipFromEdtHint);

            if (Utils.checkStringValue(adjustedTipFromEdt)) {
                String adjustTipFromArray = tipPagerAdapterList.get(selectedPagePosition).getAdjustedTip();
                Utils.logPrint('I', "adjustTipFromArray:::" + adjustTipFromArray);
                // The comparison ignores case and is done on the raw strings. An entry equal to
                // the stored adjustedTip changes nothing here.
                if (!adjustedTipFromEdt.equalsIgnoreCase(adjustTipFromArray)) {

                    String sumAmount = tipPagerAdapterList.get(selectedPagePosition).getSumAmount();
                    Utils.logPrint('E', "tip_adjust_check::::" + sumAmount);
                    Utils.logPrint('E', "tip_adjust_check::::" + ((Utils.checkStringValue(adjustedTipFromEdtHint) && !adjustedTipFromEdtHint.equalsIgnoreCase("TIP")) ? tipPagerAdapter.getTotalAmountWithOutTipAdjusted(selectedPagePosition, sumAmount, adjustedTipFromEdtHint) : sumAmount));

                    Utils.logPrint('E', "tip_adjust_check:baseAmount::::" + baseAmountFromEdt);
                    Utils.logPrint('E', "tip_adjust_check:baseAmount::::" + adjustedTipFromEdt);

                    // The new total is computed by the adapter from the page's base amount and the
                    // entered tip, and is then written back to the page at once.
                    String updatedSumAmount = tipPagerAdapter.getTotalAmountAfterTipAdjusted(selectedPagePosition, Utils.getAmountWithoutDollarSign(baseAmountFromEdt), adjustedTipFromEdt);
                    Utils.logPrint('E', "tip_adjust_check::6::" + updatedSumAmount);
                    tipPagerAdapter.setTotalAmountAfterTipAdjusted(selectedPagePosition, updatedSumAmount);
                    tipPagerAdapterList.get(selectedPagePosition).setCurrentAdjustedTip(adjustedTipFromEdt);
                    tipPagerAdapterList.get(selectedPagePosition).setPreviousAdjustedTip(adjustedTipFromEdtHint);
                    // Marks the transaction as needing a new adjustment: both status flags are set
                    // to false and allowTipAdjust is set to true, so getTipAdjustedList will
                    // include it.
                    tipPagerAdapterList.get(selectedPagePosition).setISOTipAdjusted(false);
                    tipPagerAdapterList.get(selectedPagePosition).setTipAdjustTxnStatus(false);
                    tipPagerAdapterList.get(selectedPagePosition).setAllowTipAdjust(true);
                    tipCheckHashMap.put(tipKey, adjustedTipFromEdt);
                } else {
                    if (!Utils.checkStringValue(adjustedTipFromEdt)) {
                        tipPagerAdapterList.get(selectedPagePosition).setAdjustedTip("0.00");
                        Utils.logPrint('E', "tip_adjust_check::7::");

                        tipPagerAdapter.setTotalAmountAfterTipAdjusted(selectedPagePosition, "0.00");
                        tipCheckHashMap.remove(tipKey);
                    }
                }
            } else {
                // An empty entry whose hint is still "TIP" resets the tip and total to "0.00". Any
                // empty entry drops the page from tipCheckHashMap and from the adjusted list.
                if (Utils.checkStringValue(adjustedTipFromEdtHint) && adjustedTipFromEdtHint.equalsIgnoreCase("TIP")) {
                    tipPagerAdapterList.get(selectedPagePosition).setAdjustedTip("0.00");
                    Utils.logPrint('E', "tip_adjust_check::8::");

                    tipPagerAdapter.setTotalAmountAfterTipAdjusted(selectedPagePosition, "0.00");
                }
                tipPagerAdapterList.get(selectedPagePosition).setAllowTipAdjust(false);
                tipCheckHashMap.remove(tipKey);
            }

        }
    }

    /**
     * Moves the pager one page forward or back from selectedPagePosition. Nothing happens when
     * transactionList is empty or when the forward target would reach transactionList's size.
     */
    private void moveToTipCard(boolean isRight) {
        int listSize = transactionList.size();

        if (listSize > 0) {
            int nextPosition = isRight ? selectedPagePosition + 1 : selectedPagePosition - 1;
            if (nextPosition < listSize) {
                tipViewPager.setCurrentItem(nextPosition);
            }
        }
    }

    /**
     * Rebuilds one filter's result list from transactionList. If the pre-check finds no match, a
     * toast is shown and the pager stays as it is. Matches are collected, deduplicated and
     * reversed, then shown with isFiltered set to true. Any exception, such as a non-numeric
     * invoice, is only logged.
     */
    private void getFilterList(String type, String txnNumber, boolean isAutoFill) {
        try {
            if (type.equalsIgnoreCase("card")) {
                filterListByCard.clear();
                if (checkTxninArrayListFilter(type, txnNumber, transactionList)) {
                    cardLoop:
                    for (Transaction t : transactionList) {
                        if (Utils.getFourDigitPan(t.getCardMaskPan()).equals(txnNumber)) {
                            double invoiceTran = Double.parseDouble(t.getInvoice());
                            // If a matching transaction has the same invoice number as one already
                            // collected, it is skipped and the search goes on.
                            for (Transaction transaction : filterListByCard) {
                                if (Utils.checkStringValue(transaction.getInvoice()))
                                    if (invoiceTran == Double.parseDouble(transaction.getInvoice())) {
                                        continue cardLoop;
                                    }
                            }
                            filterListByCard.add(t);
                        }
                    }
                    if (!filterListByCard.isEmpty()) {
                        enableTransactionList(true);
                        // transactionList is already reversed from the fetched order, so reversing
                        // the matches puts them back in fetched order. For example, fetched [A, B,
                        // C] becomes [C, B, A]; matches B and A are found as [B, A], and reversing
                        // gives [A, B].
                        filterListByCard = reverseArrayList(filterListByCard);
                        adaptTransactionsToPager(filterListByCard, true);
                    } else
                        enableTransactionList(false);
                } else {
                    Toast.makeText(context, "No Transactions from Card No " + txnNumber, Toast.LENGTH_SHORT).show();
                }
            } else if (type.equalsIgnoreCase("invoice")) {
                filterListByInvoice.clear();

                if (checkTxninArrayListFilter(type, txnNumber, transactionList)) {
                    invoiceLoop:
                    for (Transaction t : transactionList) {
                        if (Utils.checkStringValue(t.getInvoice())) {

                            double transactionNumber = Double.parseDouble(t.getInvoice());
                            // Invoices are compared as doubles, so leading zeros and a trailing
                            // ".0" do not block a match. A transaction whose invoice is rejected
                            // by Utils.checkStringValue is skipped before parsing.
                            if (transactionNumber == Double.parseDouble(txnNumber)) {

                                for (Transaction transaction : filterListByInvoice) {
                                    if (Utils.checkStringValue(transaction.getInvoice()))
                                        if (transactionNumber == Double.parseDouble(transaction.getInvoice())) {
                                            continue invoiceLoop;
                                        }
                                }

                                filterListByInvoice.add(t);
                            }
                        }
                    }
                    if (!filterListByInvoice.isEmpty()) {
                        enableTransactionList(true);
                        filterListByInvoice = reverseArrayList(filterListByInvoice);
                        adaptTransactionsToPager(filterListByInvoice, true);
                        // Only the invoice field is emptied after a successful match. The card and
                        // tag fields keep their text.
                        invoiceEdt.setText("");
                    } else
                        enableTransactionList(false);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_txn_from_invoice_no) + " " + txnNumber, Toast.LENGTH_SHORT).show();
                }
            } else if (type.equalsIgnoreCase("approval_code")) {
                filterListByTag.clear();

                if (checkTxninArrayListFilter(type, txnNumber, transactionList)) {
                    tagLoop:
                    for (Transaction t : transactionList) {
                        if (Utils.checkStringValue(t.getTagValue1())) {
                            String[] arr = t.getTagValue1().split(",");
                            String a = "";
                            String b = "";
                            String c = "";

                            if (arr.length == 3) {
                                a = arr[0];
                                b = arr[1];
                                c = arr[2];
                            } else if (arr.length == 2) {
                                a = arr[0];
                                b = arr[1];
                            } else if (arr.length == 1) {
                                a = arr[0];
                            }

                            // Matching here uses the same split of tagValue1 into up to three
                            // comma-separated parts as checkTxninArrayListFilter. Duplicates are
                            // then dropped by numeric invoice, as in the card branch.
                            if (a.equals(txnNumber) || b.equals(txnNumber) || c.equals(txnNumber)) {
                                double invoiceTran = Double.parseDouble(t.getInvoice());
                                for (Transaction transaction : filterListByTag) {
                                    if (Utils.checkStringValue(transaction.getInvoice()))
                                        if (invoiceTran == Double.parseDouble(transaction.getInvoice())) {
                                            continue tagLoop;
                                        }
                                }
                                filterListByTag.add(t);
                            }
                        }
                    }
                    if (!filterListByTag.isEmpty()) {
                        enableTransactionList(true);
                        filterListByTag = reverseArrayList(filterListByTag);
                        adaptTransactionsToPager(filterListByTag, true);
                    } else
                        enableTransactionList(false);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_txn_from_tag) + " " + txnNumber, Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Returns a new list; the list passed in is left unchanged.
     */
    public ArrayList<Transaction> reverseArrayList(ArrayList<Transaction> alist) {
        // Arraylist for storing reversed elements
        ArrayList<Transaction> revArrayList = new ArrayList<Transaction>();
        for (int i = alist.size() - 1; i >= 0; i--) {

            // Append the elements in reverse order
            revArrayList.add(alist.get(i));
        }

        // Return the reversed arraylist
        return revArrayList;
    }


    /**
     * Takes the fetched data, which is cast without a check to a list of Transaction. An empty or
     * null list clears transactionList and shows the error view. In that case, when getSpinMode()
     * is true, it also sends an error through LocalSpinConnector and closes with result 1. A
     * non-empty list replaces transactionList in reversed order, so the last fetched item becomes
     * page 1.
     */
    private void setFilterList(Object filterList) {
        ArrayList<Transaction> tempList = (ArrayList<Transaction>) filterList;
        if (tempList == null || tempList.isEmpty()) {
            transactionList.clear();
            enableTransactionList(false);
            setFilterLayoutDefault();
            if (getSpinMode()) {
                new LocalSpinConnector().sendErrorResponse(activity, getString(R.string.txndatanotfound), Utils.getEnStringResource(context, R.string.txndatanotfound));
                closePage(1);
            }
        } else {
            transactionList.clear();
            tempList = reverseArrayList(tempList);
            // txnList is appended to without being cleared first, unlike transactionList.
            txnList.addAll(tempList);
            transactionList.addAll(tempList);
            enableTransactionList(true);
            adaptTransactionsToPager(transactionList, false);
            setFilterLayoutDefault();
        }
    }

    /**
     * Always builds a new adapter and copies the given list into tipPagerAdapterList, so list
     * positions and page positions line up. When a page's tip entry gains focus, numeric input is
     * routed to TIP_ADJUST. The total and transactionListSize are set before the count label is
     * drawn, so the label reads "1/n" from the start.
     */
    private void adaptTransactionsToPager(ArrayList<Transaction> filterList, boolean isFiltered) {
        tipPagerAdapterList.clear();
        tipPagerAdapterList.addAll(filterList);
        selectedPagePosition = 0;
        tipPagerAdapter = new TipPagerAdapter(getSupportFragmentManager(), Utils.dpToPixels(2, context));
        tipPagerAdapter.setTipAdjustInterface(new TipAdjustInterface() {
            @Override
            public void onTipAdjusting(String adjustedTip) {
                onTipAdjustedDone(tipPagerAdapterList);
            }

            @Override
            public void onTipEntryFocused(boolean isHasFocus) {
                Utils.logPrint('E', "TIP-FragFocused--" + isHasFocus);
                if (isHasFocus) {
                    showNumericKeyboard();
                    currentEditText = TIP_ADJUST;
                }
            }
        });
        tipPagerAdapter.adaptTransactionItems(filterList, isFiltered);
        tipViewPager.setAdapter(tipPagerAdapter);
        tipPagerAdapter.notifyDataSetChanged();

        transactionListSize = filterList.size();
        // With two or more pages the arrows, the count and the swipe hint are shown, with the left
        // arrow disabled on page 1. With one page or none they are hidden.
        if (filterList.size() > 1) {
            enableLeftArrow(false);
            enableRightArrow(true);
            updateListCountIntoTxtView(1);
            hideArrowAndCountViews(false);
            animateArrows();
        } else hideArrowAndCountViews(true);
    }

    private void hideArrowAndCountViews(boolean isGone) {
        swipeArrowLinear1.setVisibility(isGone ? View.GONE : View.VISIBLE);
        countRelative.setVisibility(!isGone ? View.VISIBLE : View.GONE);
    }

    /**
     * The swipe hint text takes the theme's primary colour while the expand animation runs, and
     * returns to grey_light1 when it ends.
     */
    private void animateArrows() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.expand_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Integer color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
                swipeText.setTextColor(color);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                swipeText.setTextColor(getResources().getColor(R.color.grey_light1));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        swipeArrowLinear1.startAnimation(animation);
    }

    /**
     * Switches between the pager and the error text. The Next icon is only dimmed and its click
     * stays active, which is why validateForNextPage checks for an empty list itself.
     */
    private void enableTransactionList(boolean status) {
        nextIcon.setAlpha(status ? 1f : 0.4f);
        errorTxt.setVisibility(!status ? View.VISIBLE : View.GONE);
        pagerRelative.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a 1-based page number over the size of the shown list, for example "2/5".
     */
    private void updateListCountIntoTxtView(int count) {
        listCountTxt.setText(count + "/" + transactionListSize);
    }

    /**
     * Request code 2 is the value that onActivityResult checks to handle the summary screen's
     * answer.
     */
    private void moveToNextScreen(TipWithList tipWithList) {
        Intent intent = new Intent(context, UITipSummaryScreen.class);
        intent.putExtra("intentTipAdjustObj", tipWithList);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onBackPressed() {
        closePage(1);
    }

    /**
     * Every close in this class passes 1, and the result Intent it sends carries no extras.
     */
    private void closePage(int result) {
        setResult(result, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the summary screen is cancelled, the user stays here and start is called on the
        // timeout helper. A result of 1 closes this screen with 1 as well, so the caller sees the
        // same code. Request code 3 closes the screen whatever its result.
        if (requestCode == 2) {
            if (resultCode == RESULT_CANCELED) {
                startScreenTimeOutThread();
            } else if (resultCode == 1) {
                closePage(1);
            }
        } else if (requestCode == 3) {
            closePage(1);
        }
    }

    /**
     * Shows the numeric keyboard and hides the alphanumeric one. Each visibility is changed only
     * if it differs from the target, so repeated calls have no extra effect.
     */
    private void showNumericKeyboard() {
        if (keyboardView.getVisibility() == View.GONE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        if (alphaNumericKeyBoard.getVisibility() == View.VISIBLE) {
            alphaNumericKeyBoard.setVisibility(View.GONE);
        }
    }

    private void showAlphaNumericKeyboard() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
        if (alphaNumericKeyBoard.getVisibility() == View.GONE) {
            alphaNumericKeyBoard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the screen is in the foreground, every callback closes it. In the background, it
     * closes only when context is set, the weak reference still holds this screen and
     * Utils.isSleepState(context) is true. Any exception is logged rather than thrown.
     */
    @Override
    public void callBack(int thread) {
        try {
            Utils.logPrint('I', "callback return TIP adjust" + thread);
            WeakReference<Context> getContext = getmContext();
            if (!isActivtyForeGround) {
                if (context == null || getContext == null || !(getContext.get() instanceof UITipAdjustScreen) || !Utils.isSleepState(context)) {
                    return;
                }
            }
            closePage(1);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void startScreenTimeOutThread() {
    }

    public void stopScreenTimeOutThread() {
    }

}
