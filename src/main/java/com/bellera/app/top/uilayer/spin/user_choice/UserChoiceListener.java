package com.bellera.app.top.uilayer.spin.user_choice;

/**
 * Hands back the choice made on the user choice list.
 */
public interface UserChoiceListener {

    void getStatus(Object object);
}
