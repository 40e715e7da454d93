package com.bellera.app.top.uilayer.interfaces;

import com.bellera.app.top.business.models.FilterData;

/**
 * Outcome of the batch filter drawer.
 */
public interface FilterCloseListener {

    void onFilterApplied(FilterData filterData);

    void onFilterClosed();

    void onFilterCleared(boolean flag);
}
