package com.bellera.app.top.uilayer.interfaces;

/**
 * A report option was picked: the group position and the option's API key.
 */
public interface ChildClickListener {

    void onChildClicked(int listPosition, String apiKey);
}
