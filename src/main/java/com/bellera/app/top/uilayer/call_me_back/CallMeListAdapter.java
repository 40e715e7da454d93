/*
 * Shows the call-me-back menu as a RecyclerView list. Each CallMeBackMenuList entry is bound into
 * one inflated call_me_list_item row: its name becomes the display text, and its color code is
 * applied to both the text and the image background. Tapping a row's container reports the row
 * position and the entry's raw name to the ListItemClickListener given at construction. The list
 * is held by reference, so rows show whatever the caller's list holds when they are bound.
 */
package com.bellera.app.top.uilayer.call_me_back;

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
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class CallMeListAdapter extends RecyclerView.Adapter<CallMeListAdapter.ViewHolder> {

    private final ArrayList<CallMeBackMenuList> callMeBackMenuList;
    private final Context context;
    private final ListItemClickListener listener;

    public CallMeListAdapter(ArrayList<CallMeBackMenuList> callMeBackMenuList, Context context, ListItemClickListener listener) {
        this.callMeBackMenuList = callMeBackMenuList;
        this.context = context;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.call_me_list_item, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The position is captured at bind time, so a click reports the index this row had when it
        // was last bound.
        final CallMeBackMenuList dataObject = callMeBackMenuList.get(position);

        // The shown label comes from Utils.getSupportItemName, while the listener receives the
        // unmapped name.
        holder.textView.setText(Utils.getSupportItemName(context,dataObject.getName()));
        holder.textView.setTextColor(dataObject.getColorCode());
        holder.imageView.setBackgroundColor(dataObject.getColorCode());
        holder.linearLayoutCompat.setOnClickListener(view -> {
            listener.onItemClicked(position, dataObject.getName());
        });

    }

    @Override
    public int getItemCount() {
        return callMeBackMenuList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public AppCompatTextView textView;
        public AppCompatImageView imageView;
        public LinearLayoutCompat linearLayoutCompat;


        /**
         * Finds the three row views once so that binding does not repeat findViewById.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.call_me_text_view);
            imageView = itemView.findViewById(R.id.call_me_image_view);
            linearLayoutCompat = itemView.findViewById(R.id.call_me_linear_container);
        }
    }
}
