package com.bellera.app.top.uilayer.interfaces;

/**
 * Reports a clicked item with its position, object and a status listener.
 */
public interface PreSaleListItemClickListener {
    void onItemClicked(int pos, Object object, StatusListener statusListener);
}
