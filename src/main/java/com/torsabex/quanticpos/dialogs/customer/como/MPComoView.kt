package com.torsabex.quanticpos.dialogs.customer.como

import android.annotation.SuppressLint
import android.content.Context
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.customer.genericthirdparty.MPGenricTpcView
import com.torsabex.quanticpos.helpers.MPModuleKey

/** Como's loyalty front end on the POS: the third-party view with Como's module key. */
@SuppressLint("ViewConstructor")
class MPComoView(ctx: Context, topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) :
    MPGenricTpcView(ctx, topBarListener, false, MPModuleKey.COMO_MODULE.rawValue)
