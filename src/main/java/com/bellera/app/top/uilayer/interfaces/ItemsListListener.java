/*
 * Reports a cancel click on a list item, identified by position.
 */
package com.bellera.app.top.uilayer.interfaces;

public interface ItemsListListener {
    public void onCancelClicked(int pos);
}
