/*
 * Shows grouped report totals, one row per GRPDetailsData, and each row carries its own nested
 * RecyclerView that lists the group's BatchDetailsData entries through AdapterDetailBatch. The row
 * title comes from TippedReportFragment.getDefaultTagName applied to the group type. The sum, tip
 * and without-tip amounts are formatted by getFormattedDoubleNumber and then passed through
 * checkAmountIsNegativeSign. The holder is an inner class so it can build its vertical layout
 * manager from the adapter's context.
 */
package com.bellera.app.top.uilayer.adapters;

import static com.bellera.app.top.uilayer.reports.fragments.TippedReportFragment.getDefaultTagName;
import static com.bellera.app.top.utility.Utils.checkAmountIsNegativeSign;
import static com.bellera.app.top.utility.Utils.checkStringValue;
import static com.bellera.app.top.utility.Utils.getFormattedDoubleNumber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.batch_report.grouping.GRPDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.utility.Constants;

import java.util.ArrayList;

public class DetailGroupAdapter extends RecyclerView.Adapter<DetailGroupAdapter.TipGroupViewHolder> {

    /**
     * Held by reference and only read here.
     */
    private ArrayList<GRPDetailsData> summaryDataArrayList;
    private Context context;

    public DetailGroupAdapter(Context mContext, ArrayList<GRPDetailsData> summaryDataArray) {
        context = mContext;
        summaryDataArrayList = summaryDataArray;
    }

    @NonNull
    @Override
    public TipGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_group, parent, false);

        return new TipGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TipGroupViewHolder holder, int position) {

        // Each bind works from one group, and nothing in this adapter changes the list after
        // construction.
        GRPDetailsData grpDetailsData = summaryDataArrayList.get(position);

        String summaryType = grpDetailsData.getType();
        String totalTip = getFormattedDoubleNumber(grpDetailsData.getTotalTip());
        String sum = getFormattedDoubleNumber(grpDetailsData.getSum());
        String withoutTip = getFormattedDoubleNumber(grpDetailsData.getWithout_tip());

        holder.titleTxt.setText(getDefaultTagName(summaryType));
        // Sum and tip fall back to Constants.DEFAULT_AMOUNT when the formatted string fails
        // checkStringValue, while the without-tip value falls back to a plain dash.
        holder.groupTotalTxt.setText(checkStringValue(sum) ? checkAmountIsNegativeSign(sum) : Constants.DEFAULT_AMOUNT);
        holder.groupTipTxt.setText(checkStringValue(totalTip) ? checkAmountIsNegativeSign(totalTip) : Constants.DEFAULT_AMOUNT);
        holder.withoutTipTxt.setText(checkStringValue(withoutTip) ? checkAmountIsNegativeSign(withoutTip) : "-");

        // The details list is read for its size without a null check, so every group must carry a
        // details list, which may be empty.
        ArrayList<BatchDetailsData> detailsArrayList = grpDetailsData.getDetails();

        // A new child adapter is attached only when the group has details. With no details, the
        // child list is left without an adapter.
        if (detailsArrayList.size() > 0) {
            // A fresh child adapter is built on every bind, so a recycled row never shows a
            // previous group's details.
            AdapterDetailBatch adapterDetailBatch = new AdapterDetailBatch(context, detailsArrayList);
            holder.childRecycler.setAdapter(adapterDetailBatch);
        } else {
            holder.childRecycler.setAdapter(null);
        }

    }

    @Override
    public int getItemCount() {
        return summaryDataArrayList.size();
    }

    public class TipGroupViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView titleTxt, groupTotalTxt, groupTipTxt, withoutTipTxt;
        private RecyclerView childRecycler;

        public TipGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTxt = itemView.findViewById(R.id.idg_groupHeaderTxt);
            groupTotalTxt = itemView.findViewById(R.id.idg_groupTotalTxt);
            groupTipTxt = itemView.findViewById(R.id.idg_groupTipTxt);
            withoutTipTxt = itemView.findViewById(R.id.idg_withoutTipTxt);
            childRecycler = itemView.findViewById(R.id.idg_groupChildRecycler);
            // The layout manager is set once per holder, and later binds only swap the adapter.
            childRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
    }
}
