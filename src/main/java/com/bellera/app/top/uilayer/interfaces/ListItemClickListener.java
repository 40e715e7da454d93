package com.bellera.app.top.uilayer.interfaces;

/**
 * A list row was tapped; object is the row's model.
 */
public interface ListItemClickListener {

    void onItemClicked(int position, Object object);
}
