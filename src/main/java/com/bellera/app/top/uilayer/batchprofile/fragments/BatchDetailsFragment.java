/*
 * Shows one batch's transaction details and lets the user narrow them with filters. newInstance
 * stores the BatchData in the arguments, while the FilterListener is kept only in a field.
 * onViewCreated binds the views, swaps the fee labels for discount wording when that preference is
 * on, and draws the unfiltered batch. setFilterData picks one filter type and asks BatchManager
 * for matching rows. Its callback fills batchDetailFilterList and filterBatchData, redraws the
 * header and list, and for untipped results shows a tip-adjust row. closeFilterSelection clears
 * that shared filter state and redraws the original batch. When the screen times out, the hosting
 * activity is finished with result code 1.
 */
package com.bellera.app.top.uilayer.batchprofile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.FilterData;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.adapters.AdapterDetailBatch;
import com.bellera.app.top.uilayer.interfaces.FilterListener;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Use the {@link BatchDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BatchDetailsFragment extends Fragment implements ScreenTimeOutCallback {
    /**
     * Holds the hosting activity, set in onViewCreated. It builds the layout manager and adapters,
     * and getBatchFilterData casts it to Activity for the loader.
     */
    private Context context = null;
    private ScreenTimeOutCallback screenTimeOutCallback = null;
    private static final String BATCH_DATA_KEY_DET = "BATCH_DATA_KEY_DET";

    /**
     * These four values are the filterType strings that setFilterData passes to
     * BatchManager.getBatchDetailsFilter.
     */
    private static final String FILTER_TIP = "tip";
    private static final String FILTER_UN_TIP = "untip";
    private static final String FILTER_CARD_TXN = "card_txn";
    private static final String ALL_TXN = "all";
    /**
     * The unfiltered batch from the arguments. Filter results never replace it, so
     * updateBatchHeader's name fallback and closeFilterSelection always go back to it.
     */
    private BatchData batchData = null;
    private FilterListener filterListener = null;
    AppCompatTextView textViewBatch, textViewTrans, textViewTotalAmount, textViewTip, textViewFee, textViewWithOutFee, textViewWithOutTip;
    AppCompatTextView withOutFeeTagTextView,withFeeTagTextView;
    RecyclerView recyclerViewBatch;
    private LinearLayout transactionLinear;
    private CardView transactionHeaderCard;
    private LinearLayout noTransactionLayout;
    private LinearLayout tipAdjustLinear;
    private AppCompatTextView respMsgTxt, respDescriptionTxt;

    /**
     * The last filter given to setFilterData. clearFilterData(true) resets it, while
     * clearFilterData(false) keeps it.
     */
    private FilterData filterData = null;
    /**
     * A single final list that is cleared and refilled but never replaced, so
     * getBatchDetailFilterList always returns the instance last handed to the adapter.
     */
    private final ArrayList<BatchDetailsData> batchDetailFilterList = new ArrayList<>();
    /**
     * Set only when a filter result has rows to show, and reset to null by every clearFilterData
     * call.
     */
    private BatchData filterBatchData = null;

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * The listener is set on the instance directly; only batchData goes into the bundle.
     */
    public static BatchDetailsFragment newInstance(BatchData batchData, FilterListener filterListener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BATCH_DATA_KEY_DET, batchData);
        BatchDetailsFragment batchDetailsFragment = new BatchDetailsFragment();
        batchDetailsFragment.setArguments(bundle);
        batchDetailsFragment.setFilterListener(filterListener);
        return batchDetailsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_details, container, false);
        // Without arguments, batchData stays null and setDetailsData draws nothing.
        if (getArguments() != null) {
            batchData = (BatchData) getArguments().getSerializable(BATCH_DATA_KEY_DET);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        transactionLinear = (LinearLayout) view.findViewById(R.id.abd_transactionLinear);
        transactionHeaderCard = (CardView) view.findViewById(R.id.abd_transactionHeaderCard);
        textViewBatch = (AppCompatTextView) view.findViewById(R.id.abd_batch);
        textViewTrans = (AppCompatTextView) view.findViewById(R.id.abd_trans_id);
        textViewTotalAmount = (AppCompatTextView) view.findViewById(R.id.abd_tot_amount);
        textViewTip = (AppCompatTextView) view.findViewById(R.id.abd_val_tip);
        textViewFee = (AppCompatTextView) view.findViewById(R.id.abd_val_fee);
        textViewWithOutTip = (AppCompatTextView) view.findViewById(R.id.abd_val_with_out_tip);
        textViewWithOutFee = (AppCompatTextView) view.findViewById(R.id.abd_val_with_out_fee);
        recyclerViewBatch = (RecyclerView) view.findViewById(R.id.abd_summary_batch);
        noTransactionLayout = (LinearLayout) view.findViewById(R.id.abc_noTransactionLayout);
        respMsgTxt = (AppCompatTextView) view.findViewById(R.id.lnt_respMsgTxt);
        respDescriptionTxt = (AppCompatTextView) view.findViewById(R.id.lnt_respDescriptionTxt);
        tipAdjustLinear = (LinearLayout) view.findViewById(R.id.abd_tipAdjustLinear);
        withFeeTagTextView = (AppCompatTextView) view.findViewById(R.id.abd_fee_tv);
        withOutFeeTagTextView = (AppCompatTextView) view.findViewById(R.id.abd_with_out_fee_tv);
        // The "trueCashDiscount" preference defaults to false. When it is true, only the two fee
        // captions change to discount wording; the amounts stay the same.
        CommonAppPreference commonAppPreference = new CommonAppPreference(getContext());
        boolean isTrueCashDiscountMode = commonAppPreference.getBoolean("trueCashDiscount",false);
        if(isTrueCashDiscountMode){
            withFeeTagTextView.setText(getResources().getString(R.string.discount));
            withOutFeeTagTextView.setText(getResources().getString(R.string.without_discount));
        }
        // The layout manager must be in place before setDetailsData attaches an adapter.
        initRecycleView();
        setDetailsData(batchData);
    }

    private void setDetailsData(final BatchData batchData) {
        if (batchData != null) {
            updateBatchHeader(batchData);
            if (batchData.getBatch_details() != null && batchData.getBatch_details().size() > 0) {
                // Passing false means the unfiltered data is shown, so all filter state, including
                // filterData, is cleared.
                enableTransactionLayout(false);
                setDetailsListAdapter(batchData.getBatch_details());
            } else {
                showNoTransactionLayout(false);
            }
        }
    }


    /**
     * Draws the header from either the original batch or a filter result, which updates the header
     * through this same path.
     */
    private void updateBatchHeader(BatchData batchData) {
        String batchNum = batchData.getBatch_number();
        String merchLabel = batchData.getProfile_name();
        // Falls back to the original batch's profile name. For example, a filter result with an
        // empty name still shows the name from the arguments.
        merchLabel = Utils.checkStringValue(merchLabel) ? merchLabel : this.batchData.getProfile_name();
        String batchTotal = Utils.getFormattedDoubleNumber(batchData.getBatch_total());
        String tip = Utils.getFormattedDoubleNumber(batchData.getTip());
        String convFee = Utils.getFormattedDoubleNumber(batchData.getFee());
        String withOutFee = Utils.getFormattedDoubleNumber(batchData.getWithout_fee());
        String withOutTip = Utils.getFormattedDoubleNumber(batchData.getWithout_tip());

        textViewBatch.setText(new StringBuilder().append(getResources().getString(R.string.batch)).append(" ").append(Utils.checkStringValue(batchNum) ? batchNum : "1").toString());
        // The profile name appears upper-cased in the transaction text view, or "-" when it fails
        // Utils.checkStringValue.
        textViewTrans.setText(Utils.checkStringValue(merchLabel) ? merchLabel.toUpperCase() : "-");
        setUpHeaderLayout(batchTotal, tip, convFee, withOutFee, withOutTip);
    }

    private void setUpHeaderLayout(final String batchTotal, final String tip, final String convFee, final String withOutFee, final String withOutTip) {
        // Each amount is passed through Utils.checkAmountIsNegativeSign when it passes
        // checkStringValue; otherwise Constants.DEFAULT_AMOUNT is shown.
        textViewTotalAmount.setText(Utils.checkStringValue(batchTotal) ? Utils.checkAmountIsNegativeSign(batchTotal) : Constants.DEFAULT_AMOUNT);
        textViewTip.setText(Utils.checkStringValue(tip) ? Utils.checkAmountIsNegativeSign(tip) : Constants.DEFAULT_AMOUNT);
        textViewFee.setText(Utils.checkStringValue(convFee) ? Utils.checkAmountIsNegativeSign(convFee) : Constants.DEFAULT_AMOUNT);
        textViewWithOutFee.setText(Utils.checkStringValue(withOutFee) ? Utils.checkAmountIsNegativeSign(withOutFee) : Constants.DEFAULT_AMOUNT);
        textViewWithOutTip.setText(Utils.checkStringValue(withOutTip) ? Utils.checkAmountIsNegativeSign(withOutTip) : Constants.DEFAULT_AMOUNT);
    }

    /**
     * A true argument keeps the filter state, while false clears it fully. The tip-adjust row is
     * always hidden here, and the filter callback may show it again right after.
     */
    private void enableTransactionLayout(boolean isFilterData) {
        if (transactionLinear.getVisibility() == View.GONE) {
            transactionLinear.setVisibility(View.VISIBLE);
        }
        if (noTransactionLayout.getVisibility() == View.VISIBLE) {
            noTransactionLayout.setVisibility(View.GONE);
        }
        disableTiAdjustLinear();
        if (!isFilterData) {
            clearFilterData(true);
        }
    }

    /**
     * The message texts are set only while switching from GONE to VISIBLE, so an empty layout that
     * is already visible keeps its earlier wording. The true argument picks the filter wording
     * over the no-transaction wording.
     */
    private void showNoTransactionLayout(final boolean isFilterData) {
        if (transactionLinear.getVisibility() == View.VISIBLE) {
            transactionLinear.setVisibility(View.GONE);
        }
        if (noTransactionLayout.getVisibility() == View.GONE) {
            noTransactionLayout.setVisibility(View.VISIBLE);
            respMsgTxt.setText(getResources().getString(isFilterData ? R.string.no_details_filter : R.string.no_details_transaction));
            respDescriptionTxt.setText(getResources().getString(isFilterData ? R.string.no_details_filter_des : R.string.no_details_transaction_des));
        }
        // False keeps filterData, so getFilterData still reports the filter that produced no rows
        // while the rows and filtered batch are cleared.
        clearFilterData(false);
    }

    private void initRecycleView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(layoutManager);
    }


    private void setDetailsListAdapter(ArrayList<BatchDetailsData> batchDetailArrayList) {
        final AdapterDetailBatch adapterDetailBatch = new AdapterDetailBatch(context, batchDetailArrayList);
        recyclerViewBatch.setAdapter(adapterDetailBatch);
    }

    /**
     * Only one request is sent. It checks in order untipped, then tipped, then any transaction or
     * card types, then a tag label alone. For example, untipped together with a card list sends
     * only FILTER_UN_TIP, and the tag label goes along with it. If none of these is set, nothing
     * is requested and the view stays as it is, though filterData is already replaced.
     */
    public void setFilterData(final DAO dao, final FilterData filterData) {
        this.filterData = filterData;
        if (batchData != null) {
            if (batchData.getBatch_details() != null && batchData.getBatch_details().size() > 0) {
                final boolean isUnTippedSelected = filterData.isUnTippedSelected();
                final boolean isTippedSelected = filterData.isTippedSelected();
                final ArrayList<String> txnTypes = filterData.getTxnList();
                final ArrayList<String> cardTypes = filterData.getCardList();
                final String tagLabel = filterData.getTagLabel();
                final String profileCode = batchData.getProfileCode();
                // Joins the selections with commas, e.g. a list of "a" and "b" becomes "a,b"; an
                // empty list joins to an empty string.
                final String allTxnTypes = TextUtils.join(",", txnTypes).trim();
                final String allCardTypes = TextUtils.join(",", cardTypes).trim();
                Utils.logPrint('E', "--filter-profileCode--" + profileCode);
                Utils.logPrint('E', "--filter-isUnTippedSelected--" + isUnTippedSelected);
                Utils.logPrint('E', "--filter-isTippedSelected--" + isTippedSelected);
                Utils.logPrint('E', "--filter-TxnType--" + allTxnTypes);
                Utils.logPrint('E', "--filter-CardType--" + allCardTypes);
                Utils.logPrint('E', "--filter-tagLabel--" + tagLabel);
                if (isUnTippedSelected) {
                    // The final true marks an untipped request, so the callback shows the
                    // tip-adjust row for it.
                    getBatchFilterData(dao, FILTER_UN_TIP, "", "", tagLabel, profileCode, true);
                } else if (isTippedSelected) {
                    getBatchFilterData(dao, FILTER_TIP, "", "", tagLabel, profileCode, false);
                } else if (Utils.checkStringValue(allTxnTypes) || Utils.checkStringValue(allCardTypes)) {
                    // Card types go in the cardType slot and transaction types in the txnType slot
                    // of getBatchFilterData.
                    getBatchFilterData(dao, FILTER_CARD_TXN, allCardTypes, allTxnTypes, tagLabel, profileCode, false);
                } else if (Utils.checkStringValue(tagLabel)) {
                    getBatchFilterData(dao, ALL_TXN, "", "", tagLabel, profileCode, false);
                }
            } else {
                showNoTransactionLayout(false);
            }
        }
    }

    private void getBatchFilterData(final DAO dao, final String filterType, final String cardType, final String txnType, final String tagLabel, final String profileCode, final boolean isUnTippedSelected) {
        // The loader is shown before the request and dismissed first thing in the callback,
        // whatever the result.
        final AlertDialog loader = Utils.showLoader((Activity) context, "Filtering Batch", getResources().getString(R.string.please_wait_msg));
        final BatchCallBack batchCallBack = (Object response) -> {
            // If dismissing fails, the error is logged and ignored so the response is still
            // handled.
            try {
                loader.dismiss();
            } catch (IllegalArgumentException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            } catch (NullPointerException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            try {
                if (response != null) {
                    if (response instanceof BatchData) {
                        BatchData filterBatchData = (BatchData) response;
                        // Uses getTransaction_no as the count. Zero shows the filter-specific
                        // empty message, even if the details list has entries.
                        if (filterBatchData.getTransaction_no() > 0) {
                            batchDetailFilterList.clear();
                            // Refills the shared list in place before showFilteredDataInRecycler
                            // checks its size.
                            batchDetailFilterList.addAll(filterBatchData.getBatch_details());
                            showFilteredDataInRecycler(filterBatchData);
                            enableTiAdjustLinear(isUnTippedSelected, filterData);
                        } else {
                            showNoTransactionLayout(true);
                        }
                    } else {
                        // Any response that is not a BatchData is taken as a Retrofit error
                        // response. Every error path, including a cast or JSON parse failure
                        // caught below, ends in the no-transaction layout with the non-filter
                        // wording.
                        Response<ResponseBody>  errorResponse = (Response<ResponseBody>) response;
                        if (errorResponse != null && errorResponse.errorBody() != null) {
                            String errorDetails = errorResponse.errorBody().string();
                            JSONObject jsonObject = new JSONObject(errorDetails);
                            if (jsonObject.has("message")) {
                                showNoTransactionLayout(false);
                            } else {
                                showNoTransactionLayout(false);
                            }
                        } else {
                            showNoTransactionLayout(false);
                        }
                    }
                } else {
                    showNoTransactionLayout(false);
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                showNoTransactionLayout(false);
            }

        };
        // The request runs asynchronously; all view and filter-state updates happen only inside
        // batchCallBack.
        BatchManager.getBatchDetailsFilter(context, dao, filterType, cardType, txnType, tagLabel, profileCode, false, batchCallBack);
    }

    /**
     * Shows the tip-adjust row only for untipped results and hides it otherwise, e.g. true with
     * the row GONE makes it VISIBLE. The click handler reports the filter passed in here, and the
     * listener is told whether the row is shown.
     */
    private void enableTiAdjustLinear(final boolean isUnTippedSelected, final FilterData filterData) {
        if (tipAdjustLinear.getVisibility() == (isUnTippedSelected ? View.GONE : View.VISIBLE)) {
            tipAdjustLinear.setVisibility(isUnTippedSelected ? View.VISIBLE : View.GONE);
        }
        tipAdjustLinear.setOnClickListener((View v) -> {
            if (filterListener != null) {
                filterListener.onTipAdjustedSelected(filterData);
            }
        });
        if (filterListener != null) {
            filterListener.onTipAdjustedViewed(isUnTippedSelected);
        }
    }

    private void disableTiAdjustLinear() {
        if (tipAdjustLinear.getVisibility() == View.VISIBLE) {
            tipAdjustLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the filter state and shows the header card, then redraws the header from the filtered
     * totals and gives the adapter the shared filtered list.
     */
    private void showFilteredDataInRecycler(BatchData filterBatchData) {
        if (batchDetailFilterList.size() > 0) {
            this.filterBatchData = filterBatchData;
            enableTransactionLayout(true);
            enableTransactionHeader(true);
            updateBatchHeader(filterBatchData);
            setDetailsListAdapter(batchDetailFilterList);
        } else {
            showNoTransactionLayout(true);
        }
    }

    /**
     * Clears all filter state, shows the header card and redraws the original batch from the
     * arguments.
     */
    public void closeFilterSelection() {
        clearFilterData(true);
        enableTransactionHeader(true);
        setDetailsData(batchData);
    }

    /**
     * Called with true for a full reset or with false for an empty filter result.
     */
    private void clearFilterData(boolean isClearFullData) {
        if (isClearFullData) {
            filterData = null;
        }
        filterBatchData = null;
        batchDetailFilterList.clear();
        batchDetailFilterList.addAll(new ArrayList<BatchDetailsData>());
    }

    /**
     * Every call in this class passes true, which makes the header card visible if it was GONE.
     */
    private void enableTransactionHeader(final boolean isFilterViewed) {
        if (transactionHeaderCard.getVisibility() == (isFilterViewed ? View.GONE : View.VISIBLE)) {
            transactionHeaderCard.setVisibility(isFilterViewed ? View.VISIBLE : View.GONE);
        }
    }

    public BatchData getBatchData() {
        return batchData;
    }

    /**
     * Returns the original batch rows, never the filtered ones.
     */
    public ArrayList<BatchDetailsData> getBatchDetailsData() {
        return batchData.getBatch_details();
    }

    public boolean isBatchDetailsDetailsAvailable() {
        return (batchData.getBatch_details().size() > 0);
    }

    public ArrayList<BatchDetailsData> getBatchDetailFilterList() {
        return batchDetailFilterList;
    }

    public BatchData getFilterBatchData() {
        return filterBatchData;
    }

    /**
     * True only while filtered rows exist and the filter has not been fully cleared.
     */
    public boolean isFilterDataAvailable() {
        return (batchDetailFilterList.size() > 0 && filterData != null);
    }

    /**
     * Also true when the unfiltered batch itself had no rows, since the check looks only at the
     * empty layout and the filtered list.
     */
    public boolean isFilterDataIsEmpty() {
        return ((noTransactionLayout.getVisibility() == View.VISIBLE) && batchDetailFilterList.size() == 0);
    }

    public FilterData getFilterData() {
        return filterData;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Stops the idle timer through the instance returned by ScreenTimeOut's getInstance.
     */
    public void stopScreenTimeOutThread() {
        Utils.logPrint('I', "Idle_Screen_Timer stopScreenTimeOutThread:Batch detail frag ");
        ScreenTimeOut screenTimeOut = new ScreenTimeOut();
        screenTimeOut.getInstance().stopScreenTimeOutThread();
    }

    /**
     * On idle timeout, closes the screen with result code 1.
     */
    @Override
    public void timeOut() {
        closePage(1);

    }

    /**
     * requireActivity throws IllegalStateException if the fragment is no longer attached to an
     * activity.
     */
    private void closePage(final int status) {
        final Intent intent = new Intent();
        requireActivity().setResult(status, intent);
        requireActivity().finish();
    }
}
