/*
 * Binds one row per batch-summary group, showing the group's label and formatted sum, and nests a
 * child list built from that group's detail records through TipChildAdapter. The type string given
 * at construction picks the row variant: "tip" (case ignored) shows tip totals, the amount without
 * tip and the tip percentage, while any other value shows the card and type column titles instead.
 * An optional tag filter, set before binding, replaces the group total with a separate
 * tip-percentage block. Each view holder owns one vertical layout manager, and a new child adapter
 * is attached on every bind.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.batch_report.RPBatchDetails;
import com.bellera.app.top.business.models.batch_report.RPBatchSummaryData;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class TipGroupAdapter extends RecyclerView.Adapter<TipGroupAdapter.TipGroupViewHolder> {

    /**
     * Read by position in onBindViewHolder and getItemCount; it is held by reference, so changes
     * show only after the caller notifies the adapter.
     */
    private ArrayList<RPBatchSummaryData> summaryDataArrayList;
    private Context context;
    /**
     * Row variant, compared with "tip" ignoring case on every bind, so it must not be null.
     */
    private String type;
    /**
     * Null until set; only "tip_tag_filter" (case ignored) changes the layout, and it applies from
     * the next bind.
     */
    private String tagFilter;

    public TipGroupAdapter(Context mContext, ArrayList<RPBatchSummaryData> summaryDataArrayList, String type) {
        this.context = mContext;
        this.summaryDataArrayList = summaryDataArrayList;
        this.type = type;
    }

    public void setTagFilter(String tagFilter) {
        this.tagFilter = tagFilter;
    }

    @Override
    public TipGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tip_group, parent, false);
        return new TipGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TipGroupViewHolder holder, int position) {
        RPBatchSummaryData summaryItem = summaryDataArrayList.get(position);
        String groupTotalsTxt = Utils.getFormattedDoubleNumber(summaryItem.getSum());
        String groupType = summaryItem.getType();

        // A group typed "unknown" in any case, e.g. "Unknown", is shown as "NO TAG"; any other
        // non-empty type is shown as it is.
        if (Utils.checkStringValue(groupType) && groupType.equalsIgnoreCase("unknown")) {
            groupType = "NO TAG";
        }

        holder.titleTxt.setText(groupType);
        // An empty formatted sum falls back to Constants.DEFAULT_AMOUNT; otherwise the text goes
        // through the sign helper first.
        holder.groupTotalTxt.setText(Utils.checkStringValue(groupTotalsTxt) ? Utils.checkAmountIsNegativeSign(groupTotalsTxt) : Constants.DEFAULT_AMOUNT);

        if (this.type.equalsIgnoreCase("tip")) {
            String totalTipTxt = Utils.getFormattedDoubleNumber(summaryItem.getTotalTip());
            String withoutTipTxt = Utils.getFormattedDoubleNumber(summaryItem.getWithout_Tip());
            String tipPercentTxt = Utils.getFormattedDoubleNumber(summaryItem.getTip_percentage());

            // In filter mode the group total is hidden and the percentage moves to its own block;
            // the tip row's visibility is not touched on this path.
            if (Utils.checkStringValue(tagFilter) && tagFilter.equalsIgnoreCase("tip_tag_filter")) {
                holder.groupTotalTxt.setVisibility(View.GONE);
                holder.tipFilterPercentageLinear.setVisibility(View.VISIBLE);
                holder.tipPercentageFilterTxt.setText(Utils.checkStringValue(tipPercentTxt) ? tipPercentTxt + "%" : "-");
            } else {
                holder.tipLinear.setVisibility(View.VISIBLE);
            }

            // The tip texts are filled in both modes, so they are already correct whenever the tip
            // row is shown.
            holder.groupTipTxt.setText(Utils.checkStringValue(totalTipTxt) ? Utils.checkAmountIsNegativeSign(totalTipTxt) : Constants.DEFAULT_AMOUNT);
            holder.withoutTipTxt.setText(Utils.checkStringValue(withoutTipTxt) ? Utils.checkAmountIsNegativeSign(withoutTipTxt) : "-");
            holder.tipPercentageTxt.setText(Utils.checkStringValue(tipPercentTxt) ? tipPercentTxt + "%" : "-");

            holder.tipTitleTxt.setVisibility(View.VISIBLE);

            // Holders are recycled, so column titles left visible by an earlier non-tip bind are
            // hidden here; the else branch undoes the tip views the same way.
            if (holder.crdTitleTxt.getVisibility() == View.VISIBLE) {
                holder.crdTitleTxt.setVisibility(View.GONE);
            }
            if (holder.typeTitleTxt.getVisibility() == View.VISIBLE) {
                holder.typeTitleTxt.setVisibility(View.GONE);
            }
        } else {
            if (holder.tipLinear.getVisibility() == View.VISIBLE) {
                holder.tipLinear.setVisibility(View.GONE);
            }
            holder.crdTitleTxt.setVisibility(View.VISIBLE);
            holder.typeTitleTxt.setVisibility(View.VISIBLE);

            if (holder.tipTitleTxt.getVisibility() == View.VISIBLE) {
                holder.tipTitleTxt.setVisibility(View.GONE);
            }
        }

        ArrayList<RPBatchDetails> rpBatchDetails = summaryItem.getDetails();
        // getDetails must return a non-null list. An empty list clears the adapter so a recycled
        // row does not keep the previous group's children.
        if (rpBatchDetails.size() > 0) {
            TipChildAdapter tipChildAdapter = new TipChildAdapter(this.context, rpBatchDetails, type);
            holder.childRecycler.setAdapter(tipChildAdapter);
        } else {
            holder.childRecycler.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return summaryDataArrayList.size();
    }

    public class TipGroupViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleTxt, groupTotalTxt, groupTipTxt, withoutTipTxt, tipPercentageTxt, tipPercentageFilterTxt, crdTitleTxt, typeTitleTxt, tipTitleTxt;
        private LinearLayout tipLinear, tipGroupHeader, tipFilterPercentageLinear;
        private RecyclerView childRecycler;
        private LinearLayout itemHeader;

        public TipGroupViewHolder(View itemView) {
            super(itemView);

            titleTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_groupHeaderTxt);
            groupTotalTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_groupTotalTxt);
            tipLinear = (LinearLayout) itemView.findViewById(R.id.itg_tipLinear);
            tipGroupHeader = (LinearLayout) itemView.findViewById(R.id.itg_headerLayout);
            tipFilterPercentageLinear = (LinearLayout) itemView.findViewById(R.id.itg_tipFilterPercentageLayout);
            tipPercentageFilterTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_tipPercentageTxtFilter);
            crdTitleTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_crdTitleTxt);
            typeTitleTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_typeTitleTxt);
            tipTitleTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_tipTitleTxt);
            groupTipTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_groupTipTxt);
            withoutTipTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_withoutTipTxt);
            tipPercentageTxt = (AppCompatTextView) itemView.findViewById(R.id.itg_tipPercentageTxt);
            childRecycler = (RecyclerView) itemView.findViewById(R.id.itg_groupChildRecycler);
            itemHeader = (LinearLayout) itemView.findViewById(R.id.itg_item_header);

            // The layout manager is set once per holder here, so each bind only has to swap the
            // adapter.
            childRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
    }
}
