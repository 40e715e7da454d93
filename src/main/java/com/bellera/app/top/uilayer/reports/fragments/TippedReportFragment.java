/*
 * Shows one batch's tipped report: newInstance stores the batch in the fragment arguments,
 * onCreateView reads it back, and onViewCreated binds the views before setDetailsData fills them.
 * The header gets the batch label, profile name and five amounts. The RecyclerView then shows
 * either a tip-grouped list, when group data exists, or a flat details list, with the
 * no-transaction panel used when both lists are empty. The fee labels switch to discount wording
 * when the "trueCashDiscount" preference is on. getDefaultTagName is a static helper that maps
 * blank or "unknown" tag names to one shared label.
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
import com.bellera.app.top.business.models.batch_report.RPBatchData;
import com.bellera.app.top.business.models.batch_report.RPBatchSummaryData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.uilayer.adapters.AdapterDetailBatch;
import com.bellera.app.top.uilayer.adapters.TipGroupAdapter;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class TippedReportFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreateView; the batch is lost if the two disagree.
     */
    private static final String BATCH_DATA_KEY_DET = "BATCH_DATA_KEY_DET";
    /**
     * Label returned by getDefaultTagName for tag names that are blank or equal to "unknown" in
     * any letter case.
     */
    private static final String DEFAULT_TAG_LABEL = "NO TAG";

    private LinearLayout transactionLinear;
    AppCompatTextView textViewBatch;
    AppCompatTextView textViewTrans;
    AppCompatTextView textViewTotalAmount;
    AppCompatTextView textViewTip;
    AppCompatTextView textViewFee;
    AppCompatTextView textViewWithOutTip;
    AppCompatTextView textViewWithOutFee;
    private LinearLayout detailsListHeader;

    RecyclerView recyclerViewBatch;

    /**
     * Set from getActivity in onViewCreated, before initRecycleView and the adapter setters read
     * it.
     */
    private Context context = null;

    /**
     * Stays null without arguments; setDetailsData then changes nothing, and
     * getBatchTransactionCount returns 0.
     */
    private RPBatchData rpBatchData = null;

    private LinearLayout noTransactionLayout;
    private AppCompatTextView respMsgTxt;
    private AppCompatTextView respDescriptionTxt;
    AppCompatTextView withFeeTagTextView,withOutFeeTagTextView;

    public TippedReportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static TippedReportFragment newInstance(RPBatchData rpBatchData) {
        // Storing the batch as a Serializable argument lets the system recreate the fragment with
        // the empty constructor and still find its data.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BATCH_DATA_KEY_DET, rpBatchData);
        TippedReportFragment fragment = new TippedReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report_details, container, false);

        if (getArguments() != null) {
            // The cast relies on newInstance having stored an RPBatchData under this key.
            rpBatchData = (RPBatchData) getArguments().getSerializable(BATCH_DATA_KEY_DET);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        transactionLinear = view.findViewById(R.id.abd_transactionLinear);
        textViewBatch = view.findViewById(R.id.abd_batch);
        textViewTrans = view.findViewById(R.id.abd_trans_id);
        textViewTotalAmount = view.findViewById(R.id.abd_tot_amount);
        textViewTip = view.findViewById(R.id.abd_val_tip);
        textViewFee = view.findViewById(R.id.abd_val_fee);
        textViewWithOutTip = view.findViewById(R.id.abd_val_with_out_tip);
        textViewWithOutFee = view.findViewById(R.id.abd_val_with_out_fee);
        detailsListHeader = view.findViewById(R.id.frd_detailsListHeader);
        recyclerViewBatch = view.findViewById(R.id.abd_summary_batch);
        noTransactionLayout = view.findViewById(R.id.abc_noTransactionLayout);
        respMsgTxt = view.findViewById(R.id.lnt_respMsgTxt);
        respDescriptionTxt = view.findViewById(R.id.lnt_respDescriptionTxt);

        withFeeTagTextView = view.findViewById(R.id.abd_fee_tv);
        withOutFeeTagTextView = view.findViewById(R.id.abd_with_out_fee_tv);
        // The "trueCashDiscount" preference defaults to false; when true, only the two label texts
        // change, not the amounts beside them.
        CommonAppPreference commonAppPreference = new CommonAppPreference(getContext());

        if (commonAppPreference.getBoolean("trueCashDiscount",false)){
            withFeeTagTextView.setText(getResources().getString(R.string.discount));
            withOutFeeTagTextView.setText(getResources().getString(R.string.without_discount));
        }

        // Has to precede setDetailsData, since a RecyclerView with no layout manager shows no
        // rows.
        initRecycleView();

        // display details
        setDetailsData(rpBatchData);

    }

    private void setDetailsData(RPBatchData rpBatchData) {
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

            String batch = getResources().getString(R.string.batch) + " " + (Utils.checkStringValue(batch_number) ? batch_number : "1");
            // For example, batch number "7" gives the batch string, a space and "7"; a number
            // rejected by Utils.checkStringValue falls back to "1".
            textViewBatch.setText(batch);

            // The profile name is shown upper-cased, or as "-" when Utils.checkStringValue rejects
            // it.
            batch_acc_no = Utils.checkStringValue(batch_acc_no) ? batch_acc_no.toUpperCase() : "-";
            textViewTrans.setText(batch_acc_no);

            setUpHeaderLayout(total_amount, total_tip, total_fee, withoutFeeTotal, withoutTipTotal);

            // The panel is shown only when both lists are empty. With 0 details and 3 groups, for
            // example, the transaction layout is enabled and the grouped adapter is used.
            if (rpBatchData.getBatch_details().size() <= 0 && rpBatchData.getBatch_summary_group().size() <= 0) {
                showNoTransactionLayout(false);
            } else {
                enableTransactionLayout(false);
                // Group data wins whenever it is present: if both lists have items, the details
                // list is never shown.
                if (rpBatchData.getBatch_summary_group().size() > 0) {
                    setDetailsGroupAdapter(rpBatchData.getBatch_summary_group());
                } else if (rpBatchData.getBatch_details().size() > 0) {
                    setDetailsListAdapter(rpBatchData.getBatch_details());
                }
            }
        }
    }

    /**
     * Each amount is passed through Utils.checkAmountIsNegativeSign when Utils.checkStringValue
     * accepts the formatted string; otherwise Constants.DEFAULT_AMOUNT is shown.
     */
    private void setUpHeaderLayout(String total_amount, String total_tip, String total_fee, String withoutFeeTotal, String withoutTipTotal) {
        textViewTotalAmount.setText( Utils.checkStringValue(total_amount) ? Utils.checkAmountIsNegativeSign(total_amount) : Constants.DEFAULT_AMOUNT);
        textViewTip.setText( Utils.checkStringValue(total_tip) ? Utils.checkAmountIsNegativeSign(total_tip) : Constants.DEFAULT_AMOUNT);
        textViewFee.setText( Utils.checkStringValue(total_fee) ? Utils.checkAmountIsNegativeSign(total_fee) : Constants.DEFAULT_AMOUNT);

        textViewWithOutFee.setText( Utils.checkStringValue(withoutFeeTotal) ? Utils.checkAmountIsNegativeSign(withoutFeeTotal) : Constants.DEFAULT_AMOUNT);
        textViewWithOutTip.setText( Utils.checkStringValue(withoutTipTotal) ? Utils.checkAmountIsNegativeSign(withoutTipTotal) : Constants.DEFAULT_AMOUNT);
    }

    /**
     * Each view is changed only when it is not already in the wanted state, so calling this twice
     * has no further effect.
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
        // The messages are written only when the panel goes from GONE to VISIBLE; a panel that is
        // already visible keeps its current text.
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
     * The adapter also receives the batch's tipped type, read from the same RPBatchData that
     * supplied the list.
     */
    private void setDetailsGroupAdapter(ArrayList<RPBatchSummaryData> batchDetailArrayList) {

        TipGroupAdapter adapter = new TipGroupAdapter(context, batchDetailArrayList, rpBatchData.getTippedType());
        recyclerViewBatch.setAdapter(adapter);

    }

    private void setDetailsListAdapter(ArrayList<BatchDetailsData> batchDetailArrayList) {

        // The details column header is shown only for the flat list; the grouped path never
        // changes it.
        detailsListHeader.setVisibility(View.VISIBLE);

        AdapterDetailBatch adapter = new AdapterDetailBatch(context, batchDetailArrayList);
        recyclerViewBatch.setAdapter(adapter);

    }

    /**
     * Null until onCreateView has read the arguments, or when none were given.
     */
    public RPBatchData getBatchData() {
        return rpBatchData;
    }

    /**
     * Reads from the batch loaded in onCreateView, so it should be called only after that point
     * and only when a batch was supplied.
     */
    public String getTippedType() {
        return rpBatchData.getTippedType();
    }

    /**
     * Returns 0 rather than failing when no batch was loaded.
     */
    public int getBatchTransactionCount() {
        return rpBatchData != null ? rpBatchData.getTransaction_no() : 0;
    }

    /**
     * For example, "Unknown" and an empty or null name both give "NO TAG", while "Patio" is
     * returned unchanged.
     */
    public static String getDefaultTagName(String name) {
        return Utils.checkStringValue(name) ? (name.equalsIgnoreCase("unknown") ? DEFAULT_TAG_LABEL : name) : DEFAULT_TAG_LABEL;
    }
}
