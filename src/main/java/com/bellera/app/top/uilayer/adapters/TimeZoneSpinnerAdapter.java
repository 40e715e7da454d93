/*
 * Supplies time zone entries to a spinner-style view through BaseAdapter, inflating item_time_zone
 * rows and reusing them through a view-holder tag. Each row shows the area name, then the zone
 * name followed by the GMT offset in parentheses. Entries flagged as titles get a light grey
 * background, and zone rows get white.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.TimeZoneModel;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class TimeZoneSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<TimeZoneModel> timeZoneModelArrayList = new ArrayList<>();
    private final LayoutInflater inflter;

    public TimeZoneSpinnerAdapter(Context applicationContext, ArrayList<TimeZoneModel> timeZones) {
        this.context = applicationContext;
        timeZoneModelArrayList = timeZones;
        inflter = (LayoutInflater.from(applicationContext));

    }

    @Override
    public int getCount() {
        return timeZoneModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return timeZoneModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // view lookup cache stored in tag
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_time_zone, viewGroup, false);
            viewHolder.timeZoneAreaTxt = (AppCompatTextView) view.findViewById(R.id.itz_timeZoneAreaTxt);
            viewHolder.timeZoneGMTTxt = (AppCompatTextView) view.findViewById(R.id.itz_timeZoneGMTTxt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        boolean isTitle = timeZoneModelArrayList.get(position).isTitle();
        String timeZone = timeZoneModelArrayList.get(position).getTimeZoneArea();
        String gmt = timeZoneModelArrayList.get(position).getGMT();
        String zoneName = timeZoneModelArrayList.get(position).getZoneName();

        // When checkStringValue rejects the offset, the parentheses are dropped: zone name Z with
        // offset G shows "Z (G)", and without an offset it shows just "Z".
        gmt = Utils.checkStringValue(gmt) ? " (" + gmt + ")" : "";

        viewHolder.timeZoneAreaTxt.setText(timeZone);
        viewHolder.timeZoneGMTTxt.setText(zoneName + gmt);

        // The background is set in both branches so that a recycled title row does not keep its
        // grey when it shows a zone.
        if (isTitle) {
            view.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return view;
    }

    static class ViewHolder {
        private AppCompatTextView timeZoneAreaTxt, timeZoneGMTTxt;
    }
}
