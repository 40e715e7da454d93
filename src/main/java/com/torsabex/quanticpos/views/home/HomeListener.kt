/*
 * Callbacks for the home screen's side menu, top bar, bottom bar and other buttons. Every member
 * except onSideMenuButtonClicked has an empty default body, so an implementer must supply only
 * that one and may override the rest as needed.
 */
package com.torsabex.quanticpos.views.home

import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.helpers.HomeTopBarIcon
import com.torsabex.quanticpos.helpers.OrderTabSelected

interface HomeListener {

    fun onSideMenuButtonClicked()

    fun onTopBarButtonSelected(type: HomeTopBarIcon) {}

    fun onBottomBarButtonClicked(textView: MaterialTextView, type: OrderTabSelected) {

    }

    fun onRefreshClicked(){}

    fun onCashDrawerClicked(btnView: AppCompatTextView){}
    fun clickDelegateToNotification(btnView: MaterialTextView){}
    fun onEditBtnClicked(){}
    fun onCameraIconClicked(){}
}
