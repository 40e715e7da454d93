/*
 * Backs an AdapterView with rows that show each APN entry's operator name. Each row is inflated
 * from item_apn_names the first time, its text view is cached in a ViewHolder stored as the view's
 * tag, and later calls with a recycled view reuse that holder instead of looking the view up
 * again.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.APNNames;

import java.util.ArrayList;

public class APNNamesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so getCount and getView read whatever the caller's list holds at the time
     * of each call.
     */
    private ArrayList<APNNames> apnNamesArrayList;
    private final LayoutInflater inflter;

    public APNNamesAdapter(Context applicationContext, ArrayList<APNNames> apnNamesArrayList) {
        this.context = applicationContext;
        this.apnNamesArrayList = apnNamesArrayList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return apnNamesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return apnNamesArrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids shift when entries are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is nothing to recycle; otherwise the tag set below is expected
        // to hold this row's ViewHolder.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.item_apn_names, parent, false);

            holder.apnNamesTxt = view.findViewById(R.id.iapn_apnNamesTxt);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        String apn=apnNamesArrayList.get(position).getOperatorName();
        holder.apnNamesTxt.setText(apn);

        // Sets a white background on every bind so that a recycled row always starts from the same
        // color.
        view.setBackgroundColor(context.getResources().getColor(R.color.white));
        return view;
    }

    static class ViewHolder {
        private AppCompatTextView apnNamesTxt;

    }
}
