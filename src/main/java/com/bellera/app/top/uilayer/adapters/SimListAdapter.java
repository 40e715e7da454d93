/*
 * Shows one card per SIM entry in a RecyclerView and reports taps back through an optional
 * ListItemClickListener. The adapter holds the caller's list object itself, so item count and
 * binding reflect later changes to it, but the caller must still notify the adapter. Each view
 * holder sends its row clicks to selectItem using the holder's current adapter position.
 * onBindViewHolder restyles the whole row on every bind from the item's slot name, operator name
 * and preferred-network flag.
 */
package com.bellera.app.top.uilayer.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.SimList;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class SimListAdapter extends RecyclerView.Adapter<SimListAdapter.RecentTxnViewHolder> {
    private final Context context;
    /**
     * The caller's list object; positions from RecyclerView index straight into it.
     */
    private ArrayList<SimList> simListArrayList;

    public SimListAdapter(Context mContext, ArrayList<SimList> simList) {
        context = mContext;
        simListArrayList = simList;
    }

    /**
     * ListItemClickListener
     */
    private ListItemClickListener listItemClickListener = null;

    /**
     * Can be set or replaced at any time, and null turns click reporting off because selectItem
     * checks for null before each callback.
     */
    public void setListItemClickListener(ListItemClickListener listener) {
        listItemClickListener = listener;
    }

    /**
     * Called from the row click with getAdapterPosition(). NO_POSITION (-1) arrives when the
     * holder was removed or the data changed before the next layout, so the guard keeps get(-1)
     * from throwing. The listener receives both the index and the SimList at that index.
     */
    private void selectItem(int position) {
        if (listItemClickListener != null && position != RecyclerView.NO_POSITION) {
            SimList value = simListArrayList.get(position);
            listItemClickListener.onItemClicked(position, value);
        }
    }

    @NonNull
    @Override
    public RecentTxnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sim_list, parent, false);
        return new RecentTxnViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentTxnViewHolder holder, int position) {
        // The slot name goes to the operator text view and the operator name goes to the
        // serial-number view, so the local variable names do not match the getters they come from.
        SimList simList = simListArrayList.get(position);
        String simOperatorName = simList.getSlotName();
        String simOperatorCode = simList.getSimOperatorName();
        boolean status = simList.isSelected();
        boolean isPreferredNetwork = simList.isPreferredNetwork();

        holder.simOperatorTxt.setText(simOperatorName);
        // A SIM counts as present when Utils.checkStringValue accepts the operator name. That
        // branch shows the SIM icon, the operator name, the overlay card color and a green status
        // dot, and the other branch shows the no-SIM icon, the not-available text, a white card
        // and a red dot. Both branches set all four views because holders are recycled and would
        // otherwise keep the previous row's look.
        if (Utils.checkStringValue(simOperatorCode)) {
            holder.simIconImage.setImageResource(R.drawable.ic_sim_card);
            holder.simSerialNumberTxt.setText(!Utils.checkStringValue(simOperatorCode) ? context.getResources().getString(R.string.not_available) : simOperatorCode);
            holder.simCardView.setCardBackgroundColor(context.getResources().getColor(R.color.primary_overlay));
            holder.simStatusImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_green));
        } else {
            holder.simIconImage.setImageResource(R.drawable.ic_sim_no);
            holder.simSerialNumberTxt.setText(context.getResources().getString(R.string.not_available));
            holder.simCardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            holder.simStatusImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_red));
        }

        // Both states are set for the same recycling reason: a holder reused from a preferred row
        // would otherwise keep the marker. GONE also removes the marker's space from the layout.
        if (isPreferredNetwork) {
            holder.preferredSimImage.setVisibility(View.VISIBLE);
        } else {
            holder.preferredSimImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return simListArrayList.size();
    }

    /**
     * The holder is an inner class, not a static one, so the click lambda can call the enclosing
     * adapter's selectItem. Each holder therefore keeps a reference to its adapter.
     */
    public class RecentTxnViewHolder extends RecyclerView.ViewHolder {

        private final CardView simCardView;
        private final AppCompatImageView simStatusImage;
        private final AppCompatImageView simIconImage;
        private final AppCompatImageView preferredSimImage;
        private final AppCompatImageView networkVerifiedImage;
        private final AppCompatTextView simOperatorTxt;
        private final AppCompatTextView simSerialNumberTxt;
        private final LinearLayout internetLinear;
        private final AppCompatTextView internetTxt;

        @SuppressLint("WrongViewCast")
        public RecentTxnViewHolder(View itemView) {
            super(itemView);
            simIconImage = itemView.findViewById(R.id.isl_simIconImage);
            simCardView = itemView.findViewById(R.id.isl_simCardView);
            preferredSimImage = itemView.findViewById(R.id.isl_preferredSimImage);
            simOperatorTxt = itemView.findViewById(R.id.isl_simOperatorTxt);
            simSerialNumberTxt = itemView.findViewById(R.id.isl_simSerialNumberTxt);
            simStatusImage = itemView.findViewById(R.id.isl_simStatusImage);
            internetLinear = itemView.findViewById(R.id.isl_internetLinear);
            internetTxt = itemView.findViewById(R.id.isl_internetTxt);
            networkVerifiedImage = itemView.findViewById(R.id.isl_networkVerifiedImage);
            // The position is read when the click happens, not when the holder is created, so a
            // recycled holder reports the row it currently shows.
            itemView.setOnClickListener(view -> selectItem(getAdapterPosition()));
        }
    }

}
