package com.bellera.app.top.uilayer.spin.user_choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;

import java.util.ArrayList;

/**
 * List of the choices the POS offers; tapping one selects it alone and hands it to the listener.
 */
public class SpinUserChoiceAdapter extends RecyclerView.Adapter<SpinUserChoiceAdapter.ViewHolder> {

    private final ArrayList<UserChoiceObject> choices;
    private final UserChoiceListener listener;

    public SpinUserChoiceAdapter(Context context, ArrayList<UserChoiceObject> choices, UserChoiceListener listener) {
        this.choices = choices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spin_user_choice_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserChoiceObject choice = choices.get(position);
        holder.choiceTxt.setText(choice.getName());
        holder.choiceTxt.setTextColor(choice.getColorCode());
        holder.itemView.setSelected(choice.isSelected());
        holder.itemView.setOnClickListener(v -> {
            for (UserChoiceObject other : choices) {
                other.setSelected(other == choice);
            }
            notifyDataSetChanged();
            listener.getStatus(choice);
        });
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView choiceTxt;

        ViewHolder(View itemView) {
            super(itemView);
            choiceTxt = itemView.findViewById(R.id.suc_choiceTxt);
        }
    }
}
