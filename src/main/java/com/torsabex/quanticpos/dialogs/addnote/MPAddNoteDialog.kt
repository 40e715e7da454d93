/*
 * Dialog for writing a note, optionally prefilled with preText. The note is returned through
 * listener. On create it centres the note view inside a common background layout. Notes stored for
 * the current location are offered as buttons. When the note view finishes, the keyboard is hidden
 * and the dialog dismissed before listener receives the text. Closing from the top bar dismisses
 * without calling listener.
 */
package com.torsabex.quanticpos.dialogs.addnote

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBItemNotes
import com.torsabex.quanticpos.model.datamodels.MPNoteDM

class MPAddNoteDialog : MPBaseDialog, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

	private val ctx: Activity
	private lateinit var contentView: MPAddNoteDialogView
	private val preText: String
	private val listener: (reason: String) -> Unit
	private lateinit var mainLayout: FrameLayout
	private var reasonList: ArrayList<CBItemNotes>? = null

	constructor(ctx: Activity, preText: String = "", listener: (reason: String) -> Unit) : super(ctx) {
		this.ctx = ctx
		this.preText = preText
		this.listener = listener
	}

	protected override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
		contentView = MPAddNoteDialogView(
			ctx,
			preText,
			this,
			done@{
				hideKeyboard(ctx)
				dismiss()
				listener.invoke(it)
			})
		setContentView(mainLayout)
		mainLayout.addView(contentView)
		setFrameOfView()
	    getReasons()
	}

	/**
	 * Sizes the note view to 40% of the layout's measured width (e.g. 1000 → 400) and a standard
	 * dialog height ratio, centred.
	 */
	private fun setFrameOfView() {
		val width = (mainLayout.measuredWidth * 0.4f).toInt()
		val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
		contentView.layoutParams = MPUtility.getFrameLayoutParam(
			x = 0,
			y = 0,
			width = width,
			height = height,
		)
		(contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
		contentView.setFrameOfActivityView()
	}

	/**
	 * Turns each stored note's text into a button model; a null result from the database yields an
	 * empty button list.
	 */
	private fun getReasons() {
		reasonList = CouchbaseDBHelper.getAllItemNoteList(MPLocationManager.getLocationID())
		val list: ArrayList<MPNoteDM> = arrayListOf()
		if (reasonList != null) {
			for (reason in reasonList!!) {
				val dm = MPNoteDM()
				dm.name = reason.note
				list.add(dm)
			}
		}
		contentView.createButtons(list)
	}

	/**
	 * Save on the top bar is handed to the note view's done handling instead of calling listener
	 * directly.
	 */
	override fun onSaveClicked() {
		contentView.clickToDoneButton()
	}

	override fun onCloseDialog() {
		hideKeyboard(ctx)
		dismiss()
	}
}
