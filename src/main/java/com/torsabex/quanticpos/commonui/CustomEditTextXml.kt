package com.torsabex.quanticpos.commonui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit text that layouts declare by class name (the house-account balance dialog's amount).
 */
class CustomEditTextXml @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
