/*
 * Backs an expandable report menu in which each group is a ReportsSelection with a title, a colour
 * and a list of ReportOptions shown as radio rows. Group and child positions index straight into
 * the list given to the constructor and into each group's option list. Choosing a child, by
 * tapping the row or its radio button, runs selectChildItem. That method makes the option the only
 * selected one in its group, redraws, and passes the group position and the option's API key to
 * the ChildClickListener. Selection state is stored in the ReportOptions objects themselves.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.reports.ReportOptions;
import com.bellera.app.top.business.models.reports.ReportsSelection;
import com.bellera.app.top.uilayer.interfaces.ChildClickListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class ReportsExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<ReportsSelection> reportsSelectionArrayList = new ArrayList<>();
    private ChildClickListener childClickListener = null;

    public ReportsExpandAdapter(Context context, ArrayList<ReportsSelection> reportsSelectionArrayList) {
        this.context = context;
        this.reportsSelectionArrayList = reportsSelectionArrayList;
    }

    public void setChildClickListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    @Override
    public Object getChild(int listPosititearion, int expandedListPosition) {
        return reportsSelectionArrayList.get(listPosititearion).getReportOptionsArrayList().get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not rely on them
        // across changes.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on every call, so no listener or state
        // carries over from a recycled view.
        convertView = layoutInflater.inflate(R.layout.item_reports_child, parent, false);

        AppCompatRadioButton selectionRadio = convertView.findViewById(R.id.irc_selectionRadio);
        TextView optionNameTxt = convertView.findViewById(R.id.irc_optionNameTxt);

        String optionName = reportsSelectionArrayList.get(listPosition).getReportOptionsArrayList().get(expandedListPosition).getOptionName();
        boolean radioButtonState = reportsSelectionArrayList.get(listPosition).getReportOptionsArrayList().get(expandedListPosition).isSelected();

        // The checked state is set before the listener below is attached, so restoring it here
        // does not run selectChildItem.
        selectionRadio.setChecked(radioButtonState);
        optionNameTxt.setText(optionName);

        convertView.setOnClickListener(view -> {
            selectChildItem(listPosition, expandedListPosition);
        });

        // Toggling the radio button directly selects the same option that a row tap would.
        selectionRadio.setOnCheckedChangeListener((compoundButton, b) -> {
            selectChildItem(listPosition, expandedListPosition);
        });
        Utils.logPrint('I', "ReportAdapter getChildView listPosition : " + listPosition);

        return convertView;
    }

    /**
     * Selection is per group: picking option 1 of three in group 0 leaves options 0 and 2
     * unselected there, while other groups keep their own choices. The API key is read before the
     * flags change and is reported after the redraw.
     */
    private void selectChildItem(int listPosition, int expandedListPosition) {
        ArrayList<ReportOptions> reportOptionsArrayList = reportsSelectionArrayList.get(listPosition).getReportOptionsArrayList();
        String opinionApiKey = reportOptionsArrayList.get(expandedListPosition).getApiKey();

        for (int i = 0; i < reportOptionsArrayList.size(); i++) {
            reportOptionsArrayList.get(i).setSelected(expandedListPosition == i);
        }
        notifyDataSetChanged();

        // Without a listener the selection still updates; only the callback is skipped.
        if (childClickListener != null)
            childClickListener.onChildClicked(listPosition, opinionApiKey);
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return reportsSelectionArrayList.get(listPosition).getReportOptionsArrayList().size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return reportsSelectionArrayList.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return reportsSelectionArrayList.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpandedList, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.item_report_group, parent, false);

        AppCompatImageView highLightImageView = convertView.findViewById(R.id.irg_highLightImageView);
        AppCompatTextView titleTxt = convertView.findViewById(R.id.irg_titleTxt);
        AppCompatImageView dropDwnImg = convertView.findViewById(R.id.irg_dropDwnImg);

        String selectedItemTitle = reportsSelectionArrayList.get(listPosition).getTitle();
        titleTxt.setText(selectedItemTitle);
        // getHeaderColor gives a colour resource id, resolved here into the background of the
        // highlight image.
        highLightImageView.setBackgroundColor(context.getResources().getColor(reportsSelectionArrayList.get(listPosition).getHeaderColor()));
        // The arrow points up while the group is expanded and down while it is collapsed.
        dropDwnImg.setImageResource(isExpandedList ? R.drawable.ic_up_triangle : R.drawable.ic_down_triangle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Every child row can be selected.
        return true;
    }
}
