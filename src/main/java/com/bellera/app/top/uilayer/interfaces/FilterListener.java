package com.bellera.app.top.uilayer.interfaces;

import com.bellera.app.top.business.models.FilterData;

/**
 * Tip-adjusted filter events of the batch details list.
 */
public interface FilterListener {

    void onTipAdjustedSelected(FilterData filterData);

    void onTipAdjustedViewed(boolean viewed);

    void onBatchFilterClicked();
}
