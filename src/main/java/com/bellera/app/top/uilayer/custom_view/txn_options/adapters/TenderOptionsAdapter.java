/*
 * Shows a list of BtnOptions as tiles with a title and an amount. Disabled tiles are dimmed, and
 * taps on enabled tiles go to a BtnClickListener together with the owning OptionsFragment. The
 * fragment builds it over its own list for the tender-pricing view type, then sets the fragment
 * and listener. The amount shown is each item's amount string, which the fragment changes through
 * updateMopPriceAmount before refreshing.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnStyle;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class TenderOptionsAdapter extends RecyclerView.Adapter<TenderOptionsAdapter.TenderOptionsViewHolder> {

    private final Context context;
    /**
     * Replaced by the constructor argument and held by reference, so the fragment's edits to the
     * same list are what get rendered.
     */
    private ArrayList<BtnOptions> btnOptionsArrayList = new ArrayList<>();
    private BtnClickListener listItemClickListener = null;
    private OptionsFragment optionsFragment = null;

    public TenderOptionsAdapter(Context mContext, ArrayList<BtnOptions> btnOptionsArrayList) {
        context = mContext;
        this.btnOptionsArrayList = btnOptionsArrayList;
    }

    public void setOptionsFragment(OptionsFragment optionsFragment) {
        this.optionsFragment = optionsFragment;
    }

    public void setListItemClickListener(BtnClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Checks the disabled flag at tap time. An out-of-range position, such as after the list
     * shrinks, is caught and logged. No listener means the tap is dropped.
     */
    private void selectItem(int position) {
        Utils.logPrint('E', "btnOptionsArrayList" + position);
        Utils.logPrint('E', "btnOptionsArrayList" + btnOptionsArrayList.size());
        try {
            boolean isDisabled = btnOptionsArrayList.get(position).isDisabled();
            if (listItemClickListener == null || isDisabled) return;
            listItemClickListener.onBtnClicked(optionsFragment, position);
        } catch (Exception e) {
            Utils.logPrint('E', "btnOptionsArrayList-Exception" + e);
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    public TenderOptionsAdapter.TenderOptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tender_options, parent, false);
        return new TenderOptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TenderOptionsAdapter.TenderOptionsViewHolder holder, int position) {
        BtnOptions btnOptions = btnOptionsArrayList.get(position);
        BtnStyle btnStyle = btnOptions.getBtnStyle();
        int titleColor = btnStyle.getTitleColor();
        int cardColor = btnStyle.getCardColor();
        int title = btnStyle.getTitle();
        String amount = btnOptions.getAmount();
        boolean isDisabled = btnOptions.isDisabled();

        // A title resource id of 0 shows the fixed label "WALLET" instead of looking up a string.
        String setBtnTitle = (title == 0) ? "WALLET" : context.getResources().getString(title);
        String usedText = (Utils.checkStringValue(setBtnTitle)) ? setBtnTitle.trim() : "";

        // The length test uses the untrimmed title while the trimmed text is shown. "WALLET" (6)
        // gets _7sdp; a 7-character title gets _6sdp.
        if (setBtnTitle.length() > 6) {
            holder.titleTxtView.setText(usedText);
            holder.titleTxtView.setTextColor(context.getResources().getColor(titleColor));
            holder.titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(com.intuit.sdp.R.dimen._6sdp));
        } else {
            holder.titleTxtView.setText(usedText);
            holder.titleTxtView.setTextColor(context.getResources().getColor(titleColor));
            holder.titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(com.intuit.sdp.R.dimen._7sdp));
        }
        // The amount is written on every bind, so a refresh after updateMopPriceAmount shows the
        // new value.
        holder.amountTxtView.setText(amount);
        // The amount uses the same colour resource as the title.
        holder.amountTxtView.setTextColor(context.getResources().getColor((titleColor)));
        holder.itemCardView.setCardBackgroundColor(context.getResources().getColor(cardColor));
        // Disabled tiles are dimmed to 40% but stay clickable; selectItem filters the tap.
        holder.itemCardView.setAlpha((isDisabled) ? 0.4f : 1f);
        Utils.logPrint('E', "card_option_" + isDisabled);
        // Captures this bind's position; each rebind installs a fresh listener.
        holder.itemView.setOnClickListener(view -> selectItem(position));
    }

    @Override
    public int getItemCount() {
        return btnOptionsArrayList.size();
    }

    /**
     * An inner, non-static holder, so each instance keeps a reference to its adapter; it caches
     * the three views of item_tender_options.
     */
    public class TenderOptionsViewHolder extends RecyclerView.ViewHolder {
        CardView itemCardView;
        AppCompatTextView titleTxtView, amountTxtView;

        public TenderOptionsViewHolder(@NonNull View itemView) {
            super(itemView);

            itemCardView = itemView.findViewById(R.id.ito_itemCardView);
            titleTxtView = itemView.findViewById(R.id.ito_titleTxtView);
            amountTxtView = itemView.findViewById(R.id.ito_amountTxtView);
        }
    }

}
