/*
 * Shows a batch summary: batch label, profile name, total, tip, fee, amounts without fee and
 * without tip, plus a vertical list of summary rows. newInstance stores the BatchData in the
 * arguments, onCreateView restores it into batchData, and onViewCreated binds the views, applies a
 * stored preference to the fee labels and fills everything from batchData. View fields are only
 * set once onViewCreated has run, so setSummaryData relies on that order. Unlike an empty-state
 * screen, missing summary rows just leave the list without an adapter.
 */
package com.bellera.app.top.uilayer.batchprofile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.uilayer.adapters.AdapterSummaryBatch;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class BatchSummaryFragment extends Fragment {

    private static final String BATCH_DATA_KEY_SUM = "BATCH_DATA_KEY_SUM";
    private Context context = null;
    private AppCompatTextView textViewBatch;
    private AppCompatTextView textViewTrans;
    private AppCompatTextView textViewTotalAmount;
    private RecyclerView recyclerViewbatch;
    private AppCompatTextView textViewTip;
    private AppCompatTextView textViewFee;
    private AppCompatTextView textViewWithOutTip;
    private AppCompatTextView textViewWithOutFee;
    AppCompatTextView withFeeTagTextView;
    AppCompatTextView withOutFeeTagTextView;
    /**
     * Public and also returned by getBatchData, so other code can read or replace it directly.
     */
    public BatchData batchData = null;

    /**
     * Keeping the data in the arguments Bundle lets the fragment be recreated by the system with
     * the same batch.
     */
    public static BatchSummaryFragment newInstance(BatchData batchData) {
        Bundle args = new Bundle();
        args.putSerializable(BATCH_DATA_KEY_SUM, batchData);
        BatchSummaryFragment fragment = new BatchSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        // Read here so batchData is ready before onViewCreated fills the views.
        if (getArguments() != null) {
            batchData = (BatchData) getArguments().getSerializable(BATCH_DATA_KEY_SUM);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        textViewBatch = (AppCompatTextView) view.findViewById(R.id.abs_batch);
        textViewTrans = (AppCompatTextView) view.findViewById(R.id.abs_trans_id);
        textViewTotalAmount = (AppCompatTextView) view.findViewById(R.id.abs_tot_amount);
        textViewTip = (AppCompatTextView) view.findViewById(R.id.abs_val_tip);
        textViewFee = (AppCompatTextView) view.findViewById(R.id.abs_val_fee);
        textViewWithOutTip = (AppCompatTextView) view.findViewById(R.id.abs_val_with_out_tip);
        textViewWithOutFee = (AppCompatTextView) view.findViewById(R.id.abs_val_with_out_fee);
        recyclerViewbatch = (RecyclerView) view.findViewById(R.id.abs_summary_batch);
        withFeeTagTextView = (AppCompatTextView) view.findViewById(R.id.abs_fee_tv);
        withOutFeeTagTextView = (AppCompatTextView) view.findViewById(R.id.abs_with_out_fee_tv);

        CommonAppPreference commonAppPreference = new CommonAppPreference(getContext());
        // The "trueCashDiscount" preference defaults to false when unset.
        boolean trueCashDiscountStatus = commonAppPreference.getBoolean("trueCashDiscount", false);

        // When the preference is true the two fee labels read as discount and without-discount;
        // otherwise they keep the texts from the layout.
        if (trueCashDiscountStatus) {
            withFeeTagTextView.setText(getResources().getString(R.string.discount));
            withOutFeeTagTextView.setText(getResources().getString(R.string.without_discount));
        }


        // The layout manager is set before setSummaryData may attach an adapter.
        initRecycleView();

        setSummaryData(batchData);
    }

    /**
     * Does nothing when batchData is null, leaving the inflated layout unchanged. Each amount is
     * formatted first and then, if Utils.checkStringValue accepts it, passed through
     * Utils.checkAmountIsNegativeSign; otherwise Constants.DEFAULT_AMOUNT is shown.
     */
    private void setSummaryData(BatchData batchData) {
        if (batchData != null) {

            String batchNume = batchData.getBatch_number();
            String batchName = batchData.getProfile_name();
            Utils.logPrint('I', "APIBatchJSON:::::updateToUI::: BatchNumber" + batchNume);

            String batchTotal = Utils.getFormattedDoubleNumber(batchData.getBatch_total());
            String tip = Utils.getFormattedDoubleNumber(batchData.getTip());
            String fee = Utils.getFormattedDoubleNumber(batchData.getFee());
            String withOutFee = Utils.getFormattedDoubleNumber(batchData.getWithout_fee());
            String withOutTip = Utils.getFormattedDoubleNumber(batchData.getWithout_tip());


            // Example: batch number "12" gives the batch string, a space and "12"; a rejected
            // number shows "1".
            textViewBatch.setText(getResources().getString(R.string.batch) + " " + (Utils.checkStringValue(batchNume) ? String.valueOf(batchNume) : "1"));
            // The transaction field holds the profile name in upper case, e.g. "main" becomes
            // "MAIN", or "-" when the name is rejected.
            textViewTrans.setText((Utils.checkStringValue(batchName) ? String.valueOf(batchName.toUpperCase()) : "-"));
            textViewTotalAmount.setText((Utils.checkStringValue(batchTotal) ? Utils.checkAmountIsNegativeSign(batchTotal) : Constants.DEFAULT_AMOUNT));
            textViewTip.setText((Utils.checkStringValue(tip) ? Utils.checkAmountIsNegativeSign(tip) : Constants.DEFAULT_AMOUNT));
            textViewFee.setText((Utils.checkStringValue(fee) ? Utils.checkAmountIsNegativeSign(fee) : Constants.DEFAULT_AMOUNT));
            textViewWithOutFee.setText((Utils.checkStringValue(withOutFee) ? Utils.checkAmountIsNegativeSign(withOutFee) : Constants.DEFAULT_AMOUNT));
            textViewWithOutTip.setText((Utils.checkStringValue(withOutTip) ? Utils.checkAmountIsNegativeSign(withOutTip) : Constants.DEFAULT_AMOUNT));

            // Both the null check and the size check are needed: with no rows no adapter is set
            // and the list stays empty.
            if (batchData.getBatch_summary() != null && batchData.getBatch_summary().size() > 0) {
                ArrayList<BatchSummaryData> batchSummaryArrayList = new ArrayList<>(batchData.getBatch_summary());
                setSummaryListAdapter(batchSummaryArrayList);
            }
        }
    }

    private void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewbatch.setLayoutManager(layoutManager);
    }

    /**
     * A new adapter is built over the copied list, so later changes to batchData's own list do not
     * reach it.
     */
    private void setSummaryListAdapter(ArrayList<BatchSummaryData> batchSummaryArrayList) {
        AdapterSummaryBatch summaryAdapter = new AdapterSummaryBatch(context, batchSummaryArrayList);
        recyclerViewbatch.setAdapter(summaryAdapter);
    }

    public BatchData getBatchData() {
        return batchData;
    }


}
