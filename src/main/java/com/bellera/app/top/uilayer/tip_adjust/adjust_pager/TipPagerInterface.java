/*
 * Lets pager code read the base card elevation, the card view at a position, and the page count.
 */
package com.bellera.app.top.uilayer.tip_adjust.adjust_pager;

import androidx.cardview.widget.CardView;

public interface TipPagerInterface {

    public static final int MAX_ELEVATION_FACTOR = 1;
    public float getBaseElevation();

    public CardView getCardViewAt(int position);

    public int getCount();


}
