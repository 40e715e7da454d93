/*
 * Shows a single-choice list of FeelModel items, each a name and a radio button, where a tap on
 * the row or its button selects that item. selectItem tells the ListItemClickListener which item
 * was tapped. It then sets isSelected true on that item and false on all others in the list passed
 * to the constructor, and the full redraw paints the selected row with the overlay colour. Without
 * a listener, taps change nothing.
 */
package com.bellera.app.top.uilayer.adapters;

import static com.bellera.app.top.utility.Utils.checkStringValue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.FeelModel;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;

import java.util.ArrayList;

public class FeelListAdapter extends RecyclerView.Adapter<FeelListAdapter.RecentTxnViewHolder> {

    private final Context context;
    /**
     * The empty list made here is replaced by the constructor's argument.
     */
    private ArrayList<FeelModel> feelModelArrayList = new ArrayList<>();
    private ListItemClickListener listItemClickListener = null;

    public FeelListAdapter(Context mContext, ArrayList<FeelModel> feelModels) {
        context = mContext;
        feelModelArrayList = feelModels;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    private void selectItem(int position) {
        if (listItemClickListener != null) {
            FeelModel feelModel = feelModelArrayList.get(position);
            listItemClickListener.onItemClicked(position, feelModel);
            makeItemSelect(position);
        }
    }

    /**
     * This is not a toggle: tapping the row that is already selected keeps it selected. For
     * example, with row 2 selected, tapping row 2 again leaves only row 2 true.
     */
    private void makeItemSelect(int position) {
        for (int i = 0; i < feelModelArrayList.size(); i++) {
            feelModelArrayList.get(i).setSelected(position == i);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecentTxnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feel_list, parent, false);
        return new RecentTxnViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecentTxnViewHolder holder, int position) {

        FeelModel feelModel = feelModelArrayList.get(position);
        // The boolean from getFeelIcon picks the text weight: true shows the name in bold, false
        // shows it normal.
        boolean feelIcon = feelModel.getFeelIcon();
        String feelName = feelModel.getFeelName();
        boolean isSelected = feelModel.isSelected();

        holder.feelNameTxt.setText(checkStringValue(feelName) ? feelName : "");

        if (feelIcon) {
            holder.feelNameTxt.setTypeface(holder.feelNameTxt.getTypeface(), Typeface.BOLD);
        } else {
            // A NORMAL variant is created because the view may be recycled from a bold row, and
            // passing that bold face straight back would keep the text bold.
            holder.feelNameTxt.setTypeface(Typeface.create(holder.feelNameTxt.getTypeface(), Typeface.NORMAL));
        }

        holder.feelRadioButton.setChecked(isSelected);
        holder.itemView.setBackgroundColor(context.getResources().getColor((isSelected)?R.color.primary_overlay:R.color.white));

        // Both listeners are replaced on each bind, so they always carry this bind's position.
        holder.itemView.setOnClickListener(view -> selectItem(position));
        holder.feelRadioButton.setOnClickListener(view -> selectItem(position));
    }


    @Override
    public int getItemCount() {
        return feelModelArrayList.size();
    }

    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView feelImage;
        AppCompatTextView feelNameTxt;
        RadioButton feelRadioButton;

        public RecentTxnViewHolder(@NonNull View itemView) {
            super(itemView);

            feelImage = itemView.findViewById(R.id.ifl_colourView);
            feelNameTxt = itemView.findViewById(R.id.ifl_colourNameTxt);
            feelRadioButton = itemView.findViewById(R.id.ifl_selection_radio_button);

        }
    }
}
