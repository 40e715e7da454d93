/*
 * Inflates a layout holding one recycler and fills it with two fixed report choices, open batch
 * and closed batch, laid out in a two-column grid. All setup happens during construction, but only
 * the constructors that take attributes call init. The one-argument constructor leaves the frame
 * empty. setListItemClickListener only stores the listener in a field.
 */
package com.bellera.app.top.uilayer.custom_view.toggle_selection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.ReportSelection;
import com.bellera.app.top.uilayer.adapters.ReportSelectionAdapter;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;

import java.util.ArrayList;

public class ReportSelectionView extends FrameLayout {

    private ListItemClickListener listItemClickListener = null;

    public ReportSelectionView(@NonNull Context context) {
        super(context);
    }

    public ReportSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReportSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    private void init() {
        inflate(getContext(), R.layout.view_report_selection, this);
        initViews();
    }

    private void initViews() {
        RecyclerView selectionRecycler = findViewById(R.id.vrs_selectionRecycler);

        ArrayList<ReportSelection> reportSelections = new  ArrayList<ReportSelection>();
        // The two entries get opposite pairs of boolean flags; ReportSelection defines what they
        // mean.
        ReportSelection openSelection = new ReportSelection("Open Batch",true,false);
        ReportSelection closeSelection = new ReportSelection("Closed Batch",false,true);
        reportSelections.add(openSelection);
        reportSelections.add(closeSelection);

        // A span count of 2 puts both entries side by side on one row.
        selectionRecycler.setLayoutManager(new GridLayoutManager(getContext(),2));

        ReportSelectionAdapter reportSelectionAdapter = new ReportSelectionAdapter(getContext(),reportSelections);
        reportSelectionAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object mObject) {

            }
        });
        selectionRecycler.setAdapter(reportSelectionAdapter);
    }
}
