/*
 * Shows the cash payments of one batch profile. newInstance puts the BatchProfiles into the
 * fragment's arguments, and onCreateView reads them back. onViewCreated then binds the views,
 * gives the RecyclerView its layout manager and fills the header and list. When the profile has no
 * cash payment rows, it shows the empty layout instead. The BatchProfiles read in onCreateView is
 * the state that the view code and both public getters share, so they only have data after the
 * view is created.
 */
package com.bellera.app.top.uilayer.batchprofile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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

/**
 * Use the {@link BatchCashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BatchCashFragment extends Fragment {
    /**
     * The same key both writes the profile in newInstance and reads it in onCreateView.
     */
    private static final String BATCH_DATA_KEY_CASH = "BATCH_DATA_KEY_CASH";

    private Context context = null;
    private BatchProfiles batchProfiles = null;

    AppCompatTextView textViewBatch, textViewTrans, textViewTotalAmount;
    RecyclerView recyclerViewBatch;
    private LinearLayout transactionLinear;
    private LinearLayout noTransactionLayout;

    /**
     * Passing the profile through setArguments rather than a constructor lets the framework hand
     * the same bundle back when it recreates the fragment.
     */
    public static BatchCashFragment newInstance(BatchProfiles batchProfiles) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BATCH_DATA_KEY_CASH, batchProfiles);
        BatchCashFragment batchDetailsFragment = new BatchCashFragment();
        batchDetailsFragment.setArguments(bundle);
        return batchDetailsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary_cash, container, false);
        // The profile is read here, not in onCreate, so batchProfiles and getBatchProfiles stay
        // null until the view is first created.
        batchProfiles = (BatchProfiles) getArguments().getSerializable(BATCH_DATA_KEY_CASH);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context must be set before initRecycleView, because the layout manager is built from
        // it.
        context = getActivity();
        transactionLinear = (LinearLayout) view.findViewById(R.id.abc_transactionLinear);
        textViewBatch = (AppCompatTextView) view.findViewById(R.id.abc_batch);
        textViewTrans = (AppCompatTextView) view.findViewById(R.id.abc_trans_id);
        textViewTotalAmount = (AppCompatTextView) view.findViewById(R.id.abc_tot_amount);
        recyclerViewBatch = (RecyclerView) view.findViewById(R.id.abc_summary_batch);
        noTransactionLayout = (LinearLayout) view.findViewById(R.id.abc_noTransactionLayout);
        // The layout manager is attached before setDetailsData may attach the adapter.
        initRecycleView();
        setDetailsData(batchProfiles);
    }

    private void setDetailsData(BatchProfiles batchProfiles) {
        if (batchProfiles != null) {
            String batchNum = batchProfiles.getBatch_number();
            // Builds the batch resource string, a space and the batch number, e.g. batch number
            // "42" gives that label followed by " 42". When Utils.checkStringValue rejects the
            // number, "1" is shown instead.
            textViewBatch.setText(new StringBuilder().append(getResources().getString(R.string.batch)).append(" ").append(Utils.checkStringValue(batchNum) ? batchNum : "1").toString());

            // A missing cash payment object and a missing data list both lead to the empty layout,
            // just as an empty list does.
            if (batchProfiles.getCash_payment() != null && batchProfiles.getCash_payment().getData() != null) {
                // Copying into a new ArrayList gives the adapter its own list, so later structural
                // changes to the model's list don't reach it.
                ArrayList<BatchOthersData> batchOthersDataList = new ArrayList<>(batchProfiles.getCash_payment().getData());
                if (batchOthersDataList.size() > 0) {
                    // The count shown comes from getCash_txn_count, not from the size of the list
                    // handed to the adapter.
                    textViewTrans.setText(String.valueOf(batchProfiles.getCash_payment().getCash_txn_count()));
                    // Prefixes the formatted cash total with Constants.DOLLAR_SIGN.
                    textViewTotalAmount.setText(new StringBuilder().append(Constants.DOLLAR_SIGN).append(Utils.getFormattedDoubleNumber(batchProfiles.getCash_payment().getCash_payment_total())).toString());
                    setDetailsListAdapter(batchOthersDataList);
                } else {
                    showNoTransactionLayout();
                }
            } else {
                showNoTransactionLayout();
            }
        }
    }

    /**
     * Each view changes only from the expected state, so calling this again is a no-op.
     */
    private void showNoTransactionLayout() {
        if (transactionLinear.getVisibility() == View.VISIBLE) {
            transactionLinear.setVisibility(View.GONE);
        }
        if (noTransactionLayout.getVisibility() == View.GONE) {
            noTransactionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRecycleView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(layoutManager);
    }


    private void setDetailsListAdapter(ArrayList<BatchOthersData> batchDetailArrayList) {
        final AdapterAlterPaymentBatch adapterDetailBatch = new AdapterAlterPaymentBatch(context, batchDetailArrayList);
        recyclerViewBatch.setAdapter(adapterDetailBatch);
    }

    /**
     * Reads the list size from the profile loaded in onCreateView.
     */
    public boolean isBatchCashDetailsAvailable() {
        return (batchProfiles.getCash_payment().getData().size() > 0);
    }

    public BatchProfiles getBatchProfiles() {
        return batchProfiles;
    }
}
