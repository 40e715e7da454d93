/*
 * Shows report choices as a list of cards with a single selection. Each holder registers its click
 * once, when it is created, and finds its row from its current adapter position. selectItem then
 * notifies the listener and sets the selected flags so only the tapped model is selected, before
 * redrawing every row. Binding colours the card and text from that flag and shows the drop-down
 * arrow only for entries whose menu is enabled.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.ReportSelection;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class ReportSelectionAdapter extends RecyclerView.Adapter<ReportSelectionAdapter.ReportSelectionViewHolder> {
    private final Context context;
    private ArrayList<ReportSelection> reportSelectionArrayList = new ArrayList<>();
    private ListItemClickListener listItemClickListener = null;

    public ReportSelectionAdapter(Context mContext, ArrayList<ReportSelection> reportSelectionArrayList) {
        context = mContext;
        this.reportSelectionArrayList = reportSelectionArrayList;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Taps are ignored when no listener is set or when the holder has no adapter position.
     */
    private void selectItem(int position) {
        if (listItemClickListener != null && position != RecyclerView.NO_POSITION) {
            ReportSelection selectionTxnTitle = reportSelectionArrayList.get(position);
            listItemClickListener.onItemClicked(position, selectionTxnTitle);
            makeItemSelect(position);
        }
    }

    /**
     * For position 2 of three items, the flags become false, false, true. notifyDataSetChanged
     * then rebinds every card, so the previously selected card loses its highlight.
     */
    private void makeItemSelect(int position) {
        for (int i = 0; i < reportSelectionArrayList.size(); i++) {
            reportSelectionArrayList.get(i).setSelected(position == i);
        }
        notifyDataSetChanged();
    }

    @Override
    public ReportSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_selection, parent, false);
        return new ReportSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportSelectionViewHolder holder, int position) {
        ReportSelection reportSelection = reportSelectionArrayList.get(position);
        String selectionTitle = reportSelection.getTitle();
        boolean selected = reportSelection.isSelected();
        boolean menuEnabled = reportSelection.isMenuEnabled();

        selectionTitle = Utils.checkStringValue(selectionTitle) ? selectionTitle : "";
        holder.selectionTxt.setText(selectionTitle);

        // The theme's colorPrimary, swapped between the card background and the text depending on
        // selection.
        int colorInt = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

        // Selected: primary card with white text. Unselected: white card with primary text.
        if (selected) {
            holder.selectionCard.setCardBackgroundColor(colorInt);
            holder.selectionTxt.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.selectionCard.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            holder.selectionTxt.setTextColor(colorInt);
        }

        if(menuEnabled) {
            holder.selectionDropDownImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectionDropDownImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return reportSelectionArrayList.size();
    }

    public class ReportSelectionViewHolder extends RecyclerView.ViewHolder {
        CardView selectionCard;
        AppCompatImageView selectionDropDownImg;
        AppCompatTextView selectionTxt;

        public ReportSelectionViewHolder(View itemView) {
            super(itemView);
            selectionCard = itemView.findViewById(R.id.irs_selectionCard);
            selectionTxt = itemView.findViewById(R.id.irs_selectionTxt);
            selectionDropDownImg = itemView.findViewById(R.id.irs_selectionDropDownImg);
            // getAdapterPosition is read at tap time, so the row index stays current after items
            // move.
            itemView.setOnClickListener(view -> selectItem(getAdapterPosition()));
        }
    }
}
