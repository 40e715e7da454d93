/*
 * Shows network type choices as a list of cards, each with an icon, title and colour, and keeps
 * one entry selected. Binding reads each model's icon, colour, title, selected flag and support
 * flag. A tap goes through selectItem, which tells the registered listener and then marks that one
 * model selected and redraws the whole list. Selection state lives in the models of the list
 * passed to the constructor, so the caller's list sees the same flags change.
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
import com.bellera.app.top.business.models.NetworkTypeModel;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class NetworkTypesAdapter extends RecyclerView.Adapter<NetworkTypesAdapter.RecentTxnViewHolder> {
    private final Context context;
    /**
     * The constructor replaces this initial empty list with its argument, so the adapter keeps and
     * changes the caller's list, not a copy.
     */
    private ArrayList<NetworkTypeModel> networkTypeModelArrayList = new ArrayList<>();
    private ListItemClickListener listItemClickListener = null;

    public NetworkTypesAdapter(Context mContext, ArrayList<NetworkTypeModel> networkTypeModelArrayList) {
        context = mContext;
        this.networkTypeModelArrayList = networkTypeModelArrayList;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * A tap counts only when a listener is set, the model reports device support, and the position
     * is 0, 1 or 2. Any other tap is ignored and leaves the selection unchanged. The listener is
     * called before the flags change.
     */
    private void selectItem(int position) {
        boolean deviceSupport = networkTypeModelArrayList.get(position).isDeviceSupport();

        if (listItemClickListener != null && deviceSupport && (position == 0 || position == 1 || position == 2)) {
            NetworkTypeModel networkTypeModel = networkTypeModelArrayList.get(position);
            listItemClickListener.onItemClicked(position, networkTypeModel);
            makeItemSelect(position);
        }
    }

    /**
     * Single choice: for position 1 in a list of four, items 0, 2 and 3 get false and item 1 gets
     * true, then every row is rebound.
     */
    private void makeItemSelect(int position) {
        for (int i = 0; i < networkTypeModelArrayList.size(); i++) {
            networkTypeModelArrayList.get(i).setSelected(position == i);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecentTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_type, parent, false);
        return new RecentTxnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentTxnViewHolder holder, int position) {
        NetworkTypeModel networkTypeModel = networkTypeModelArrayList.get(position);
        int logoRes = networkTypeModel.getIcon();
        int bgColor = networkTypeModel.getColorCode();
        String networkTypeName = networkTypeModel.getTitle();
        boolean selected = networkTypeModel.isSelected();
        boolean deviceSupport = networkTypeModel.isDeviceSupport();

        networkTypeName = Utils.checkStringValue(networkTypeName) ? networkTypeName : "";
        holder.networkTypeTitle.setText(networkTypeName);
        // The model's icon is a drawable resource id, resolved through the context.
        holder.networkTypeIcon.setImageDrawable(context.getResources().getDrawable(logoRes));

        Integer textColorRes;
        // A selected card uses the theme's colorPrimary; otherwise the model's colour resource id
        // is resolved.
        textColorRes = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

        if (selected)
            holder.networkTypeCardView.setCardBackgroundColor(textColorRes);
        else
            holder.networkTypeCardView.setCardBackgroundColor(context.getResources().getColor(bgColor));

        // Unsupported types stay visible but faded to 20% opacity, and selectItem also refuses
        // taps on them.
        holder.networkTypeCardView.setAlpha(deviceSupport ? (float) 1.0 : (float) 0.2);

        // The lambda keeps the position given to this bind call.
        holder.itemView.setOnClickListener(view -> selectItem(position));
    }

    @Override
    public int getItemCount() {
        return networkTypeModelArrayList.size();
    }

    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {
        CardView networkTypeCardView;
        AppCompatImageView networkTypeIcon;
        AppCompatTextView networkTypeTitle;

        public RecentTxnViewHolder(View itemView) {
            super(itemView);
            networkTypeCardView = itemView.findViewById(R.id.int_networkTypeCardView);
            networkTypeIcon = itemView.findViewById(R.id.int_networkTypeIcon);
            networkTypeTitle = itemView.findViewById(R.id.int_networkTypeTitle);
        }
    }
}
