/*
 * Shows a tipped report as a list of two row kinds: header rows with batch totals, and item rows
 * that each hold a nested vertical list. The row kind comes from each ViewItemsModel's type
 * string, "Header" or "Item", which getItemViewType maps to the view type that onCreateViewHolder
 * inflates. Header rows read a TippedReportHeader from the model. Item rows read a list of
 * RPBatchSummaryData and hand it to a new TipGroupAdapter, together with the report type and tag
 * filter given at construction. Binding errors are caught and logged, so a malformed row stays
 * unfilled instead of stopping the list.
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
import com.bellera.app.top.business.models.batch_report.RPBatchSummaryData;
import com.bellera.app.top.uilayer.reports.TippedReportHeader;
import com.bellera.app.top.uilayer.reports.ViewItemsModel;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("rawtypes")
public class NewTipGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values match the numbers that getItemViewType returns for "Header" and "Item".
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    private ArrayList<ViewItemsModel> viewItemsModelArrayList;
    private ArrayList<RPBatchSummaryData> summaryDataArrayList;
    private Context context;
    /**
     * type and tagFilter are passed unchanged to every nested TipGroupAdapter.
     */
    private String type, tagFilter;

    public NewTipGroupAdapter(Context mContext, ArrayList<ViewItemsModel> viewItemsModelArrayList, String type, String tagFilter) {
        context = mContext;
        this.viewItemsModelArrayList = viewItemsModelArrayList;
        this.type = type;
        this.tagFilter = tagFilter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tipped_report_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tipped_report_header, parent, false);
            return new HeaderViewHolder(view);
        }
        // Reached for any view type other than TYPE_ITEM and TYPE_HEADER.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Utils.logPrint('E', "onBindViewHolder");
        try {
            if (holder instanceof NewTipGroupAdapter.HeaderViewHolder) {
                Utils.logPrint('E', "onBindViewHolder HeaderViewHolder");
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                try {
                    // The header fields are filled only when the row's object really is a
                    // TippedReportHeader; otherwise the holder keeps whatever it showed before.
                    if (viewItemsModelArrayList.get(position).getObject() instanceof TippedReportHeader) {
                        TippedReportHeader header = (TippedReportHeader) viewItemsModelArrayList.get(position).getObject();
                        // Each total is formatted with a dollar sign by Utils; the batch and
                        // profile name are shown as given.
                        headerViewHolder.textViewTotalAmount.setText(Utils.getAmountWithDollarSign(header.getTotalAmount()));
                        headerViewHolder.textViewTip.setText(Utils.getAmountWithDollarSign(header.getTotalTip()));
                        headerViewHolder.textViewFee.setText(Utils.getAmountWithDollarSign(header.getTotalFee()));
                        headerViewHolder.textViewWithOutFee.setText(Utils.getAmountWithDollarSign(header.getTotalWithOutFee()));
                        headerViewHolder.textViewWithOutTip.setText(Utils.getAmountWithDollarSign(header.getTotalWithOutTip()));
                        headerViewHolder.textViewBatch.setText(header.getBatch());
                        headerViewHolder.textViewTrans.setText(header.getProfileName());
                        CommonAppPreference preference = new CommonAppPreference(context);
                        // With the trueCashDiscount preference on, the fee labels are changed to
                        // discount labels; with it off, this step leaves them as they are.
                        if (preference.getBoolean("trueCashDiscount", false)) {
                            headerViewHolder.withFeeTagTextView.setText(context.getResources().getString(R.string.discount));
                            headerViewHolder.withOutFeeTagTextView.setText(context.getResources().getString(R.string.without_discount));
                        }
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            } else if (holder instanceof NewTipGroupAdapter.ItemViewHolder) {
                try {
                    Utils.logPrint('E', "onBindViewHolder ItemViewHolder");

                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // Unchecked cast: if the object is not an ArrayList, the ClassCastException is
                    // caught below and the nested list is not updated.
                    ArrayList<RPBatchSummaryData> summaryDataArrayList = (ArrayList<RPBatchSummaryData>) viewItemsModelArrayList.get(position).getObject();
                    // A fresh nested adapter is built on each bind, so the inner rows show this
                    // row's list with the current type and filter.
                    TipGroupAdapter tipGroupAdapter = new TipGroupAdapter(context, summaryDataArrayList, type);
                    tipGroupAdapter.setTagFilter(tagFilter);
                    itemViewHolder.itemRecyclerView.setAdapter(tipGroupAdapter);

                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 2 matches neither view type constant. It stays 2 for any other type string, or when the
        // lookup throws.
        int viewType = 2;
        try {
            // Objects.equals keeps a null type from throwing; a null type simply matches neither
            // string.
            if (Objects.equals(viewItemsModelArrayList.get(position).getType(), "Header")) {
                viewType = 0;
            } else if (Objects.equals(viewItemsModelArrayList.get(position).getType(), "Item")) {
                viewType = 1;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        Utils.logPrint('E', "onBindViewHolder getItemCount" + viewItemsModelArrayList.size());
        try {
            return viewItemsModelArrayList.size();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return 0;
    }

    /**
     * Holds the header row's text views; the two fee tag views are the ones relabelled for cash
     * discount.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textViewTotalAmount, textViewTip, textViewFee, textViewWithOutTip, textViewWithOutFee, textViewBatch, textViewTrans, withFeeTagTextView, withOutFeeTagTextView;
        LinearLayout headerLayout;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            textViewTotalAmount = itemView.findViewById(R.id.abd_tot_amount);
            textViewTip = itemView.findViewById(R.id.abd_val_tip);
            textViewFee = itemView.findViewById(R.id.abd_val_fee);
            textViewWithOutTip = itemView.findViewById(R.id.abd_val_with_out_tip);
            textViewWithOutFee = itemView.findViewById(R.id.abd_val_with_out_fee);
            textViewBatch = itemView.findViewById(R.id.abd_batch);
            textViewTrans = itemView.findViewById(R.id.abd_trans_id);
            headerLayout = itemView.findViewById(R.id.adb_headerLinear);
            withFeeTagTextView = itemView.findViewById(R.id.abd_fee_tv);
            withOutFeeTagTextView = itemView.findViewById(R.id.abd_with_out_fee_tv);
        }
    }

    /**
     * This is an inner class, not a static one, because its constructor reads the adapter's
     * context for the layout manager.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView itemRecyclerView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemRecyclerView = itemView.findViewById(R.id.abd_summary_batch);
            // The layout manager is set once per holder, while the nested adapter is replaced on
            // every bind.
            itemRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }


}
