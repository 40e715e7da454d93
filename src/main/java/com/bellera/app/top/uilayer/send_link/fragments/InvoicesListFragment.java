/*
 * Shows a paged list of payment-link invoices loaded from the network. Users can filter the list
 * by phone number, email or reference with the in-fragment keyboards, refresh one row's status, or
 * open a receipt reprint. onViewCreated loads page one. Reaching the bottom of the list fetches
 * further pages with the same filter, and pageNumber, query/queryValue and listGeneration are
 * shared so a newer first-page or filter load discards late page results. Focusing a filter field
 * records it in currentEditText, hides the other fields and opens the matching keyboard. Keys edit
 * that field, and Done sends a filtered request through NetworkCall.getInvoiceList, whose reply
 * Gson parses into InvoiceResponse.
 */
package com.bellera.app.top.uilayer.send_link.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.send_link.InvoiceListReq;
import com.bellera.app.top.business.models.send_link.invoices.InvoiceResponse;
import com.bellera.app.top.business.models.send_link.invoices.LinkInvoice;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitUpdateCallBack;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIReprintReceiptActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.DomainModel;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.SendLinkAdapter;
import com.bellera.app.top.uilayer.pre_sale_ticket.UITxnStatusActivity;
import com.bellera.app.top.uilayer.send_link.adapters.InvoicesListAdapter;
import com.bellera.app.top.uilayer.send_link.interfaces.InvoiceItemListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class InvoicesListFragment extends Fragment {

    /**
     * Tags stored in currentEditText to mark which filter field is active; the typing, delete,
     * done and clear handlers switch on these values.
     */
    private final String PHONE_NUMBER = "PHONE_NUMBER";
    private final String EMAIL_ID = "EMAIL_ID";
    private final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
    private final String DESCRIPTION = "DESCRIPTION";
    /**
     * Keyboard kinds passed to showKeyboard: the numeric keyboard lives in the bottom sheet, the
     * email keyboard in its own layout with the domain chips.
     */
    private final String NUMBER_KEYBOARD = "NUMBER_KEYBOARD";
    private final String EMAIL_KEYBOARD = "EMAIL_KEYBOARD";

    private TextInputEditText editTextMobile;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextReference;
    private AppCompatImageView filterClose;
    private Context context = null;
    private InvoicesListAdapter invoicesListAdapter = null;
    /**
     * Items requested per page in every list, filter, pagination and row-refresh request.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Next page to request. First-page and filter loads reset it to 1, and it moves up after each
     * page that returns items, so it holds 2 once page one has loaded.
     */
    private int pageNumber = 1;
    /**
     * Set while a next-page request is in flight so that repeated scroll-end events start only one
     * request at a time.
     */
    private boolean isLoadingNextPage = false;
    /**
     * Incremented by each first-page or filter load; a next-page request captures it and drops its
     * result if the value changed before the reply arrived.
     */
    private int listGeneration = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar, paginationProgressBar;
    private RecyclerView recyclerViewBatch;
    private LinearLayout noInvoiceLinear;
    /**
     * Backing list for the adapter: setInvoicesListData clears and refills it, and pagination
     * appends to it.
     */
    private final ArrayList<LinkInvoice> linkInvoiceArrayList = new ArrayList<>();
    private KeyboardView numberKeyboard;
    /**
     * Tag of the focused filter field, or null once a focus listener reports focus lost; set
     * before the keyboard opens so key presses reach the right field.
     */
    private String currentEditText = null;

    private KeyboardView keyboardView;
    private KeyboardViewEmail emailKeyboard;
    private SendLinkAdapter domainAdapter = null;
    // key board bottom sheet
    private BottomSheetBehavior keyBoardSheetBehavior;
    private LinearLayout keyBoardBottomSheet;
    private CardView keyboardLayout;
    private LinearLayout emailKeyBoardLinear;
    private RecyclerView domainsRecycler;
    private DAO dao = null;
    private AppCompatTextView toolBarTitle;
    private TextInputLayout editTextMobileLayout, editTextEmailLayout, editTextRefLayout;
    /**
     * Filter type and value reused by next-page requests; paging sends a filtered request only
     * while both pass Utils.checkStringValue.
     */
    private String query = NetWorkConstants.ref;
    private String queryValue = "";
    private LinearLayoutCompat backLinear, addNewPresaleLinear;
    private Animation editTextAnimation;
    /**
     * Cached instance returned by newInstance; onStop and onDestroyView set it back to null so the
     * next call builds a fresh fragment.
     */
    private static InvoicesListFragment fragment;

    /**
     * Returns the cached fragment while one exists, otherwise creates and caches a new one.
     */
    public static InvoicesListFragment newInstance() {
        if (fragment == null) {
            fragment = new InvoicesListFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_uisend_payment_link_txn_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first because every later step uses the views and dao it looks up.
        initView(view);
        setTitle();
        initRecycleView();
        getInvoiceList();
        initFilterLayout();
        initKeyBoard();
        initDomainNamesRecycler();
        initKeyBoardBottomSheet();
        // A pull gives no lasting spinner of its own, since the list shows its own progress bar.
        // It also empties queryValue, so later paging is unfiltered, clears all fields and reloads
        // page one.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // This method is called when user swipe refresh layout.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            queryValue = "";
            clearAllEditText();
            getInvoiceList();
        });
    }

    private void initView(View view) {
        // The host activity serves as the context for the database, adapters, toasts and intents.
        context = getActivity();
        Activity activity = getActivity();
        dao = AppDatabase.getDatabase(context).dao();
        if (activity != null) {
            // The add-button and toolbar title are looked up in the host activity's layout, not
            // this fragment's view, and only when an activity is attached.
            addNewPresaleLinear = activity.findViewById(R.id.pst_add_linear);
            toolBarTitle = activity.findViewById(R.id.toolBarTitle);
            addNewPresaleLinear.setVisibility(View.GONE);
        }
        swipeRefreshLayout = view.findViewById(R.id.fil_swipeRefreshLayout);
        recyclerViewBatch = view.findViewById(R.id.fil_invoicesRecycler);
        progressBar = view.findViewById(R.id.fil_progressBar);
        paginationProgressBar = view.findViewById(R.id.fil_paginationProgressBar);
        noInvoiceLinear = view.findViewById(R.id.lni_noInvoiceLinear);

        editTextMobile = view.findViewById(R.id.editTextMobile);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextReference = view.findViewById(R.id.editTextRef);
        filterClose = view.findViewById(R.id.arr_filterCloseIcon);
        emailKeyBoardLinear = view.findViewById(R.id.keyboardEmailLL);
        domainsRecycler = view.findViewById(R.id.recyclerViewDomain);
        emailKeyboard = view.findViewById(R.id.keyboardViewEmail);

        keyBoardBottomSheet = view.findViewById(R.id.vk_bottomSheetLinear);
        numberKeyboard = view.findViewById(R.id.vk_bottomSheetKeyBoard);

        editTextMobileLayout = view.findViewById(R.id.editTextMobileLayout);
        editTextEmailLayout = view.findViewById(R.id.editTextEmailLayout);
        editTextRefLayout = view.findViewById(R.id.editTextRefLayout);
    }

    private void setTitle() {
        // toolBarTitle stays null when no activity was attached during initView, so the title is
        // then left unchanged.
        if (toolBarTitle != null) {
            toolBarTitle.setText(getResources().getString(R.string.send_link_lowercase));
        }
    }

    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(linearLayoutManager);
        recyclerViewBatch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means the list cannot move further down; the
                // next page is fetched only once scrolling settles to idle, so one gesture
                // reaching the end triggers one request.
                if (!recyclerView.canScrollVertically(1)
                        && newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        getNextSetOfInvoiceList();
                        Utils.logPrint('E', "reached last position:" + currentEditText);
                    }
                }
            }
        });
    }

    private void initDomainNamesRecycler() {
        // Four domain chips built from string resources, all starting unselected.
        ArrayList<DomainModel> domainModels = new ArrayList<>();
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain1), false));
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain2), false));
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain3), false));
        domainModels.add(new DomainModel(getResources().getString(R.string.at_the_domain4), false));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        domainsRecycler.setLayoutManager(linearLayoutManager);
        // On a chip tap with text "abc" and no at_the_rate text, the field becomes "abc" plus the
        // chip's name. If at_the_rate is present, everything from its first occurrence is replaced
        // by the chip's name, or simply removed when the tapped chip is already selected.
        domainAdapter = new SendLinkAdapter(context, domainModels, (position, model) -> {
            if (model instanceof DomainModel) {
                DomainModel domainModel = (DomainModel) model;
                String value = editTextEmail.getText().toString();
                if (value.contains(getResources().getString(R.string.at_the_rate))) {
                    String beforeAtRate = value.substring(0, value.indexOf(getResources().getString(R.string.at_the_rate)));
                    if (domainModel.isSelected()) {
                        editTextEmail.setText(beforeAtRate);
                    } else {
                        editTextEmail.setText(String.format("%s%s", beforeAtRate, domainModel.getName()));
                    }
                } else {
                    editTextEmail.setText(String.format("%s%s", value, domainModel.getName()));
                }
            }
        });
        domainsRecycler.setAdapter(domainAdapter);
    }

    private void clearDomainSelection() {
        String value = editTextEmail.getText().toString();
        // Chip selection is cleared only after the at_the_rate text is gone, so a chip stays
        // marked while its domain is still in the field.
        if (!value.contains(getResources().getString(R.string.at_the_rate))) {
            if (domainAdapter != null) {
                domainAdapter.clearAllSelection();
            }
        }
    }

    private void initFilterLayout() {
        // Phone numbers are capped at 10 characters whichever way text is entered.
        editTextMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        Utils.disableKeyBoard(editTextMobile);
        Utils.disableKeyBoard(editTextEmail);
        Utils.disableKeyBoard(editTextReference);
        filterClose.setOnClickListener((v) -> {
            query = NetWorkConstants.ref;
            queryValue = "";
            clearEditText();
            getInvoiceList();
        });
        // One animation instance is shared by all three fields and replayed each time one of them
        // gains focus.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        // Gaining focus isolates this field: the other two layouts are hidden, the close icon is
        // shown and the numeric keyboard opens. currentEditText is set before the keyboard opens.
        editTextMobile.setOnFocusChangeListener((v, hasFocus) -> {
            currentEditText = hasFocus ? PHONE_NUMBER : null;
            changeEditTextSize(editTextMobile, hasFocus);
            if (hasFocus) {
                editTextEmailLayout.setVisibility(View.GONE);
                editTextRefLayout.setVisibility(View.GONE);
                filterClose.setVisibility(View.VISIBLE);
                editTextMobile.startAnimation(animation);
                openKeyBoardLayout(NUMBER_KEYBOARD);
            } else {
                String mobileNo = editTextMobile.getText().toString();
                if (Utils.checkStringValue(mobileNo)) {
                    if (mobileNo.length() > 6) {
                        editTextMobile.setText(editTextMobile.getText().toString());
                    }
                }
            }
        });

        // Same pattern as the phone field, but it opens the email keyboard, which shows the domain
        // chips because currentEditText is EMAIL_ID by then.
        editTextEmail.setOnFocusChangeListener((v, hasFocus) -> {
            currentEditText = hasFocus ? EMAIL_ID : null;
            changeEditTextSize(editTextEmail, hasFocus);
            if (hasFocus) {
                editTextMobileLayout.setVisibility(View.GONE);
                editTextRefLayout.setVisibility(View.GONE);
                filterClose.setVisibility(View.VISIBLE);
                editTextEmail.startAnimation(animation);
                openKeyBoardLayout(EMAIL_KEYBOARD);
            } else {
                String email = editTextEmail.getText().toString();
                if (Utils.checkStringValue(email)) {
                    if (email.length() > 6) {
                        editTextEmail.setText(editTextEmail.getText().toString());
                    }
                }
            }
        });

        // Same pattern as the phone field, using the numeric keyboard for reference input.
        editTextReference.setOnFocusChangeListener((v, hasFocus) -> {
            currentEditText = hasFocus ? REFERENCE_NUMBER : null;
            changeEditTextSize(editTextReference, hasFocus);
            if (hasFocus) {
                editTextMobileLayout.setVisibility(View.GONE);
                editTextEmailLayout.setVisibility(View.GONE);
                filterClose.setVisibility(View.VISIBLE);
                editTextReference.startAnimation(animation);
                openKeyBoardLayout(NUMBER_KEYBOARD);
            } else {
                String reference = editTextReference.getText().toString();
                if (Utils.checkStringValue(reference)) {
                    if (reference.length() > 1) {
                        editTextReference.setText(editTextReference.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * A focused field, or one holding at most one character, gets the larger _8sdp size, and other
     * fields get _6sdp. The dimension's pixel value is converted as sp and then applied as pixels.
     */
    public void changeEditTextSize(TextInputEditText editText, boolean hasFocus) {
        if (hasFocus || editText.getText().length() <= 1) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp), getResources().getDisplayMetrics()));
        } else {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp), getResources().getDisplayMetrics()));
        }
    }

    private void initKeyBoard() {
        // Both keyboards route their keys to the same handlers, which pick the target field from
        // currentEditText.
        numberKeyboard.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(String value) {
                onKeyboardTyping(value);
            }

            @Override
            public void onDone() {
                onKeyboardDone();
            }

            @Override
            public void onDeleteText() {
                KeyboardDeleteText();
            }

            @Override
            public void onClearAll() {
                onKeyboardClearAll();
            }
        });

        emailKeyboard.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                onKeyboardTyping(value);
            }

            @Override
            public void onDeleteText() {
                KeyboardDeleteText();
            }

            @Override
            public void onClearAll() {
                onKeyboardClearAll();
            }

            @Override
            public void onDone() {
                onKeyboardDone();
            }
        });

    }

    /**
     * Restores the filter bar to its idle state: all three field layouts are shown and both
     * keyboards are hidden.
     */
    private void setFilterLayoutDefault() {
        if (editTextMobileLayout.getVisibility() == View.GONE) {
            editTextMobileLayout.setVisibility(View.VISIBLE);
        }
        if (editTextEmailLayout.getVisibility() == View.GONE) {
            editTextEmailLayout.setVisibility(View.VISIBLE);
        }
        if (editTextRefLayout.getVisibility() == View.GONE) {
            editTextRefLayout.setVisibility(View.VISIBLE);
        }
        closeKeyBoardBottomSheet();
        if (emailKeyBoardLinear.getVisibility() == View.VISIBLE) {
            emailKeyBoardLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the key's text to the focused field; when no field is focused the key is ignored.
     */
    private void onKeyboardTyping(String value) {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    editTextMobile.append(value);
                    break;
                case EMAIL_ID:
                    editTextEmail.append(value);
                    break;
                case REFERENCE_NUMBER:
                    editTextReference.append(value);
                    break;
            }
        }
    }

    /**
     * Removes text from the focused field through Utils.deleteEditTxtValue. For the email field,
     * chip selection is rechecked afterwards in case the at_the_rate text was deleted.
     */
    private void KeyboardDeleteText() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    Utils.logPrint('E', "delete text");
                    Utils.deleteEditTxtValue(editTextMobile);
                    break;
                case EMAIL_ID:
                    Utils.deleteEditTxtValue(editTextEmail);
                    clearDomainSelection();
                    break;
                case REFERENCE_NUMBER:
                    Utils.deleteEditTxtValue(editTextReference);
                    break;
            }
        }
    }

    /**
     * The case is picked before the clearFocus calls below, whose focus listeners reset
     * currentEditText. Each branch empties the other two fields, so only the chosen filter stays
     * visible, then validates and sends that filter and restores the idle filter bar.
     */
    private void onKeyboardDone() {
        Utils.logPrint('E', "onKeyboardDone : " + currentEditText);
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    editTextEmail.setText("");
                    editTextEmail.clearFocus();
                    editTextReference.setText("");
                    editTextReference.clearFocus();
                    editTextMobile.clearFocus();
                    validateMobileNo();
                    if (filterClose.getVisibility() == View.VISIBLE) {
                        filterClose.setVisibility(View.GONE);
                    }
                    setFilterLayoutDefault();
                    break;
                case EMAIL_ID:
                    editTextReference.setText("");
                    editTextReference.clearFocus();
                    editTextMobile.setText("");
                    editTextMobile.clearFocus();
                    editTextEmail.clearFocus();
                    validateEmailId();
                    if (filterClose.getVisibility() == View.VISIBLE) {
                        filterClose.setVisibility(View.GONE);
                    }
                    setFilterLayoutDefault();
                    break;
                case REFERENCE_NUMBER:
                    editTextEmail.setText("");
                    editTextEmail.clearFocus();
                    editTextMobile.setText("");
                    editTextMobile.clearFocus();
                    editTextReference.clearFocus();
                    validateRef();
                    if (filterClose.getVisibility() == View.VISIBLE) {
                        filterClose.setVisibility(View.GONE);
                    }
                    setFilterLayoutDefault();
                    break;
            }
        }
    }

    /**
     * Reference filter: with a value, it hides the keyboards and, if online, stores
     * NetWorkConstants.ref and the value for paging before loading page one. Offline shows the
     * network alert, and an empty field shows a toast.
     */
    private void validateRef() {
        String reference = editTextReference.getText().toString();
        if (Utils.checkStringValue(reference)) {
            closeKeyBoardBottomSheet();
            if (emailKeyBoardLinear.getVisibility() == View.VISIBLE) {
                emailKeyBoardLinear.setVisibility(View.GONE);
            }
            if (Utils.isNetWorkConnected()) {
                query = NetWorkConstants.ref;
                queryValue = reference;
                getFilteredListFromWebService(reference, query);
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } else {
            Utils.showToastMsgInThread(context, getResources().getString(R.string.please_enter_ref_number));
        }
    }

    /**
     * Phone filter: same flow as validateRef, storing "phone" as the query type for later paging.
     */
    private void validateMobileNo() {

        String mobileNumber = editTextMobile.getText().toString();
        if (Utils.checkStringValue(mobileNumber)) {
            closeKeyBoardBottomSheet();
            if (emailKeyBoardLinear.getVisibility() == View.VISIBLE) {
                emailKeyBoardLinear.setVisibility(View.GONE);
            }
            if (Utils.isNetWorkConnected()) {
                query = "phone";
                queryValue = mobileNumber;
                getFilteredListFromWebService(mobileNumber, query);
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } else {
            Utils.showToastMsgInThread(context, getResources().getString(R.string.entermobnum));
        }
    }

    /**
     * Email filter: same flow as validateRef, storing "email" as the query type for later paging.
     */
    private void validateEmailId() {
        String emailId = editTextEmail.getText().toString();
        if (Utils.checkStringValue(emailId)) {
            closeKeyBoardBottomSheet();
            if (emailKeyBoardLinear.getVisibility() == View.VISIBLE) {
                emailKeyBoardLinear.setVisibility(View.GONE);
            }
            if (Utils.isNetWorkConnected()) {
                query = "email";
                queryValue = emailId;
                getFilteredListFromWebService(emailId, query);
            } else {
                Utils.showNetWorkNotAvailableAlert(context);
            }
        } else {
            Utils.showToastMsgInThread(context, getResources().getString(R.string.please_email_id));
        }
    }

    /**
     * Empties only the focused field; emptying the email field also clears the chip selection,
     * since the at_the_rate text is then gone.
     */
    public void onKeyboardClearAll() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    editTextMobile.setText("");
                    break;
                case EMAIL_ID:
                    editTextEmail.setText("");
                    clearDomainSelection();
                    break;
                case REFERENCE_NUMBER:
                    editTextReference.setText("");
                    break;
            }
        }
    }

    /**
     * Used by swipe refresh: empties and unfocuses all three fields but leaves layout visibility
     * as it is.
     */
    private void clearAllEditText() {
        editTextEmail.setText("");
        editTextEmail.clearFocus();
        editTextMobile.setText("");
        editTextMobile.clearFocus();
        editTextReference.setText("");
        editTextReference.clearFocus();
    }

    /**
     * Used by the close icon: empties only the focused field, hides the close icon and restores
     * the idle filter bar with keyboards hidden.
     */
    private void clearEditText() {
        if (Utils.checkStringValue(currentEditText)) {
            switch (currentEditText) {
                case PHONE_NUMBER:
                    editTextMobile.setText("");
                    editTextMobile.clearFocus();
                    break;
                case EMAIL_ID:
                    editTextEmail.setText("");
                    editTextEmail.clearFocus();
                    clearDomainSelection();
                    break;
                case REFERENCE_NUMBER:
                    editTextReference.setText("");
                    editTextReference.clearFocus();
                    break;
            }
        }
        if (filterClose.getVisibility() == View.VISIBLE) {
            filterClose.setVisibility(View.GONE);
        }
        setFilterLayoutDefault();
    }

    /**
     * Forwards to showKeyboard with the requested keyboard kind.
     */
    private void openKeyBoardLayout(String keyboardType) {
        boolean keyboardView = true;
        slideKeyboard(keyboardView, keyboardType);

    }

    private void slideKeyboard(boolean viewState, String keyboardType) {
        showKeyboard(keyboardType);
    }

    private void showKeyboard(String keyboardType) {
        Utils.logPrint('E', "keyboardType: " + keyboardType);
        // Only one keyboard is visible at a time: the numeric one expands the bottom sheet, while
        // the email one collapses the sheet and shows its own layout.
        switch (keyboardType) {
            case NUMBER_KEYBOARD:
                openKeyBoardBottomSheet();
                numberKeyboard.setVisibility(View.VISIBLE);
                emailKeyBoardLinear.setVisibility(View.GONE);
                break;
            case EMAIL_KEYBOARD:
                closeKeyBoardBottomSheet();
                numberKeyboard.setVisibility(View.GONE);
                emailKeyBoardLinear.setVisibility(View.VISIBLE);
                // Requires currentEditText to be set before an email keyboard request; the focus
                // listeners set it before opening the keyboard.
                if (currentEditText.equalsIgnoreCase(DESCRIPTION)) {
                    domainsRecycler.setVisibility(View.GONE);
                } else if (currentEditText.equalsIgnoreCase(EMAIL_ID)) {
                    domainsRecycler.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void initKeyBoardBottomSheet() {
        keyBoardSheetBehavior = BottomSheetBehavior.from(keyBoardBottomSheet);
        // Dragging is disabled, so the sheet moves only through openKeyBoardBottomSheet and
        // closeKeyBoardBottomSheet.
        keyBoardSheetBehavior.setDraggable(false);
        keyBoardSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float increasedOffset) {

            }
        });
    }

    private void openKeyBoardBottomSheet() {
        // The sheet is made visible before it is expanded, and the state is changed only when it
        // is not already expanded.
        keyBoardBottomSheet.setVisibility(View.VISIBLE);
        if (keyBoardSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void closeKeyBoardBottomSheet() {
        // Hides the sheet and collapses it if expanded, so the next open expands it again.
        keyBoardBottomSheet.setVisibility(View.GONE);
        if (keyBoardSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            keyBoardSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void showListProgress(boolean isShow) {
        // true hides the list and shows the centre spinner, and false does the reverse. Either way
        // the empty-state view is hidden, so callers may follow with showNoInvoiceLayout.
        if (recyclerViewBatch.getVisibility() == (isShow ? View.VISIBLE : View.GONE)) {
            recyclerViewBatch.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

        if (progressBar.getVisibility() == (isShow ? View.GONE : View.VISIBLE)) {
            progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (noInvoiceLinear.getVisibility() == View.VISIBLE) {
            noInvoiceLinear.setVisibility(View.GONE);
        }
    }

    private void showNoInvoiceLayout() {
        // Shows only the empty-state view, hiding the spinner and the list.
        if (noInvoiceLinear.getVisibility() == View.GONE) {
            noInvoiceLinear.setVisibility(View.VISIBLE);
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (recyclerViewBatch.getVisibility() == View.VISIBLE) {
            recyclerViewBatch.setVisibility(View.GONE);
        }
    }

    // Filter net work call for invoices
    private void getFilteredListFromWebService(String refNumberValue, String query) {
        // Each filter restarts from page one through filterInvoiceItem.
        filterInvoiceItem(refNumberValue, query);
    }

    /**
     * Call this network call to get invoice list.
     */
    public void getInvoiceList() {
        // Offline, the empty-state view is shown and no request is made.
        if (Utils.isNetWorkConnected()) {
            showListProgress(true);
            NetworkCall networkCall = new NetworkCall();
            // Page reset and generation bump come before the request, so any next-page reply still
            // in flight is discarded when it arrives.
            pageNumber = 1;
            listGeneration++;
            // An unfiltered first-page request for this device's TPN; the query argument passed
            // below is empty.
            InvoiceListReq getInvoiceRequest = new InvoiceListReq(pageNumber, PAGE_SIZE, BaseActivity.getDeviceTPNNumber());
            networkCall.getInvoiceList(context, dao, getInvoiceRequest,"", new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int responseCode, Object object) {
                    showListProgress(false);
                    // The callback hands back a Retrofit response; reading, parsing and list
                    // update sit inside the try so any failure falls back to the empty-state view.
                    Response<ResponseBody> response = (Response<ResponseBody>) object;
                    try {
                        if (response.body() != null) {
                            String res = response.body().string();
                            if (Utils.checkStringValue(res)) {
                                InvoiceResponse invoiceResponse = new Gson().fromJson(res, InvoiceResponse.class);
                                setInvoicesListData(invoiceResponse);
                                // "001" is set whenever a non-empty body parses, even when it has
                                // no items, and "002" is set on every other outcome. Offline sets
                                // neither.
                                UITxnStatusActivity.setRSPCode("001");
                            } else {
                                showNoInvoiceLayout();
                                UITxnStatusActivity.setRSPCode("002");
                            }
                        } else {
                            showNoInvoiceLayout();
                            UITxnStatusActivity.setRSPCode("002");
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', "exp:" + e.getMessage());
                        showNoInvoiceLayout();
                        UITxnStatusActivity.setRSPCode("002");
                    }

                }

                @Override
                public void onFailure(int responseCode, Object resObject) {
                    showListProgress(false);
                    showNoInvoiceLayout();
                    UITxnStatusActivity.setRSPCode("002");
                }

                @Override
                public void getCall(Call<ResponseBody> call) {

                }

            });
        } else {
            showNoInvoiceLayout();
        }
    }

    /**
     * Call this network call to get next set of invoice list. When user reaches the end of the list of current page.
     */
    private void getNextSetOfInvoiceList() {
        if (Utils.isNetWorkConnected() && !isLoadingNextPage) {
            isLoadingNextPage = true;
            // The generation is captured now, so a filter or refresh started before the reply
            // arrives makes the reply be ignored.
            final int generation = listGeneration;
            paginationProgressBar.setVisibility(View.VISIBLE);
            NetworkCall networkCall = new NetworkCall();
            InvoiceListReq getInvoiceRequest = new InvoiceListReq(pageNumber, PAGE_SIZE, BaseActivity.getDeviceTPNNumber());
            // Filter flags are added only while both a query type and value are stored; after a
            // swipe refresh queryValue is empty, so paging is unfiltered.
            if(Utils.checkStringValue(query) && Utils.checkStringValue(queryValue)){
                getInvoiceRequest.setFilter(true);
                getInvoiceRequest.setQueryString(queryValue);
            }
            Utils.logPrint('E',"query for  scroll end: "+query);
            Utils.logPrint('E',"query value for  scroll end: "+queryValue);
            networkCall.getInvoiceList(context, dao, getInvoiceRequest,query, new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int responseCode, Object object) {
                    isLoadingNextPage = false;
                    paginationProgressBar.setVisibility(View.GONE);
                    Response<ResponseBody> response = (Response<ResponseBody>) object;
                    try {
                        if (response.body() != null) {
                            String res = response.body().string();
                            if (Utils.checkStringValue(res)) {
                                InvoiceResponse invoiceResponse = new Gson().fromJson(res, InvoiceResponse.class);
                                // Items are appended and the page advanced only if no newer list
                                // load started and the page has items. An empty page leaves
                                // pageNumber as is, so the next scroll asks for the same page
                                // again.
                                if (generation == listGeneration && invoiceResponse.getData().getItems().size() > 0) {
                                    pageNumber ++;
                                    linkInvoiceArrayList.addAll(invoiceResponse.getData().getItems());
                                    updateListAdapter();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', "exp:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int responseCode, Object resObject) {
                    // Clearing the flag on failure lets the next scroll-end retry the same page.
                    isLoadingNextPage = false;
                    paginationProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void getCall(Call<ResponseBody> call) {

                }
            });

        }
    }

    /**
     * Replaces the list with page one's items. getData() returning null throws here, which the
     * callers' try blocks turn into the empty-state view.
     */
    private void setInvoicesListData(InvoiceResponse invoiceResponse) {
        linkInvoiceArrayList.clear();
        if (invoiceResponse.getData().getItems().size() > 0) {
            linkInvoiceArrayList.addAll(invoiceResponse.getData().getItems());
            if (linkInvoiceArrayList.size() > 0) {
                // Page one has loaded, so the next request moves on to page two.
                pageNumber++;
                setInvoicesListAdapter();
                // The loaded list is also handed to UITxnStatusActivity through its static setter.
                UITxnStatusActivity.setInvoiceList(linkInvoiceArrayList);
            } else {
                showNoInvoiceLayout();
            }
        } else {
            showNoInvoiceLayout();
        }
    }

    private void setInvoicesListAdapter() {
        // A new adapter is built on every first-page or filter load; pagination only notifies the
        // existing one.
        invoicesListAdapter = new InvoicesListAdapter(context, linkInvoiceArrayList, new InvoiceItemListener() {
            @Override
            public void onRefreshClicked(int position, LinkInvoice linkInvoice, AppCompatImageView refreshItemImage, ProgressBar refreshProgress) {
                Utils.logPrint('E', "Item--onRefreshClicked");
                refreshInvoiceItem(position, linkInvoice, refreshItemImage, refreshProgress);

            }

            @Override
            public void onPrintClicked(int position, LinkInvoice linkInvoice) {
                Utils.logPrint('E', "Item--onPrintClicked");
                setDataToPrint(linkInvoice);
            }
        });
        recyclerViewBatch.setAdapter(invoicesListAdapter);
    }

    private void setDataToPrint(LinkInvoice linkInvoice) {
        // A reprint needs both the invoice's transaction data and its id; otherwise a toast is
        // shown.
        if (linkInvoice.getTxbase_to_invoice() != null && linkInvoice.getId() != null) {
            openReprintScreen(linkInvoice);
        } else {
            Utils.logPrint('E', "Unsupported print data");
            Utils.showToastMsgInThread(context, "Unsupported print data");
        }
    }

    private void openReprintScreen(LinkInvoice linkInvoice) {
        Intent reprintIntent = new Intent(context, UIReprintReceiptActivity.class);
        // Opens the reprint screen in duplicate mode with the card's last four digits; request
        // code 2 identifies the result.
        reprintIntent.putExtra("navigationFrom", "duplicateReprint");
        reprintIntent.putExtra(Constants.CARD_NO_4_DIGITS, linkInvoice.getTxbase_to_invoice().getCardLast4Digit());
        startActivityForResult(reprintIntent, 2);
    }

    private void refreshInvoiceItem(int position, LinkInvoice linkInvoice, AppCompatImageView refreshItemImage, ProgressBar refreshProgress) {
        // The row's refresh icon is swapped for its spinner while the request runs, and both
        // callbacks swap them back.
        if (Utils.isNetWorkConnected()) {
            refreshProgress.setVisibility(View.VISIBLE);
            refreshItemImage.setVisibility(View.GONE);
            NetworkCall networkCall = new NetworkCall();
            // Asks for page one filtered by this invoice's number and reads only the first item
            // returned.
            InvoiceListReq getInvoiceRequest = new InvoiceListReq(1, PAGE_SIZE, BaseActivity.getDeviceTPNNumber());
            getInvoiceRequest.setQueryString(linkInvoice.getInvoiceNumber());
            getInvoiceRequest.setFilter(true);
            networkCall.getInvoiceList(context, dao, getInvoiceRequest,"", new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int responseCode, Object object) {
                    refreshProgress.setVisibility(View.GONE);
                    refreshItemImage.setVisibility(View.VISIBLE);
                    Response<ResponseBody> response = (Response<ResponseBody>) object;
                    try {
                        if (response.body() != null) {
                            String res = response.body().string();
                            if (Utils.checkStringValue(res)) {
                                InvoiceResponse invoiceResponse = new Gson().fromJson(res, InvoiceResponse.class);
                                if (invoiceResponse.getData().getItems().size() > 0) {
                                    String status = invoiceResponse.getData().getItems().get(0).getStatus();
                                    // Status is compared ignoring case. Only when it differs is
                                    // the invoice object updated in place and its row redrawn; an
                                    // equal status leaves the row untouched.
                                    if (!linkInvoice.getStatus().equalsIgnoreCase(status)) {
                                        linkInvoice.setStatus(status);
                                        updateData(linkInvoice, invoiceResponse.getData().getItems().get(0));
                                        if(invoicesListAdapter!=null){
                                            invoicesListAdapter.notifyItemChanged(position);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', "exp:" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int responseCode, Object resObject) {
                    refreshProgress.setVisibility(View.GONE);
                    refreshItemImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void getCall(Call<ResponseBody> call) {

                }
            });
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_des), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies amount and both transaction fields from the fresh server copy into the displayed
     * invoice; status is set separately by the caller.
     */
    private void updateData(LinkInvoice linkInvoice, LinkInvoice linkInvoiceData) {
        linkInvoice.setAmount(linkInvoiceData.getAmount());
        linkInvoice.setTxbase_to_invoice(linkInvoiceData.getTxbase_to_invoice());
        linkInvoice.setTxalter_to_invoice(linkInvoiceData.getTxalter_to_invoice());
    }


    /**
     * filter invoice item by filter button
     *
     * @param refNumberValue value to filter by.
     * @param query filter type.
     */
    private void filterInvoiceItem(String refNumberValue, String query) {
        // Offline shows a toast, while pageNumber, listGeneration and the list stay unchanged.
        if (Utils.isNetWorkConnected()) {
            pageNumber=1;
            listGeneration++;
            showListProgress(true);
            NetworkCall networkCall = new NetworkCall();
            // Page one of the filtered list; query tells the network call which field
            // refNumberValue belongs to.
            InvoiceListReq getInvoiceRequest = new InvoiceListReq(pageNumber, PAGE_SIZE, BaseActivity.getDeviceTPNNumber());
            getInvoiceRequest.setQueryString(refNumberValue);
            getInvoiceRequest.setFilter(true);
            networkCall.getInvoiceList(context, dao, getInvoiceRequest,query,new RetrofitUpdateCallBack() {
                @Override
                public void onSuccess(int responseCode, Object object) {
                    showListProgress(false);
                    Response<ResponseBody> response = (Response<ResponseBody>) object;
                    try {
                        if (response.body() != null) {
                            String res = response.body().string();
                            if (Utils.checkStringValue(res)) {
                                InvoiceResponse invoiceResponse = new Gson().fromJson(res, InvoiceResponse.class);
                                setInvoicesListData(invoiceResponse);
                            } else {
                                showNoInvoiceLayout();
                            }
                        } else {
                            showNoInvoiceLayout();
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', "exp:" + e.getMessage());
                        showListProgress(false);
                        showNoInvoiceLayout();
                    }
                }

                @Override
                public void onFailure(int responseCode, Object resObject) {
                    showListProgress(false);
                    showNoInvoiceLayout();
                }

                @Override
                public void getCall(Call<ResponseBody> call) {

                }
            });
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_des), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateListAdapter() {
        // Pagination has already appended to the adapter's list, so it only needs redrawing;
        // before the first adapter exists there is nothing to redraw.
        if (invoicesListAdapter != null) {
            invoicesListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This method is for P3 Devices key press.
     */
    public void onKeyUpP3KeyCode() {
        // Hardware confirm key acts like the on-screen Done key.
        onKeyboardDone();
    }

    /**
     * This method is for P3 Devices key press for back button.
     */
    public void onKeyUpP3KeyBack() {
        // Hardware back key deletes from the focused field, and does nothing when no field has
        // focus.
        if (Utils.checkStringValue(currentEditText)) {
            KeyboardDeleteText();
        }
    }

    /**
     * This method is for P3 Devices number key press.
     */
    public void onKeyUpNumberTyping() {
        // Hardware number keys only log the focused field here.
        Utils.logPrint('E', "onKeyUpNumberTyping : " + currentEditText);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the cache means newInstance returns a new fragment after this one stops or
        // loses its view.
        fragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragment = null;
    }
}
