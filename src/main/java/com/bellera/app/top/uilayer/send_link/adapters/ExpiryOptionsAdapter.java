/*
 * Supplies the rows for a list of expiry choices: each row is inflated from the
 * item_expiry_options layout and shows the data text of the ExpiryOptions at its position. Row
 * views are reused through a per-row holder.
 */
package com.bellera.app.top.uilayer.send_link.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.send_link.ExpiryOptions;

import java.util.ArrayList;

public class ExpiryOptionsAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflter;

    private ArrayList<ExpiryOptions> expiryOptionsArrayList = new ArrayList<>();

    /**
     * Stored in each row view's tag, so a reused row can get its text view back without searching
     * the layout again.
     */
    static class ViewHolder {
        private AppCompatTextView optionDataTextView;
    }


    public ExpiryOptionsAdapter(Context applicationContext, ArrayList<ExpiryOptions> expiryOptionsArrayList) {
        context = applicationContext;
        this.expiryOptionsArrayList = expiryOptionsArrayList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return expiryOptionsArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return expiryOptionsArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an item's id changes if items are inserted or removed
        // before it.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // A null view means there is no row to reuse, so one is inflated and its holder is
        // attached; otherwise the holder stored earlier is read back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_expiry_options, viewGroup, false);
            holder.optionDataTextView =  view.findViewById(R.id.ieo_optionDataTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        String data = expiryOptionsArrayList.get(position).getData();
        holder.optionDataTextView.setText(data);

        return view;
    }
}
