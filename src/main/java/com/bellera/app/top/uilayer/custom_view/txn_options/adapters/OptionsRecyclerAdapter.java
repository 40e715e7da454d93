/*
 * Shows a list of BtnOptions as grid tiles. A tile with no title resource shows only a large icon;
 * otherwise it shows a small icon with a title. Disabled tiles are dimmed, and a tap on an enabled
 * tile is passed to a BtnClickListener together with the owning OptionsFragment. The fragment
 * builds the adapter over its own list, then sets the grid count, fragment and listener before
 * attaching it. The list is held by reference, so the fragment's in-place edits show once it calls
 * notifyDataSetChanged.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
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

public class OptionsRecyclerAdapter extends RecyclerView.Adapter<OptionsRecyclerAdapter.OptionsViewHolder> {

    private final Context context;
    /**
     * The constructor replaces this empty list with the caller's list, held by reference rather
     * than copied, so it must not be null.
     */
    private ArrayList<BtnOptions> btnOptionsArrayList = new ArrayList<>();
    private BtnClickListener listItemClickListener = null;
    private OptionsFragment optionsFragment = null;
    /**
     * Stays 0 until setGridCount is called; with 0, long titles get the _5sdp size because 0 does
     * not equal GRID_COUNT_TWO.
     */
    private int gridCount = 0;

    public OptionsRecyclerAdapter(Context mContext, ArrayList<BtnOptions> btnOptionsArrayList) {
        context = mContext;
        this.btnOptionsArrayList = btnOptionsArrayList;
    }


    public void setGridCount(int gridCount) {
        this.gridCount = gridCount;
    }

    public void setOptionsFragment(OptionsFragment optionsFragment) {
        this.optionsFragment = optionsFragment;
    }


    public void setListItemClickListener(BtnClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Reads the disabled flag at tap time rather than at bind time, so an item disabled after
     * binding still ignores taps. If the position is past the end of the list, the
     * IndexOutOfBoundsException is caught and printed instead of crashing. With no listener set, a
     * tap does nothing.
     */
    private void selectItem(int position) {
        Utils.logPrint('E', "btnOptionsArrayList-" + position);
        Utils.logPrint('E', "btnOptionsArrayList-" + btnOptionsArrayList.size());
        try {
            boolean isDisabled = btnOptionsArrayList.get(position).isDisabled();
            if (listItemClickListener == null || isDisabled) return;
            listItemClickListener.onBtnClicked(optionsFragment, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public OptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_btn_options, parent, false);
        return new OptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionsViewHolder holder, int position) {
        BtnOptions btnOptions = btnOptionsArrayList.get(position);
        BtnStyle btnStyle = btnOptions.getBtnStyle();
        int iconDrawable = btnStyle.getIcon();
        int titleColor = btnStyle.getTitleColor();
        int cardColor = btnStyle.getCardColor();
        int title = btnStyle.getTitle();
        boolean isDisabled = btnOptions.isDisabled();

        // A title resource id of 0 means there is no text, so only the large icon is shown in
        // place of the icon-plus-title pair.
        if (title == 0) {
            holder.iconImageView.setVisibility(View.GONE);
            holder.titleTxt.setVisibility(View.GONE);
            holder.largeIconImage.setVisibility(View.VISIBLE);
            holder.largeIconImage.setImageDrawable(context.getResources().getDrawable(iconDrawable));
        } else {
            // The holder may be recycled from a large-icon row, so the small icon and title are
            // made visible again.
            if (holder.iconImageView.getVisibility() == View.GONE)
                holder.iconImageView.setVisibility(View.VISIBLE);
            if (holder.titleTxt.getVisibility() == View.GONE)
                holder.titleTxt.setVisibility(View.VISIBLE);
            holder.iconImageView.setImageDrawable(context.getResources().getDrawable(iconDrawable));

            String setBtnTitle = context.getResources().getString(title);
            // If Utils.checkStringValue rejects the resolved title, an empty string is shown
            // instead.
            String usedText = (Utils.checkStringValue(setBtnTitle)) ? setBtnTitle.trim() : "";

            // Long labels get a smaller font, and smaller still with three columns. For example, a
            // 7-character title gets _6sdp in a two-column grid and _5sdp otherwise, while "Cash"
            // (4) gets _7sdp.
            if (usedText.length() > 6) {
                holder.titleTxt.setText(usedText);
                holder.titleTxt.setTextColor(context.getResources().getColor(titleColor));
                holder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(gridCount == OptionsFragment.GRID_COUNT_TWO ? com.intuit.sdp.R.dimen._6sdp : com.intuit.sdp.R.dimen._5sdp));
            } else {
                holder.titleTxt.setText(usedText);
                holder.titleTxt.setTextColor(context.getResources().getColor(titleColor));
                holder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(com.intuit.sdp.R.dimen._7sdp));
            }
            // Hides a large icon left visible by a recycled holder, so both layouts never show
            // together.
            if (holder.largeIconImage.getVisibility() == View.VISIBLE)
                holder.largeIconImage.setVisibility(View.GONE);
        }
        holder.optionsCardView.setCardBackgroundColor(context.getResources().getColor((cardColor)));
        // A disabled tile is drawn at 40% opacity but keeps its click listener; selectItem is what
        // ignores the tap.
        holder.optionsCardView.setAlpha((isDisabled) ? 0.4f : 1f);
        // The lambda captures the position of this bind, and each rebind replaces the listener.
        holder.itemView.setOnClickListener(view -> selectItem(position));
    }

    @Override
    public int getItemCount() {
        return btnOptionsArrayList.size();
    }

    /**
     * Looks up the four child views of item_btn_options once per holder, so binding does no
     * lookups.
     */
    public static class OptionsViewHolder extends RecyclerView.ViewHolder {
        CardView optionsCardView;
        AppCompatImageView iconImageView;
        AppCompatTextView titleTxt;
        AppCompatImageView largeIconImage;

        public OptionsViewHolder(@NonNull View itemView) {
            super(itemView);
            optionsCardView = itemView.findViewById(R.id.ibo_optionsCardView);
            iconImageView = itemView.findViewById(R.id.ibo_iconImageView);
            titleTxt = itemView.findViewById(R.id.ibo_titleTxt);
            largeIconImage = itemView.findViewById(R.id.ibo_largeIconImage);
        }
    }
}
