/*
 * Shows one batch's summary report: newInstance stores the batch in the fragment arguments,
 * onCreateView reads it back, and onViewCreated binds the views before setDetailsData fills them.
 * setDetailsData fills the header with the batch label, profile name and five amounts. It then
 * either fills the RecyclerView with a flat or a grouped summary adapter, or shows the
 * no-transaction panel when there is nothing to list. The fee labels switch to discount wording
 * when the "trueCashDiscount" preference is on. The loaded batch and its transaction count are
 * exposed to callers through two getters.
 */
package com.bellera.app.top.uilayer.reports.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.batch_report.grouping.GRPSummaryData;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.uilayer.adapters.AdapterSummaryBatch;
import com.bellera.app.top.uilayer.adapters.SummaryGroupAdapter;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class SummaryGroupFragment  extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the batch, and onCreateView, which reads it;
     * both must use the same key or the batch comes back null.
     */
    private static final String BATCH_DATA_KEY_SUM = "BATCH_DATA_KEY_SUM";

    private LinearLayout transactionLinear;
    private LinearLayout headerLinear;
    AppCompatTextView textViewBatch;
    AppCompatTextView textViewTrans;
    AppCompatTextView textViewTotalAmount;
    AppCompatTextView textViewTip;
    AppCompatTextView textViewFee;
    AppCompatTextView textViewWithOutTip;
    AppCompatTextView textViewWithOutFee;
    private LinearLayout summaryListHeader;

    RecyclerView recyclerViewBatch;

    /**
     * Assigned from getActivity in onViewCreated, before initRecycleView and the adapter setters
     * use it, so those all receive the hosting activity.
     */
    private Context context = null;

    /**
     * Stays null when the fragment has no arguments; setDetailsData then leaves the views as
     * inflated, and getBatchTransactionCount returns 0.
     */
    private BatchData grpBatchData = null;

    private LinearLayout noTransactionLayout;
    private AppCompatTextView respMsgTxt;
    private AppCompatTextView respDescriptionTxt;
    AppCompatTextView withFeeTagTextView,withOutFeeTagTextView;

    public SummaryGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static SummaryGroupFragment newInstance(BatchData rpBatchData) {
        // Passing the batch as a Serializable argument, rather than through a constructor, lets it
        // survive when the system recreates the fragment with the empty constructor.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BATCH_DATA_KEY_SUM, rpBatchData);
        SummaryGroupFragment fragment = new SummaryGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report_details, container, false);

        if (getArguments() != null) {
            // The cast relies on newInstance having stored a BatchData under this key.
            grpBatchData = (BatchData) getArguments().getSerializable(BATCH_DATA_KEY_SUM);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        transactionLinear = view.findViewById(R.id.abd_transactionLinear);
        headerLinear = view.findViewById(R.id.adb_headerLinear);
        textViewBatch = view.findViewById(R.id.abd_batch);
        textViewTrans = view.findViewById(R.id.abd_trans_id);
        textViewTotalAmount = view.findViewById(R.id.abd_tot_amount);
        textViewTip = view.findViewById(R.id.abd_val_tip);
        textViewFee = view.findViewById(R.id.abd_val_fee);
        textViewWithOutTip = view.findViewById(R.id.abd_val_with_out_tip);
        textViewWithOutFee = view.findViewById(R.id.abd_val_with_out_fee);
        summaryListHeader = view.findViewById(R.id.frd_summaryListHeader);
        recyclerViewBatch = view.findViewById(R.id.abd_summary_batch);
        noTransactionLayout = view.findViewById(R.id.abc_noTransactionLayout);
        respMsgTxt = view.findViewById(R.id.lnt_respMsgTxt);
        respDescriptionTxt = view.findViewById(R.id.lnt_respDescriptionTxt);

        withFeeTagTextView = view.findViewById(R.id.abd_fee_tv);
        withOutFeeTagTextView = view.findViewById(R.id.abd_with_out_fee_tv);
        // The "trueCashDiscount" flag defaults to false when unset; when true, only the two label
        // texts change, while the amounts shown beside them are the same fields either way.
        CommonAppPreference commonAppPreference = new CommonAppPreference(getContext());

        if (commonAppPreference.getBoolean("trueCashDiscount",false)){
            withFeeTagTextView.setText(getResources().getString(R.string.discount));
            withOutFeeTagTextView.setText(getResources().getString(R.string.without_discount));
        }

        // Must run before setDetailsData attaches an adapter, because a RecyclerView with no
        // layout manager lays out no rows.
        initRecycleView();

        // display details
        setDetailsData(grpBatchData);

    }

    /**
     * Fills the header first and then picks the list content, so the header amounts are shown even
     * when the batch has no transactions.
     */
    private void setDetailsData(BatchData rpBatchData) {
        if (rpBatchData != null) {
            String batch_number = rpBatchData.getBatch_number();
            String batch_acc_no = rpBatchData.getProfile_name();

            String total_amount = Utils.getFormattedDoubleNumber(rpBatchData.getBatch_total());
            String total_tip = Utils.getFormattedDoubleNumber(rpBatchData.getTip());
            String total_fee = Utils.getFormattedDoubleNumber(rpBatchData.getFee());
            String withoutFeeTotal = Utils.getFormattedDoubleNumber(rpBatchData.getWithout_fee());
            String withoutTipTotal = Utils.getFormattedDoubleNumber(rpBatchData.getWithout_tip());

            // Amounts are formatted as they are read, so setUpHeaderLayout checks the formatted
            // strings for emptiness.

            headerLinear.setBackgroundColor( getResources().getColor(R.color.purple_dark1) );

            // For example, batch number "12" yields the batch string, a space and "12"; a number
            // rejected by Utils.checkStringValue yields the same label with "1".
            String batch = getResources().getString(R.string.batch) + " " + (Utils.checkStringValue(batch_number) ? batch_number : "1");
            textViewBatch.setText(batch);

            // The profile name is shown in upper case, for example "main store" becomes "MAIN
            // STORE"; a value rejected by Utils.checkStringValue is shown as "-".
            batch_acc_no = Utils.checkStringValue(batch_acc_no) ? batch_acc_no.toUpperCase() : "-";
            textViewTrans.setText(batch_acc_no);

            setUpHeaderLayout(total_amount, total_tip, total_fee, withoutFeeTotal, withoutTipTotal);

            // The list counts as non-empty when either the flat summary list or the grouped list
            // has items, but the flat list must be non-null for the grouped one to be checked at
            // all.
            if (rpBatchData.getBatch_summary() != null && (rpBatchData.getBatch_summary().size() > 0 || rpBatchData.getBatch_summary_group().size() > 0) ) {
                enableTransactionLayout(false);
                String summary_type = rpBatchData.getSummary_type();
                // The adapter is chosen by summary_type alone. "default" in any letter case picks
                // the flat list; any other value, including null, picks the grouped list,
                // whichever of the two lists actually holds the items.
                if (Utils.checkStringValue(summary_type) && summary_type.equalsIgnoreCase("default")) {
                    setSummaryListAdapter(rpBatchData.getBatch_summary());
                } else {
                    setSummaryGroupAdapter(rpBatchData.getBatch_summary_group());
                }
            } else {
                // Passing false selects the no-transaction message pair rather than the
                // filter-result pair.
                showNoTransactionLayout(false);
            }
        }
    }

    /**
     * Every amount follows the same rule: a formatted string accepted by Utils.checkStringValue
     * goes through Utils.checkAmountIsNegativeSign; otherwise Constants.DEFAULT_AMOUNT is shown.
     */
    private void setUpHeaderLayout(String total_amount, String total_tip, String total_fee, String withoutFeeTotal, String withoutTipTotal) {
        textViewTotalAmount.setText( Utils.checkStringValue(total_amount) ? Utils.checkAmountIsNegativeSign(total_amount) : Constants.DEFAULT_AMOUNT);
        textViewTip.setText( Utils.checkStringValue(total_tip) ? Utils.checkAmountIsNegativeSign(total_tip) : Constants.DEFAULT_AMOUNT);
        textViewFee.setText( Utils.checkStringValue(total_fee) ? Utils.checkAmountIsNegativeSign(total_fee) : Constants.DEFAULT_AMOUNT);

        textViewWithOutFee.setText( Utils.checkStringValue(withoutFeeTotal) ? Utils.checkAmountIsNegativeSign(withoutFeeTotal) : Constants.DEFAULT_AMOUNT);
        textViewWithOutTip.setText( Utils.checkStringValue(withoutTipTotal) ? Utils.checkAmountIsNegativeSign(withoutTipTotal) : Constants.DEFAULT_AMOUNT);
    }

    /**
     * The visibility checks make repeated calls harmless: each view is changed only when it is not
     * already in the wanted state.
     */
    private void enableTransactionLayout(boolean isFilter) {
        if (transactionLinear.getVisibility() == View.GONE)
            transactionLinear.setVisibility(View.VISIBLE);

        if (noTransactionLayout.getVisibility() == View.VISIBLE)
            noTransactionLayout.setVisibility(View.GONE);
    }

    private void showNoTransactionLayout(boolean isFilter) {
        if (transactionLinear.getVisibility() == View.VISIBLE)
            transactionLinear.setVisibility(View.GONE);
        // The message texts are written only on the switch from GONE to VISIBLE; if the panel is
        // already showing, its earlier text is kept.
        if (noTransactionLayout.getVisibility() == View.GONE) {
            noTransactionLayout.setVisibility(View.VISIBLE);
            respMsgTxt.setText(getResources().getString(isFilter ? R.string.no_details_filter : R.string.no_details_transaction));
            respDescriptionTxt.setText(getResources().getString(isFilter ? R.string.no_details_filter_des : R.string.no_details_transaction_des));
        }
    }

    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(linearLayoutManager);
    }

    /**
     * Grouped path: the column header is left as inflated, because only setSummaryListAdapter
     * makes it visible.
     */
    private void setSummaryGroupAdapter(ArrayList<GRPSummaryData> batchSummaryArrayList) {

        SummaryGroupAdapter adapter = new SummaryGroupAdapter(context, batchSummaryArrayList);
        recyclerViewBatch.setAdapter(adapter);

    }

    private void setSummaryListAdapter(ArrayList<BatchSummaryData> batchSummaryArrayList) {

        // The column header belongs to the flat list, so it is shown only on this path.
        summaryListHeader.setVisibility(View.VISIBLE);

        AdapterSummaryBatch adapter = new AdapterSummaryBatch(context, batchSummaryArrayList);
        recyclerViewBatch.setAdapter(adapter);

    }

    /**
     * Returns the batch as read from the arguments, or null if none was set or onCreateView has
     * not run yet.
     */
    public BatchData getBatchData() {
        return grpBatchData;
    }

    /**
     * Falls back to 0 when no batch was loaded, so callers can sum counts without a null check.
     */
    public int getBatchTransactionCount() {
        return grpBatchData != null ? grpBatchData.getTransaction_no() : 0;
    }
}
