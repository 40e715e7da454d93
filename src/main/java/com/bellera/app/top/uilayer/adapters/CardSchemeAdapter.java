/*
 * Lists card schemes, each with a checkbox, and reports every checkbox change to a
 * CardSelectionListener as the checked state plus the scheme's type string. Selection is kept on
 * the FilterType objects of the list given to the constructor. setSelectedCardSchemeArrayList
 * marks entries whose type matches a given name, clearAllSelection unmarks all of them, and both
 * redraw the list. A tap on the row flips the checkbox, so row taps and checkbox taps reach the
 * listener by the same path.
 */
package com.bellera.app.top.uilayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.FilterType;
import com.bellera.app.top.uilayer.interfaces.CardSelectionListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class CardSchemeAdapter extends RecyclerView.Adapter<CardSchemeAdapter.DetailBatchViewHolder> {

    private ArrayList<FilterType> cardSchemeArrayList;
    private CardSelectionListener cardSelectionListener = null;

    /**
     * Matching ignores case, so "abc" marks an entry of type "ABC". Entries with no match keep
     * whatever flag they had, and a name given twice just sets true twice.
     */
    public void setSelectedCardSchemeArrayList(ArrayList<String> selectedCardSchemeArrayList) {

        for (int i = 0; i < cardSchemeArrayList.size(); i++) {

            String type = cardSchemeArrayList.get(i).getType();
            for (int j = 0; j < selectedCardSchemeArrayList.size(); j++) {
                if (type.equalsIgnoreCase(selectedCardSchemeArrayList.get(j)))
                    cardSchemeArrayList.get(i).setSelected(true);
            }
        }

        notifyDataSetChanged();

    }

    public void clearAllSelection() {
        for (int i = 0; i < cardSchemeArrayList.size(); i++) {
            cardSchemeArrayList.get(i).setSelected(false);
        }

        notifyDataSetChanged();

    }

    public CardSchemeAdapter(ArrayList<FilterType> cardSchemeArray) {
        cardSchemeArrayList = cardSchemeArray;
    }

    public void setCardSelectionListener(CardSelectionListener cardSelectionListener) {
        this.cardSelectionListener = cardSelectionListener;
    }

    @NonNull
    @Override
    public DetailBatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card_scheme, parent, false);
        return new DetailBatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailBatchViewHolder holder, int position) {
        holder.selectionCheckBox.setChecked(cardSchemeArrayList.get(position).isSelected());
        holder.cardNameTxt.setText(cardSchemeArrayList.get(position).getType());
    }

    @Override
    public int getItemCount() {
        return cardSchemeArrayList.size();
    }

    /**
     * Declared non-static so its listeners can read cardSelectionListener and cardSchemeArrayList
     * from the enclosing adapter.
     */
    public class DetailBatchViewHolder extends RecyclerView.ViewHolder {

        AppCompatCheckBox selectionCheckBox;
        AppCompatTextView cardNameTxt;

        public DetailBatchViewHolder(@NonNull View itemView) {
            super(itemView);

            selectionCheckBox = itemView.findViewById(R.id.ics_selectionCheckBox);
            cardNameTxt = itemView.findViewById(R.id.ics_cardNameTxt);

            // Flipping the checkbox here fires the change listener below.
            itemView.setOnClickListener(view -> selectionCheckBox.setChecked(!selectionCheckBox.isChecked()));
            // getAdapterPosition gives the row's position at the moment of the change, and the
            // type is read from the list at that index.
            selectionCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {

                Utils.logPrint('E', "-isChecked-" + b + "---position---" + getAdapterPosition());

                if (cardSelectionListener != null) {
                    cardSelectionListener.onCardSelected(b, cardSchemeArrayList.get(getAdapterPosition()).getType());
                }

            });

        }
    }
}
