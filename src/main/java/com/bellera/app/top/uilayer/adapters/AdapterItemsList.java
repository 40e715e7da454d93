/*
 * RecyclerView adapter for a list of entered items. Each row shows its item number, cash amount
 * and card amount, plus a cancel icon that passes the row position to the ItemsListListener.
 * Removal is split into steps: removeItem drops the entry and animates it out, and
 * updateItemNumbers then relabels every item "#1" to "#n" and rebinds each row. The list is shared
 * with the caller and changed in place.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.ItemsListListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class AdapterItemsList extends RecyclerView.Adapter<AdapterItemsList.ItemsListViewHolder> {

    private final Context context;
    private ArrayList<ItemsListItem> itemsList;
    private FeeManager feeManager;
    private ItemsListListener itemsListListener;

    public AdapterItemsList(Context mContext, ArrayList<ItemsListItem> itemsList, FeeManager feeManager, ItemsListListener itemsListListener) {
        this.context = mContext;
        this.itemsList = itemsList;
        this.feeManager = feeManager;
        this.itemsListListener = itemsListListener;
    }

    @NonNull
    @Override
    public ItemsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_items, parent, false);
        return new ItemsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemsListViewHolder holder, int position) {
        ItemsListItem item = itemsList.get(position);
        holder.trn.setText(item.getItemNumber());
        holder.cashAmtTv.setText(item.getCashAmount());
        holder.cardAmtTv.setText(item.getCardAmount());

        // The lambda captures the position at bind time; after removeItem, later rows keep stale
        // positions until updateItemNumbers rebinds them.
        holder.cancelItemImg.setOnClickListener(view -> {
            itemsListListener.onCancelClicked(position);
        });
    }

    public void removeItem(int position) {
        Utils.logPrint('I', "Adapter removeItem");
        // position must be within the list, or remove throws IndexOutOfBoundsException; the list
        // is changed before notifying so the RecyclerView sees the new size.
        itemsList.remove(position);
        notifyItemRemoved(position);
    }

    public void updateItemNumbers() {
        Utils.logPrint('I', "Adapter updateItemNumbers size : " + itemsList.size());
        for (int i = 0; i < itemsList.size(); i++) {
            Utils.logPrint('I', "Adapter updateItemNumbers i : " + i);
            ItemsListItem item = itemsList.get(i);
            // After the second of three items is removed, the remaining two become "#1" and "#2".
            item.setItemNumber("#" + (i + 1));
            // Rebinding every index refreshes both the labels and the positions captured by the
            // cancel listeners.
            notifyItemChanged(i);
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public static class ItemsListViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView trn;
        AppCompatTextView cashAmtTv;
        AppCompatTextView cardAmtTv;
        AppCompatImageView cancelItemImg;

        public ItemsListViewHolder(View itemView) {
            super(itemView);
            trn = itemView.findViewById(R.id.il_trn);
            cashAmtTv = itemView.findViewById(R.id.il_cash_amt);
            cardAmtTv = itemView.findViewById(R.id.il_card_amt);
            cancelItemImg = itemView.findViewById(R.id.il_closeImage);
        }
    }
}
