/*
 * Shows domain entries in a RecyclerView as cards with the entry name, tinting a card when its
 * item's selected flag is set. Tapping a card first reports the position and item to the listener,
 * then toggles that item so that at most one item stays selected, and rebinds every row. The
 * adapter changes the selected flags directly in the list it was given, and clearAllSelection
 * clears them all.
 */
package com.bellera.app.top.uilayer.custom_view.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;

import java.util.ArrayList;

public class SendLinkAdapter extends RecyclerView.Adapter<SendLinkAdapter.SendLinkAdapterView> {

    private final Context context;
    private final ArrayList<DomainModel> list;
    private final ListItemClickListener listItemClickListener;

    public SendLinkAdapter(Context mContext, ArrayList<DomainModel> list, ListItemClickListener listItemClickListener) {
        this.context = mContext;
        // The list is kept by reference, so selection changes made here are visible to whoever
        // supplied it.
        this.list = list;
        this.listItemClickListener = listItemClickListener;
    }

    @NonNull
    @Override
    public SendLinkAdapterView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.send_link_domain_item_layout, viewGroup, false);
        return new SendLinkAdapterView(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull SendLinkAdapterView holder, int position) {
        holder.domainNameTxt.setText(list.get(position).getName());
        boolean isSelected = list.get(position).isSelected();
        // Both colours are set on each bind because holders are recycled, and a reused card would
        // otherwise keep the previous row's tint.
        holder.domainCardView.setCardBackgroundColor(context.getResources().getColor(isSelected ? R.color.primary_overlay : R.color.white));
    }

    // Selects only the item at the given position (or none if isSelected is false).
    private void changeBackground(int position, boolean isSelected) {
        for (int i = 0; i < list.size(); i++) {
            // Tapping unselected item 2 selects only item 2, and tapping it again leaves every
            // item unselected.
            list.get(i).setSelected(i == position && isSelected);
        }
        notifyDataSetChanged();
    }

    public void clearAllSelection() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class SendLinkAdapterView extends RecyclerView.ViewHolder {
        CardView domainCardView;
        AppCompatTextView domainNameTxt;

        public SendLinkAdapterView(@NonNull View itemView) {
            super(itemView);
            domainCardView = itemView.findViewById(R.id.dil_domainCardView);
            domainNameTxt = itemView.findViewById(R.id.dil_domainNameTxt);

            domainCardView.setOnClickListener(v -> {
                if (listItemClickListener != null) {
                    int position = getAdapterPosition();
                    // Clicks are dropped when the holder is no longer bound to a position, such as
                    // during removal or a pending layout.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DomainModel domainModel = list.get(position);
                    // The listener runs before the toggle, so it sees the item's selected state as
                    // it was before the tap.
                    listItemClickListener.onItemClicked(position, domainModel);
                    changeBackground(position, !domainModel.isSelected());
                }
            });
        }
    }
}
