/*
 * Shows a list of DomainModel items as tappable labels in a RecyclerView and keeps selection state
 * in the models themselves. Each bind paints a label with the overlay color when its model is
 * selected and light grey otherwise. A tap first reports the position and model to the
 * ListItemClickListener, then rewrites every model's selected flag and rebinds all rows, so after
 * any tap at most one item is selected. The list is held by reference rather than copied, so the
 * caller's DomainModel objects see the flags change.
 */
package com.bellera.app.top.uilayer.custom_view.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.uilayer.tip.TipManager;

import java.util.ArrayList;

public class DomainAdapter extends RecyclerView.Adapter<DomainAdapter.DomainAdapterView> {
    private final Context context;
    private final ArrayList<DomainModel> list;
    private final ListItemClickListener listItemClickListener;

    public DomainAdapter(Context context, ArrayList<DomainModel> domainList, ListItemClickListener listener) {
        this.context = context;
        this.list = domainList;
        this.listItemClickListener = listener;
    }

    @NonNull
    @Override
    public DomainAdapterView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.domain_item_layout, parent, false);
        return new DomainAdapterView(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DomainAdapterView holder, int position) {
        holder.textView.setText(list.get(position).getName());
        boolean isSelected = list.get(position).isSelected();
        // The color comes from the model's flag at bind time, so a selection change only shows
        // once the row is rebound.
        TipManager.getInstance().solidColor(holder.textView, context.getResources().getColor(isSelected ? R.color.primary_overlay : R.color.grey_light));
        holder.textView.setOnClickListener(view -> {
            if (listItemClickListener != null) {
                DomainModel selectedModel = list.get(position);
                listItemClickListener.onItemClicked(position, selectedModel);
                // This runs after the listener call, so the listener sees the model's old flag.
                // Passing its negation makes a second tap on the selected row clear every
                // selection.
                changeBackground(position, !selectedModel.isSelected());
            }
        });
    }

    /**
     * Sets the flag of the row at position to value, clears every other row, then rebinds all rows
     * so the old and new highlights repaint together. Example with A, B, C where B is selected:
     * tapping B passes false and all three end unselected; tapping C passes true and only C stays
     * selected.
     */
    private void changeBackground(int position, boolean value) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(position == i && value);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class DomainAdapterView extends RecyclerView.ViewHolder {
        TextView textView;
        LinearLayout linearLayout;

        public DomainAdapterView(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.t9_key_domain1);
            linearLayout = itemView.findViewById(R.id.linearLayout);

        }
    }
}
