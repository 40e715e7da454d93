/*
 * Binds a list of gift menu entries into RecyclerView rows, each showing a localized title and a
 * color bar in the entry's own color. When the Integration's gift host type marks an entry as
 * unavailable, its row is dimmed and gets no click handler. Tapping any other row passes its
 * MenuListObject to the GiftListener. The list, Integration, listener and Context all come from
 * the caller and are read at bind time.
 */
package com.bellera.app.top.uilayer.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class GiftMenuListAdapter extends RecyclerView.Adapter<GiftMenuListAdapter.ViewHolder> {

    private final ArrayList<MenuListObject> itemList;
    private final GiftListener listener;
    private Integration integration;
    private Context context;

    public GiftMenuListAdapter(Context context,ArrayList<MenuListObject> itemList, Integration integration,
                               GiftListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        this.integration=integration;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_menu_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        MenuListObject obj = itemList.get(position);
        Utils.logPrint('E',"menu list-"+itemList);
        Utils.logPrint('E',"menu list--"+itemList.toString());

        holder.textView.setText(Utils.getTxnTitleName(context,obj.getName()));
        holder.textView.setTextColor(obj.getColorCode());
        holder.imageViewBar.setBackgroundColor(obj.getColorCode());
        // Dimmed rows get alpha 0.4 and lose their clickable, focusable, long-clickable and
        // enabled states. Other rows are set back to full opacity and enabled, so a reused holder
        // does not stay dimmed.
        if (isUnderDev(obj.getName())) {
            setAlphaToView(false, holder.linearLayoutContainer, (float) 0.4);
        } else {
           setAlphaToView(true, holder.linearLayoutContainer, 1);
            // The tap reads the entry again by the position captured when the row was bound.
            holder.linearLayoutContainer.setOnClickListener(v -> listener.getData(itemList.get(position)));
        }
    }

    /**
     * Returns true only when GIFT_HOST_TYP is "2" and the entry name is "Transfer", both compared
     * ignoring case. Type "3" or any other type gives false, and type "2" with the name "Balance"
     * also gives false.
     */
    private boolean isUnderDev(String textView) {
        if(integration.getGIFT_HOST_TYP().equalsIgnoreCase("3")) {
            return false;
        }else if(integration.getGIFT_HOST_TYP().equalsIgnoreCase("2")){
            if(textView.equalsIgnoreCase("Transfer")){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    private void setAlphaToView(boolean enabled, View view, float alpha) {
        view.setAlpha(alpha);
        view.setClickable(enabled);
        view.setFocusable(enabled);
        view.setLongClickable(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textView;
        AppCompatImageView imageViewBar;
        LinearLayoutCompat linearLayoutContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textViewName);
            imageViewBar = itemView.findViewById(R.id.imageViewBar);
            linearLayoutContainer = itemView.findViewById(R.id.linearLayoutContainer);
        }
    }

}
