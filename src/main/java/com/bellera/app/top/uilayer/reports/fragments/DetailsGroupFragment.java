/*
 * Shows one batch's totals and its transaction list in a fragment. newInstance puts the BatchData
 * into the argument bundle, and onCreateView reads it back into grpBatchData. onViewCreated then
 * binds the views, sets up the list's layout manager and calls setDetailsData. setDetailsData
 * fills the header amounts and then either attaches one of two adapters, chosen by the batch's
 * detail type, or shows an empty-state panel. A stored preference can swap the fee labels for
 * discount wording, and two public getters expose the batch that was read.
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
import com.bellera.app.top.business.models.batch_report.grouping.GRPDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.uilayer.adapters.AdapterDetailBatch;
import com.bellera.app.top.uilayer.adapters.DetailGroupAdapter;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class DetailsGroupFragment extends Fragment {

    /**
     * The same constant is used to write the batch in newInstance and to read it in onCreateView,
     * so both sides must agree on it.
     */
    private final static String BATCH_DATA_KEY_DET = "BATCH_DATA_KEY_DET";
    private Context context = null;

    AppCompatTextView textViewBatch, textViewTrans;
    AppCompatTextView textViewTotalAmount, textViewTip, textViewFee, textViewWithOutFee, textViewWithOutTip;
    AppCompatTextView withFeeTagTextView,withOutFeeTagTextView;


    RecyclerView recyclerViewBatch;

    private LinearLayout transactionLinear,detailsListHeader;
    private LinearLayout noTransactionLayout;

    private AppCompatTextView respMsgTxt, respDescriptionTxt;
    /**
     * Stays null if the fragment has no arguments; in that case setDetailsData does nothing and
     * getBatchTransactionCount returns 0.
     */
    private BatchData grpBatchData = null;

    /**
     * The batch goes into the arguments rather than a field, so it is still in the bundle when the
     * framework recreates the fragment and onCreateView reads it again.
     */
    public static DetailsGroupFragment newInstance(BatchData grpBatchData) {
        Bundle args = new Bundle();
        args.putSerializable(BATCH_DATA_KEY_DET, grpBatchData);
        DetailsGroupFragment fragment = new DetailsGroupFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_details, container, false);

        if (getArguments() != null) {
            grpBatchData = (BatchData) getArguments().getSerializable(BATCH_DATA_KEY_DET);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: context must be set before initRecycleView and the adapters use it.
        // initUi must run before initRecycleView, because recyclerViewBatch is null until it is
        // looked up. setDetailsData comes last because it writes into the bound views.
        context = getActivity();
        //init view
        initUi(view);
        //init recycle view
        initRecycleView();

        setDetailsData(grpBatchData);
    }

    private void initUi(View view) {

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
        respMsgTxt =  view.findViewById(R.id.lnt_respMsgTxt);
        respDescriptionTxt =  view.findViewById(R.id.lnt_respDescriptionTxt);

        withFeeTagTextView = view.findViewById(R.id.abd_fee_tv);
        withOutFeeTagTextView = view.findViewById(R.id.abd_with_out_fee_tv);

        // The "trueCashDiscount" flag defaults to false, and only a true value replaces the two
        // labels; otherwise the layout's own label text stays.
        CommonAppPreference commonAppPreference = new CommonAppPreference(getContext());
        boolean isTrueCashDiscount = commonAppPreference.getBoolean("trueCashDiscount",false);
        if(isTrueCashDiscount)
        {
            withFeeTagTextView.setText(getResources().getString(R.string.discount));
            withOutFeeTagTextView.setText(getResources().getString(R.string.without_discount));
        }
    }

    private void setDetailsData(BatchData grpBatchData) {
        if (grpBatchData != null) {
            String batch_number = grpBatchData.getBatch_number();
            String profile_name = grpBatchData.getProfile_name();
            // Each amount is formatted first. If a formatted value then fails checkStringValue,
            // Constants.DEFAULT_AMOUNT is shown in its place; otherwise it passes through
            // checkAmountIsNegativeSign.
            String totalAmount = Utils.getFormattedDoubleNumber(grpBatchData.getBatch_total());
            String totalTips = Utils.getFormattedDoubleNumber(grpBatchData.getTip());
            String totalFee = Utils.getFormattedDoubleNumber(grpBatchData.getFee());
            String totalWithOutFee = Utils.getFormattedDoubleNumber(grpBatchData.getWithout_fee());
            String totalWithOutTip = Utils.getFormattedDoubleNumber(grpBatchData.getWithout_tip());

            // Set value in  UI
            textViewBatch.setText(getResources().getString(R.string.batch) + " " + (Utils.checkStringValue(batch_number) ? batch_number : "1"));
            // The batch label above falls back to batch "1" when the number fails the check; the
            // profile name is shown upper-cased, or "-" when it fails the check.
            textViewTrans.setText(Utils.checkStringValue(profile_name) ? profile_name.toUpperCase() : "-");
            String strReceivedAmount = Utils.checkStringValue(totalAmount) ? Utils.checkAmountIsNegativeSign(totalAmount) : Constants.DEFAULT_AMOUNT;
            String strTotalTip = Utils.checkStringValue(totalTips) ? Utils.checkAmountIsNegativeSign(totalTips) : Constants.DEFAULT_AMOUNT;
            String strTotalFee = Utils.checkStringValue(totalFee) ? Utils.checkAmountIsNegativeSign(totalFee) : Constants.DEFAULT_AMOUNT;
            String strWithOutFee = Utils.checkStringValue(totalWithOutFee) ? Utils.checkAmountIsNegativeSign(totalWithOutFee) : Constants.DEFAULT_AMOUNT;
            String strWithOutTip = Utils.checkStringValue(totalWithOutTip) ? Utils.checkAmountIsNegativeSign(totalWithOutTip) : Constants.DEFAULT_AMOUNT;

            // The header totals are filled before the list check, so they show even when the
            // empty-state panel is chosen below.
            setUpHeaderLayout(strReceivedAmount, strTotalTip, strTotalFee,strWithOutFee,strWithOutTip);
            // A null details list leads straight to the empty state, whatever the group list
            // holds. The group list is only consulted when the details list is empty. Example:
            // with 0 details and 3 group entries, the transaction layout is shown.
            if(grpBatchData.getBatch_details()!=null && (grpBatchData.getBatch_details().size() > 0 || grpBatchData.getBatch_details_group().size() > 0)) {
                enableTransactionLayout(false);
                String detailType = grpBatchData.getDetail_type();
                // A detail type of "default", matched ignoring case, selects the flat list with
                // its column header. Any other or empty type selects the grouped adapter.
                if (Utils.checkStringValue(detailType) && detailType.equalsIgnoreCase("default")) {
                    ArrayList<BatchDetailsData> arrayList = grpBatchData.getBatch_details();
                    setDetailsListAdapter(arrayList);
                } else {
                    ArrayList<GRPDetailsData> arrayList = grpBatchData.getBatch_details_group();
                    setDetailsGroupAdapter(arrayList);
                }
            }
            else
            {
                // Passing false selects the "no transactions" message strings rather than the
                // filter ones.
                showNoTransactionLayout(false);
            }
        }
    }

    private void setUpHeaderLayout(String strReceivedAmount,String strTotalTip, String strTotalFee,String strWithOutFee,String strWithOutTip) {
        textViewTotalAmount.setText(strReceivedAmount);
        textViewTip.setText(strTotalTip);
        textViewFee.setText(strTotalFee);
        textViewWithOutFee.setText(strWithOutFee);
        textViewWithOutTip.setText(strWithOutTip);
    }

    /**
     * filterFlag is not read here. The method makes the transaction section visible and hides the
     * empty-state panel, changing each view only when it is not already in the wanted state.
     */
    private void enableTransactionLayout(boolean filterFlag) {
        if (transactionLinear.getVisibility() == View.GONE) {
            transactionLinear.setVisibility(View.VISIBLE);
        }
        if (noTransactionLayout.getVisibility() == View.VISIBLE) {
            noTransactionLayout.setVisibility(View.GONE);
        }
    }

    private void showNoTransactionLayout(boolean filterFlag) {
        if (transactionLinear.getVisibility() == View.VISIBLE) {
            transactionLinear.setVisibility(View.GONE);
        }
        // The message texts are set only when the panel goes from GONE to VISIBLE. If the panel is
        // already visible, the texts it shows are kept.
        if (noTransactionLayout.getVisibility() == View.GONE) {
            noTransactionLayout.setVisibility(View.VISIBLE);
            respMsgTxt.setText(getResources().getString(filterFlag ? R.string.no_details_filter : R.string.no_details_transaction));
            respDescriptionTxt.setText(getResources().getString(filterFlag ? R.string.no_details_filter_des : R.string.no_details_transaction_des));
        }
    }

    private void initRecycleView() {
        // A vertical list that is not reversed, so the first entry of the data list is drawn at
        // the top.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(layoutManager);
    }

    private void setDetailsListAdapter(ArrayList<BatchDetailsData> batchDetailArrayList) {
        // Only the flat list makes the column header visible; the grouped path leaves the header
        // in whatever visibility the layout gives it.
        detailsListHeader.setVisibility(View.VISIBLE);
        AdapterDetailBatch adapterDetailBatch = new AdapterDetailBatch(context, batchDetailArrayList);
        recyclerViewBatch.setAdapter(adapterDetailBatch);
    }


    /**
     * The grouped adapter takes the GRPDetailsData list as it is, with no header change.
     */
    private void setDetailsGroupAdapter(ArrayList<GRPDetailsData> batchDetailArrayList) {
        DetailGroupAdapter detailGroupAdapter = new DetailGroupAdapter(context, batchDetailArrayList);
        recyclerViewBatch.setAdapter(detailGroupAdapter);
    }

    /**
     * Returns null before onCreateView has run, or when no arguments were supplied.
     */
    public BatchData getBatchData(){
        return grpBatchData;
    }
    /**
     * Falls back to 0 when there is no batch, so callers need no null check.
     */
    public int getBatchTransactionCount(){
       return grpBatchData!=null ? grpBatchData.getTransaction_no() : 0;
    }
}
