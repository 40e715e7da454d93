/*
 * Shows one batch's alternate payments: the batch label, transaction count, formatted total and a
 * vertical list of per-payment rows, or a "no other transactions" message when there are none.
 * newInstance puts the BatchProfiles into the fragment arguments, onCreateView reads it back into
 * batchProfiles, and onViewCreated binds the views and fills them from that same field. The fields
 * are only usable after onViewCreated, because every view reference is looked up there. Callers
 * holding the fragment can read the stored profiles through the public getters.
 */
package com.bellera.app.top.uilayer.batchprofile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.open_batch.BatchOthersData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.uilayer.adapters.AdapterAlterPaymentBatch;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class BatchOthersFragment extends Fragment {

    private static final String BATCH_DATA_KEY_OTHERS = "BATCH_DATA_KEY_OTHERS";
    AppCompatTextView textViewBatch;
    AppCompatTextView textViewTrans;
    AppCompatTextView textViewTotalAmount;
    RecyclerView recyclerViewBatch;
    private Context context = null;
    private BatchProfiles batchProfiles = null;
    private LinearLayout transactionLinear;
    private LinearLayout noTransactionLayout;
    private LinearLayout headerLinear;
    private LinearLayout batchTotalLinear;
    private AppCompatTextView respMsgTxt;
    private AppCompatTextView respDescriptionTxt;

    /**
     * Storing the profiles in the arguments Bundle rather than a constructor lets the system
     * rebuild the fragment with the same data after recreation.
     */
    public static BatchOthersFragment newInstance(BatchProfiles batchProfiles) {
        Bundle args = new Bundle();
        args.putSerializable(BATCH_DATA_KEY_OTHERS, batchProfiles);
        BatchOthersFragment fragment = new BatchOthersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here so that batchProfiles is already set when onViewCreated
        // calls setDetailsData.
        View view = inflater.inflate(R.layout.fragment_summary_cash, container, false);

        if (getArguments() != null) {
            batchProfiles = (BatchProfiles) getArguments().getSerializable(BATCH_DATA_KEY_OTHERS);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be assigned before initRecycleView and setDetailsListAdapter, which both
        // pass it on.
        context = getActivity();

        transactionLinear = view.findViewById(R.id.abc_transactionLinear);
        batchTotalLinear = view.findViewById(R.id.abc_batchTotalLinear);
        headerLinear = view.findViewById(R.id.abc_headerLinear);

        textViewBatch = (AppCompatTextView) view.findViewById(R.id.abc_batch);
        textViewTrans = (AppCompatTextView) view.findViewById(R.id.abc_trans_id);
        textViewTotalAmount = (AppCompatTextView) view.findViewById(R.id.abc_tot_amount);
        recyclerViewBatch = (RecyclerView) view.findViewById(R.id.abc_summary_batch);

        noTransactionLayout = view.findViewById(R.id.abc_noTransactionLayout);
        respMsgTxt = view.findViewById(R.id.lnt_respMsgTxt);
        respDescriptionTxt = view.findViewById(R.id.lnt_respDescriptionTxt);

        // The total row and header get green shades.
        batchTotalLinear.setBackgroundColor(getResources().getColor(R.color.green));
        headerLinear.setBackgroundColor(getResources().getColor(R.color.green_light2));

        // The layout manager is attached before setDetailsData may set an adapter.
        initRecycleView();

        setDetailsData(batchProfiles);

    }

    /**
     * When batchProfiles is null nothing is written, so the views keep their inflated state.
     * Example: batch number "7" gives the batch string, a space and "7"; if Utils.checkStringValue
     * rejects the number, "1" is used instead.
     */
    private void setDetailsData(BatchProfiles batchProfiles) {
        if (batchProfiles != null) {

            String batchNume = batchProfiles.getBatch_number();

            textViewBatch.setText(getResources().getString(R.string.batch) + " " + (Utils.checkStringValue(batchNume) ? batchNume : "1"));

            if (batchProfiles.getAlter_payments() != null) {
                String batchTotal = Utils.getFormattedDoubleNumber(batchProfiles.getAlter_payments().getAlter_payment_total());
                // getData() is copied into a new list, so it must not be null when alternate
                // payments exist.
                ArrayList<BatchOthersData> batchDetailArrayList = new ArrayList<>(batchProfiles.getAlter_payments().getData());
                if (batchDetailArrayList.size() > 0) {
                    // The count comes from getAlter_txn_count, not from the list size, so the two
                    // can differ.
                    textViewTrans.setText(String.valueOf(batchProfiles.getAlter_payments().getAlter_txn_count()));
                    // Falls back to Constants.DEFAULT_AMOUNT when the formatted total is rejected
                    // by Utils.checkStringValue.
                    textViewTotalAmount.setText((Utils.checkStringValue(batchTotal) ? Utils.checkAmountIsNegativeSign(batchTotal) : Constants.DEFAULT_AMOUNT));

                    setDetailsListAdapter(batchDetailArrayList);
                } else {
                    showNoTransactionLayout();
                }
            } else {
                showNoTransactionLayout();
            }
        }
    }

    /**
     * Hides the transaction block and shows the empty-state message. The message texts are only
     * set when the empty layout was GONE, so a layout that starts INVISIBLE or VISIBLE keeps its
     * existing texts.
     */
    private void showNoTransactionLayout() {
        if (transactionLinear.getVisibility() == View.VISIBLE) {
            transactionLinear.setVisibility(View.GONE);
        }
        if (noTransactionLayout.getVisibility() == View.GONE) {
            noTransactionLayout.setVisibility(View.VISIBLE);

            respMsgTxt.setText(getResources().getString(R.string.no_other_transaction));
            respDescriptionTxt.setText(getResources().getString(R.string.no_other_transaction_des));
        }
    }

    private void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(layoutManager);
    }

    private void setDetailsListAdapter(ArrayList<BatchOthersData> batchDetailArrayList) {
        AdapterAlterPaymentBatch summaryAdapter = new AdapterAlterPaymentBatch(context, batchDetailArrayList);
        recyclerViewBatch.setAdapter(summaryAdapter);
    }

    /**
     * Reads batchProfiles, its alternate payments and their data list with no null checks, so all
     * three must be present before calling; true only for a non-empty list.
     */
    public boolean isBatchOthersDetailsAvailable() {
        return batchProfiles.getAlter_payments().getData().size() > 0;
    }

    public BatchProfiles getBatchProfiles() {
        return batchProfiles;
    }
}
