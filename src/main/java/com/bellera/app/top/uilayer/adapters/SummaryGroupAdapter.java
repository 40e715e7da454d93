/*
 * Renders grouped batch summaries as a two-level list. Each GRPSummaryData becomes a header row
 * with a type title, a transaction count and three amounts, and its nested summary list fills an
 * inner RecyclerView through AdapterSummaryBatch. Amounts are formatted by
 * Utils.getFormattedDoubleNumber and passed through Utils.checkAmountIsNegativeSign. When
 * Utils.checkStringValue rejects a formatted amount, Constants.DEFAULT_AMOUNT is shown instead.
 * Each holder creates its inner layout manager once, while every bind builds a new child adapter.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.batch_report.grouping.GRPSummaryData;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.uilayer.reports.fragments.TippedReportFragment;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class SummaryGroupAdapter extends RecyclerView.Adapter<SummaryGroupAdapter.TipGroupViewHolder> {

    private Context context;
    private ArrayList<GRPSummaryData> summaryDataArrayList;

    public SummaryGroupAdapter(Context mContext, ArrayList<GRPSummaryData> list) {
        context = mContext;
        summaryDataArrayList = list;
    }

    @NonNull
    @Override
    public TipGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_group, parent, false);
        return new TipGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull TipGroupViewHolder holder, int position) {
        GRPSummaryData summaryData = summaryDataArrayList.get(position);
        String groupHeader = summaryData.getType();
        // Concatenating with an empty string turns the count into text whatever its numeric type,
        // so 12 becomes "12". The extra + "" when it is displayed does not change it.
        String count = "" + summaryData.getTransaction_no();
        double withOutTipDoubleValue = summaryData.getWithout_tip();
        double withTipDoubleValue =summaryData.getTotalTip();
        double totalDoubleValue =summaryData.getSum();

        String withOutTip = Utils.getFormattedDoubleNumber(withOutTipDoubleValue);
        String withTip = Utils.getFormattedDoubleNumber(withTipDoubleValue);
        String total = Utils.getFormattedDoubleNumber(totalDoubleValue);

        /**Set Title name for the Summary Groups*/
        holder.titleTxt.setText(TippedReportFragment.getDefaultTagName(groupHeader));
        holder.recordsCountTxt.setText(count + "");
        // All three amounts follow the same rule: text accepted by checkStringValue goes through
        // checkAmountIsNegativeSign, and anything else shows the default amount.
        holder.groupTotalTxt.setText(Utils.checkStringValue(total) ? Utils.checkAmountIsNegativeSign(total) : Constants.DEFAULT_AMOUNT);
        holder.withoutTipTxt.setText(Utils.checkStringValue(withOutTip) ? Utils.checkAmountIsNegativeSign(withOutTip) : Constants.DEFAULT_AMOUNT);
        holder.withTipTxt.setText(Utils.checkStringValue(withTip) ? Utils.checkAmountIsNegativeSign(withTip) : Constants.DEFAULT_AMOUNT);

        // getSummary must not return null, because size() is called on the result directly.
        ArrayList<BatchSummaryData> summaryList = summaryData.getSummary();
        if (summaryList.size() > 0) {
            AdapterSummaryBatch childAdapter = new AdapterSummaryBatch(context, summaryList);
            holder.childRecycler.setAdapter(childAdapter);
        } else {
            // Clearing the adapter matters because this holder may be recycled from a group that
            // had children, and those rows would otherwise stay visible.
            holder.childRecycler.setAdapter(null);
        }

    }

    @Override
    public int getItemCount() {
        return summaryDataArrayList.size();
    }

    public class TipGroupViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView titleTxt, recordsCountTxt,
                groupTotalTxt, withTipTxt, withoutTipTxt;
        private RecyclerView childRecycler;

        public TipGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTxt = itemView.findViewById(R.id.isg_groupHeaderTxt);
            recordsCountTxt = itemView.findViewById(R.id.isg_recordsCountTxt);
            groupTotalTxt = itemView.findViewById(R.id.isg_groupTotalTxt);
            withTipTxt = itemView.findViewById(R.id.isg_withTipTxt);
            withoutTipTxt = itemView.findViewById(R.id.isg_withOutTipTxt);
            childRecycler = itemView.findViewById(R.id.isg_groupChildRecycler);
            // Runs once per holder. It reads the adapter's context field, which is why the holder
            // class is not static.
            childRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        }
    }

}
