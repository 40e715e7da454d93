/*
 * Lists selectable themes with a color swatch, a name and a radio button, and stores the single
 * selection in the models themselves. A tap on the row or its radio button calls selectItem.
 * selectItem reports the item to the listener, then sets only that index as selected across all
 * models and redraws the list. onBindViewHolder takes each row's checked state and background
 * color from its model's isSelected flag. Without a listener, taps change nothing.
 */
package com.bellera.app.top.uilayer.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.ThemeModel;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.RecentTxnViewHolder> {
    private final Context context;
    private ArrayList<ThemeModel> themeModelArrayList;

    public ThemeListAdapter(Context mContext, ArrayList<ThemeModel> timeZoneModels) {
        context = mContext;
        themeModelArrayList = timeZoneModels;
    }

    /**
     * ListItemClickListener
     */
    private ListItemClickListener listItemClickListener = null;

    public void setListItemClickListener(ListItemClickListener listener) {
        listItemClickListener = listener;
    }

    /**
     * The selection changes only when a listener is set, and only after the listener has been
     * called. The position comes from the value captured in onBindViewHolder.
     */
    private void selectItem(int position) {
        if (listItemClickListener != null) {
            ThemeModel value = themeModelArrayList.get(position);
            listItemClickListener.onItemClicked(position, value);
            makeItemSelect(position);
        }
    }

    /**
     * Visits every model so that at most one ends up selected; with three themes and newPosition
     * 1, the flags become false, true, false. notifyDataSetChanged rebinds all visible rows, so
     * the previous row loses its check and highlight.
     */
    private void makeItemSelect(int newPosition) {
        for (int i = 0; i < themeModelArrayList.size(); i++) {
            themeModelArrayList.get(i).setSelected(newPosition == i);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecentTxnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_list, parent, false);
        return new RecentTxnViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentTxnViewHolder holder, int position) {
        ThemeModel model = themeModelArrayList.get(position);
        // getThemeIcon is used as a color resource id, not as a color value; getColor resolves it
        // below.
        int themeColor = model.getThemeIcon();
        String timeZoneName = model.getThemeName();
        boolean selected = model.isSelected();

        holder.themeNameTxt.setText(!Utils.checkStringValue(timeZoneName) ? "" : timeZoneName);
        holder.themeRadioButton.setChecked(selected);
        holder.themeImage.setBackgroundColor(context.getResources().getColor(themeColor));
        // Selected rows get the overlay color and all others get white. This is set on every bind
        // so a recycled row cannot keep a stale highlight.
        int color = context.getResources().getColor(selected ? R.color.primary_overlay : R.color.white);
        holder.itemView.setBackgroundColor(color);

        // Listeners are attached again on each bind because the captured position belongs to this
        // bind. The row and its radio button both lead to the same selection.
        holder.itemView.setOnClickListener(v -> selectItem(position));
        holder.themeRadioButton.setOnClickListener(v -> selectItem(position));
    }

    @Override
    public int getItemCount() {
        return themeModelArrayList.size();
    }

    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView themeNameTxt;
        RadioButton themeRadioButton;
        AppCompatTextView themeImage;

        @SuppressLint("WrongViewCast")
        public RecentTxnViewHolder(View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.itl_colourView);
            themeNameTxt = itemView.findViewById(R.id.itl_colourNameTxt);
            themeRadioButton = itemView.findViewById(R.id.itl_selection_radio_button);

        }

    }

}
