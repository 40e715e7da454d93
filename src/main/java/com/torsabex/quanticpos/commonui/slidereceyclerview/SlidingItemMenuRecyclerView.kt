package com.torsabex.quanticpos.commonui.slidereceyclerview

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * The list whose rows slide aside to show their actions. The rows themselves carry the sliding
 * and the action buttons, so the list is a plain RecyclerView.
 */
class SlidingItemMenuRecyclerView(ctx: Context) : RecyclerView(ctx)
