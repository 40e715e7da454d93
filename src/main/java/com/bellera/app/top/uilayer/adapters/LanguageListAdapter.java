/*
 * Shows a single-choice list of languages, each drawn as a country flag, a country name and a
 * radio button. Taps on a row or its button go through selectItem, which reports the LanguageModel
 * to the ListItemClickListener. It then marks only that model selected in the list passed to the
 * constructor and redraws every row. The selected row gets the overlay background and a checked
 * button, and all others get white and unchecked. No selection change happens until a listener is
 * set.
 */
package com.bellera.app.top.uilayer.adapters;

import static com.bellera.app.top.utility.Utils.checkStringValue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.LanguageModel;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;

import java.util.ArrayList;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.RecentTxnViewHolder> {

    private Context context;
    /**
     * Held by reference, so selection flags are written into these shared models.
     */
    private ArrayList<LanguageModel> languageModelArrayList;
    private ListItemClickListener listItemClickListener = null;

    public LanguageListAdapter(Context mContext, ArrayList<LanguageModel> languageModels) {
        context = mContext;
        languageModelArrayList = languageModels;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * The listener runs first, so it observes the flags as they were before this tap.
     */
    private void selectItem(int position) {
        if (listItemClickListener != null) {
            LanguageModel languageModel = languageModelArrayList.get(position);
            listItemClickListener.onItemClicked(position, languageModel);
            makeItemSelect(position);
        }
    }

    /**
     * Example: with index 0 selected, tapping index 3 sets index 3 true and index 0 false, while
     * tapping index 0 again keeps it selected.
     */
    private void makeItemSelect(int position) {
        for (int i = 0; i < languageModelArrayList.size(); i++) {
            languageModelArrayList.get(i).setSelected(position == i);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecentTxnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_language_list, parent, false);
        return new RecentTxnViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecentTxnViewHolder holder, int position) {
        LanguageModel model = languageModelArrayList.get(position);
        // getCountryFlagIcon supplies a drawable resource id that is passed straight to
        // ContextCompat.getDrawable, so it must name an existing drawable.
        int countryFlagIcon = model.getCountryFlagIcon();
        String countryName = model.getCountryName();
        boolean isSelected = model.isSelected();

        holder.countryNameTxt.setText(checkStringValue(countryName) ? countryName : "");
        holder.countryRadioButton.setChecked(isSelected);
        holder.countryFlagImage.setImageDrawable(ContextCompat.getDrawable(context, countryFlagIcon));
        // Background and radio state are both reset on every bind because holders are reused
        // between rows.
        holder.itemView.setBackgroundColor(context.getResources().getColor((isSelected) ? R.color.primary_overlay : R.color.white));

        holder.itemView.setOnClickListener(view -> selectItem(position));
        holder.countryRadioButton.setOnClickListener(view -> selectItem(position));
    }


    @Override
    public int getItemCount() {
        return languageModelArrayList.size();
    }

    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView countryFlagImage;
        AppCompatTextView countryNameTxt;
        RadioButton countryRadioButton;

        public RecentTxnViewHolder(@NonNull View itemView) {
            super(itemView);

            countryFlagImage = itemView.findViewById(R.id.ill_countryFlagImage);
            countryNameTxt = itemView.findViewById(R.id.ill_countryNameTxt);
            countryRadioButton = itemView.findViewById(R.id.ill_selection_radio_button);

        }
    }
}
