/*
 * Shows a row of square quantity buttons numbered 1 upward, ending in one wider "custom" button
 * whose quantity the user types in a dialog. createQuantityItems builds the row once from the
 * view's layout width. Each button view is stored in dictQuantity under its number and calls back
 * into clickToProductListQuantity. At most one button is kept selected at a time.
 * getCurrentSelectedQuantity reads the chosen value back out.
 */
package com.torsabex.quanticpos.dialogs.additem.weighteditem

import android.content.Context
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme

class MPWeightQuantityView : MPBaseView, MPWeightQuantityItem.MPWeightQuantityItemDelegate {

	private val ctx: Context
	/**
	 * Button views keyed by their position number as a string ("1", "2", …), including the custom
	 * one.
	 */
	var dictQuantity: HashMap<String, MPWeightQuantityItem> = HashMap<String, MPWeightQuantityItem>()
	/**
	 * Position numbers already built; a non-empty list is what stops createQuantityItems from
	 * building the row twice.
	 */
	var aryQuantityItem: ArrayList<Int> = ArrayList<Int>()

	constructor(ctx: Context) : super(ctx) {
		this.ctx = ctx
		designViews()
	}

	fun designViews() {
		setBackgroundColor(MPTheme.getWhiteColor())
	}

	fun setFrameForView() {
		createQuantityItems()
	}

	/**
	 * Builds the row from layoutParams.width, so layoutParams must be set before setFrameForView
	 * is called.
	 */
	fun createQuantityItems() {
		if (aryQuantityItem.isNotEmpty()) {
			return
		}
		//Create Quantity Products Items
		val width = layoutParams.width
		val height = requiredHeightForItem()
		// Number of buttons that fit, e.g. width 300 and item height 56 gives 5 buttons, the fifth
		// being the custom one.
		val totalItem = width / requiredHeightForItem()
		if (totalItem <= 0) {
			return
		}
		MPUtility.kDefaultExtraSmallPadding()
		// Shrinks each square so a medium padding is shared across the gaps, e.g. height 56,
		// padding 16, 5 items: 56 - 16/4 = 52.
		val size = if (totalItem > 1) height - (MPUtility.kDefaultMediumPadding() / (totalItem - 1)) else height
		// Horizontal position of the next item
		var top = MPUtility.kDefaultExtraSmallMediumPadding()
		for (i in 1..totalItem) {
			val item = MPWeightQuantityItem.MPWeightQuantityItemDM()
			item.id = MPUtility.getUniqueUuid()
			item.quantity = i
			// The last position becomes the custom entry and starts with quantity 0 until the user
			// types a value.
			if (i == totalItem) {
				item.isCustom = true
				item.quantity = 0
			}
			val itemView = MPWeightQuantityItem(ctx, this)
			itemView.setDataForItem(item)
			addView(itemView)
			itemView.btnQuantity.measure(0, 0)
			if (i == totalItem) {
				itemView.layoutParams = MPUtility.getConstraintLayoutParam(
					x = top,
					y = 0,
					width = width - (size * (i - 1)),
					height = size - customSizeDimens(R.dimen._1sdp).toInt())
				itemView.setFrameForView()
			} else {
				itemView.layoutParams = MPUtility.getConstraintLayoutParam(
					x = top,
					y = 0,
					width = size,
					height = size)
				itemView.setFrameForView()
			}
			top += size
			dictQuantity[i.toString()] = itemView
			aryQuantityItem.add(i)
		}
	}

	fun requiredHeightForItem(): Int {
		return customSizeDimens(R.dimen._28sdp).toInt()
	}

	/**
	 * For a fixed button, tapping it selects it and clears the others, and tapping the
	 * already-selected one clears all. Tapping the custom button clears everything and asks for a
	 * number.
	 */
	override fun clickToProductListQuantity(item: MPWeightQuantityItem.MPWeightQuantityItemDM) {
		if (!item.isCustom) {
			dictQuantity.forEach { (key, value) ->
				if (value.currentItem?.id == item.id) {
					if (value.currentItem?.markSelected == true) {
						resetQuantitySelected()
					} else {
						value.currentItem?.markSelected = true
						value.setItemSelected()
					}
				} else {
					value.currentItem?.markSelected = false
					value.setItemUnSelected()
				}
			}
		} else {
			item.quantity = 0
			resetQuantitySelected()
			openQuantityEnterPopup()
		}
	}

	/**
	 * Clears every selection and resets the custom button's quantity to 0, then redraws each
	 * button.
	 */
	fun resetQuantitySelected() {
		dictQuantity.forEach { (key, value) ->
			value.currentItem?.markSelected = false
			value.setItemUnSelected()
			if (value.currentItem != null) {
				if (value.currentItem!!.isCustom) {
					value.currentItem?.quantity = 0
				}
			}
			value.refreshData()
		}
	}

	fun setQuantityInCustom(qnty: Int) {
		dictQuantity.forEach { (key, value) ->
			val isCustom = value.currentItem != null && value.currentItem!!.isCustom
			if (isCustom) {
				value.setItemSelected()
				value.currentItem?.quantity = qnty
				value.currentItem?.markSelected = true
				value.refreshData()
			}
		}
	}

	fun openQuantityEnterPopup() {
		val title = localizedString(R.string.enter_quantity)
		val padType = MPAmountPadType.NUMBERDECIMAL
		MPDialogManager.showAmountEnterDialog(
			title, object : AmountListener {
				override fun onAmountEnter(amount: Double) {
					// The typed amount is truncated, so values below 1 (e.g. 0.7) are ignored and
					// the custom button stays unselected.
					if (amount.toInt() > 0) {
						setQuantityInCustom(amount.toInt())
					}
				}
			}, padType)
	}

	/**
	 * Returns the quantity of the first selected button found, or null when none is selected.
	 */
	fun getCurrentSelectedQuantity(): Int? {
		dictQuantity.forEach { (key, value) ->
			if (value.currentItem != null && value.currentItem!!.markSelected) {
				return value.currentItem?.quantity
			}
		}
		return null
	}
}
