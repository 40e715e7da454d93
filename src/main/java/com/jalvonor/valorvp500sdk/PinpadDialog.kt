/*
 * Shows a PIN-entry dialog for a transaction and runs a PinpadEncryptor that reads the PIN against
 * the on-screen keypad. Construction stores the instance and activity in the companion and derives
 * the bypass value from the transaction mode. It then fills the header, wires the key listeners,
 * enables the keys and schedules requestPin to run later. requestPin measures the screen
 * rectangles of the ten digit keys and three function keys, packs them into byte arrays and passes
 * them to the encryptor, which returns a label for each digit key. The encryptor's callback draws
 * stars and sends the PIN block, cancellation or error messages to the TransactionCallback.
 */
package com.jalvonor.valorvp500sdk

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.jalvonor.valorsdk.R
import com.jalvonor.valorsdk.Vo.TransactionInfo

/**
 * con must be an Activity, because init casts it. createBinding must return a DialogPinBinding for
 * pinBinding to work.
 */
class PinpadDialog(con: Context, private val transactVO: TransactionInfo, private val mode: Int, private val pan: String, private val listener: TransactionCallback) :
    BindingPresentation<ViewBinding>(con) {
    private lateinit var layoutBinding: TransactionItemBinding
    private val logTag = "Display2Pin"
    /**
     * A new encryptor is assigned on each requestPin call. onResult reads it again to get
     * pinblockKSN, so it must stay set until the callback fires.
     */
    var pinpad: PinpadEncryptor? = null
    /**
     * Casts on every access. createBinding either returns a DialogPinBinding or throws, so the
     * cast holds once binding exists.
     */
    val pinBinding get() = binding as DialogPinBinding

    /**
     * Reset to true before each PIN request and cleared when the PAN starts with 34 or 37. The
     * same value goes to requestPin and getPinBlockHex.
     */
    private var nonAmex = true
    private val pinLength = 2

    companion object {
        /**
         * Holds the last constructed dialog; each new instance overwrites it.
         */
        var instance: PinpadDialog? = null
        /**
         * Set from the constructor context. requestPin and its callbacks post UI updates through
         * it with runOnUiThread.
         */
        var activity: Activity? = null
        /**
         * Shared by all instances; requestPin passes the current value to the encryptor.
         */
        var pinByPass = 0
        fun runPinRequest(pinpadDialog: PinpadDialog) {
            pinpadDialog.requestPin()
        }

        fun showPinType(pinpadDialog: PinpadDialog, pinType: String) {
            // Mode 1 passes an empty type, so the prompt shows a double space: "ENTER  PIN".
            pinpadDialog.pinBinding.textViewPinDigitEx.text = "ENTER ${pinType} PIN"
        }

        fun clearPinDisplay(pinpadDialog: PinpadDialog) {
            pinpadDialog.pinBinding.panNo.text = ""
        }

        /**
         * Draws one asterisk per entered digit, so s = 4 gives "****". An s of zero or less shows
         * empty text because the loop never runs.
         */
        fun showStars(s: Int, pinpadDialog: PinpadDialog) {
            val sb = StringBuffer()
            for (i in 0 until s) {
                sb.append("*")
            }
            pinpadDialog.pinBinding.panNo.text = sb
        }

        fun onKeyClick(pinpadDialog: PinpadDialog, v: View) {
        }

        fun onEnterClick(pinpadDialog: PinpadDialog, v: View) {
        }


        fun onCancelClick(pinpadDialog: PinpadDialog, v: View) {
        }


        fun onClearLongClick(pinpadDialog: PinpadDialog, v: View): Boolean{
            pinpadDialog.pinLength
            return false
        }


    }

    /**
     * setupLayout must run before updateHeader, because it assigns the lateinit layoutBinding that
     * updateHeader reads. Running requestPin later matters because getKeyCoordinates reads view
     * sizes and screen positions, which are zero before layout.
     */
    init {
        instance = this
        // Throws ClassCastException if con is not an Activity.
        activity = con as Activity

        // Credit always gives 1, debit takes the transaction's own pinByPass, and any other mode
        // gives 0.
        pinByPass = if (transactVO.tranMode == TransactionConstants.getters.credit) {
            1
        } else if (transactVO.tranMode == TransactionConstants.getters.debit) {
            transactVO.pinByPass
        } else {
            0
        }

        setupLayout()
        updateHeader()
        bindKeyListeners()
        enableKeys()
        MainThreadScheduler.runDelayed { runPinRequest(this) }
    }

    // Inflates dialog2_pin and binds its views; fails if a required view is missing
    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.dialog2_pin, null, false)
        // id is updated before each lookup. When a lookup returns null, return@run leaves the
        // block and the exception below names the view that was missing.
        var id = R.id.kbd0
        run {
            val kbd0 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd1
            val kbd1 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd2
            val kbd2 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd3
            val kbd3 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd4
            val kbd4 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd5
            val kbd5 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd6
            val kbd6 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd7
            val kbd7 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd8
            val kbd8 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.kbd9
            val kbd9 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.KBD_Cancel
            val kbdCancel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.KBD_Clear
            val kbdClear = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = R.id.KBD_Enter
            val kbdEnter = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.confirm_lyt
            val confirmLyt = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.header_top
            val headerTop = ViewBindings.findChildViewById<View>(view, id) ?: return@run
            // This only checks the type; it throws ClassCastException if header_top is not a
            // RelativeLayout.
            headerTop as RelativeLayout
            id = R.id.keyPad_lyt
            // The result is discarded, but the lookup still requires this view to exist, as do the
            // other unassigned lookups.
            ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = R.id.keyboard
            ViewBindings.findChildViewById<TableLayout>(view, id) ?: return@run
            id = R.id.pan_no
            val panNo = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.pin_layout
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            // The inflated root must itself be a LinearLayout; it becomes the binding's root view.
            val rootLayout = view as LinearLayout
            id = R.id.root_view1
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
            id = R.id.textViewPinDigitEx
            val textViewPinDigitEx = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            // Reached only when every lookup succeeds. This return leaves createBinding, so the
            // throw below is skipped.
            return DialogPinBinding(
                rootLayout, kbd0, kbd1, kbd2, kbd3, kbd4, kbd5, kbd6, kbd7, kbd8, kbd9,
                kbdCancel, kbdClear, kbdEnter, confirmLyt, panNo, textViewPinDigitEx
            )
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun init(context: Context) {
    }

    fun setupLayout() {
        // Reads header views from the same root that the PIN binding uses; updateHeader depends on
        // this assignment.
        layoutBinding = TransactionItemBinding.bind(pinBinding.rootView)

        AppLogger().logDebug("response=>>", "Pinpad")
        val window = window

        // window!! throws if the dialog has no window. The soft keyboard stays hidden so that
        // input comes only from the on-screen keys.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        pinBinding.confirmLyt.weightSum = 2f
    }

    private fun bindKeyListeners() {
        val keys = mutableListOf<View>(
            pinBinding.kbd0, pinBinding.kbd1, pinBinding.kbd2, pinBinding.kbd3, pinBinding.kbd4,
            pinBinding.kbd5, pinBinding.kbd6, pinBinding.kbd7, pinBinding.kbd8, pinBinding.kbd9, pinBinding.kbdClear
        )
        // The digit keys and Clear share onKeyClick; Clear also gets a long-click handler below.
        keys.forEach { it.setOnClickListener { v -> onKeyClick(this, v) } }

        pinBinding.kbdEnter.setOnClickListener { v -> onEnterClick(this, v) }
        pinBinding.kbdCancel.setOnClickListener { v -> onCancelClick(this, v) }

        pinBinding.kbdClear.setOnLongClickListener { v -> onClearLongClick(this, v) }
    }

    private fun requestPin() {
        // Mode 1 gives an empty type and is passed to the encryptor as true; any other mode shows
        // OFFLINE.
        val pinType = if (mode == 1) "" else "OFFLINE"
        activity!!.runOnUiThread {
            showPinType(this, pinType)
        }

        activity!!.runOnUiThread {
            clearPinDisplay(this)
        }

        // Prepare key views and their coordinates
        val numberKeys = mutableListOf<TextView>(
            pinBinding.kbd0, pinBinding.kbd1, pinBinding.kbd2, pinBinding.kbd3, pinBinding.kbd4,
            pinBinding.kbd5, pinBinding.kbd6, pinBinding.kbd7, pinBinding.kbd8, pinBinding.kbd9
        )

        val funcKeys = mutableListOf<View>(
            pinBinding.kbdClear, pinBinding.kbdCancel, pinBinding.kbdEnter
        )

        // List order matters: entry i of numCoords belongs to kbd i. The function list is Clear,
        // Cancel, Enter, and the per-index codes below depend on that order.
        val numCoords = getKeyCoordinates(numberKeys)
        val funCoords = getKeyCoordinates(funcKeys)

        // Generate number key byte layout
        val numKeyBytes = ByteArray(numCoords!!.size * 8)
        // Each digit key takes 8 bytes: left, top, right and bottom, each as a 16-bit value with
        // the low byte first. For example, left = 300 (0x012C) is stored as 0x2C then 0x01. Ten
        // keys give 80 bytes, and values outside 0..65535 lose their upper bits.
        for (i in numCoords.indices) {
            val coord = numCoords[i]
            val offset = i * 8
            numKeyBytes[offset] = (coord[0] and 0xFF).toByte()
            numKeyBytes[offset + 1] = (coord[0] shr 8 and 0xFF).toByte()
            numKeyBytes[offset + 2] = (coord[1] and 0xFF).toByte()
            numKeyBytes[offset + 3] = (coord[1] shr 8 and 0xFF).toByte()
            numKeyBytes[offset + 4] = (coord[2] and 0xFF).toByte()
            numKeyBytes[offset + 5] = (coord[2] shr 8 and 0xFF).toByte()
            numKeyBytes[offset + 6] = (coord[3] and 0xFF).toByte()
            numKeyBytes[offset + 7] = (coord[3] shr 8 and 0xFF).toByte()
        }
        AppLogger().logDebug("", "number key[${numKeyBytes.size}]: ${numKeyBytes.contentToString()}.")

        // Generate function key byte layout
        val funcKeyBytes = ByteArray(funCoords!!.size * 12)
        // Each function key takes 12 bytes: a 4-byte code whose first byte depends on the key's
        // position, then the same 8-byte rectangle layout as the digit keys. Three keys give 36
        // bytes.
        for (i in funCoords.indices) {
            val coord = funCoords[i]
            val offset = i * 12
            when (i) {
                0 -> {
                    funcKeyBytes[offset + 0] = 10
                    funcKeyBytes[offset + 1] = 0
                    funcKeyBytes[offset + 2] = 0
                    funcKeyBytes[offset + 3] = 0
                }
                1 -> {
                    funcKeyBytes[offset + 0] = 27
                    funcKeyBytes[offset + 1] = 0
                    funcKeyBytes[offset + 2] = 0
                    funcKeyBytes[offset + 3] = 0
                }
                2 -> {
                    funcKeyBytes[offset + 0] = 13
                    funcKeyBytes[offset + 1] = 0
                    funcKeyBytes[offset + 2] = 0
                    funcKeyBytes[offset + 3] = 0
                }
                else -> {
                    // Not reached with the three function keys listed above.
                    funcKeyBytes[offset + 0] = 27
                    funcKeyBytes[offset + 1] = 0
                    funcKeyBytes[offset + 2] = 0
                    funcKeyBytes[offset + 3] = 0
                }
            }
            funcKeyBytes[offset + 4] = (coord[0] and 0xFF).toByte()
            funcKeyBytes[offset + 5] = (coord[0] shr 8 and 0xFF).toByte()
            funcKeyBytes[offset + 6] = (coord[1] and 0xFF).toByte()
            funcKeyBytes[offset + 7] = (coord[1] shr 8 and 0xFF).toByte()
            funcKeyBytes[offset + 8] = (coord[2] and 0xFF).toByte()
            funcKeyBytes[offset + 9] = (coord[2] shr 8 and 0xFF).toByte()
            funcKeyBytes[offset + 10] = (coord[3] and 0xFF).toByte()
            funcKeyBytes[offset + 11] = (coord[3] shr 8 and 0xFF).toByte()
        }
        AppLogger().logDebug("", "function key[${funcKeyBytes.size}]: ${funcKeyBytes.contentToString()}.")
        // Replaces any encryptor from an earlier request.
        pinpad = PinpadEncryptor()

        // The returned values label the digit keys. When the result is null, only a log line is
        // written: no PIN is requested and no listener method is called.
        val pinKeyValues = pinpad!!.setPinpadLayout(numKeyBytes, funcKeyBytes)
        if (pinKeyValues == null) {
            AppLogger().logDebug("", "Random pinpad generation failed.")
        } else {
            // Each byte is shown as a character on kbd i, so the key labels come from the
            // encryptor and not from the layout. More than ten values would make numberKeys[i]
            // throw.
            for (i in pinKeyValues.indices) {
                val v = Character.toString(pinKeyValues[i].toChar())
                val key = numberKeys[i]
                key.text = v
            }
            nonAmex = true
            try {
                // A PAN shorter than two characters throws here; the catch logs it and nonAmex
                // stays true.
                val prefix = pan.substring(0, 2)
                if (prefix == "34" || prefix == "37") nonAmex = false
            } catch (e: Exception) {
                AppLogger().logDebug(logTag, e.toString())
            }
            // The first argument is true only in mode 1.
            pinpad!!.requestPin(
                mode == 1,
                pan,
                nonAmex,
                transactVO.processorIndex,
                pinByPass,
                transactVO.pinInputTimeout,
                object : ProcessCallback {
                    // length is the number of digits entered so far; the stars are redrawn on the
                    // UI thread.
                    override fun onProgress(length: Int) {
                        activity!!.runOnUiThread {
                            showStars(length, this@PinpadDialog)
                        }
                    }

                    override fun onResult(pinBlock: ByteArray?) {
                        // A null block is reported through onStart instead of onData.
                        if (pinBlock == null) {
                            listener.onStart()
                            return
                        }
                        val pinblock = HexUtil.bytesToHex(pinBlock)
                        // Uses the same processor index and nonAmex value that were passed to
                        // requestPin.
                        val pinblockKSN = pinpad!!.getPinBlockHex(transactVO.processorIndex, nonAmex)
                        // Only the length of the hex block is logged, not its content.
                        AppLogger().logDebug("Pinblock", "${pinblock.length} chars")
                        AppLogger().logDebug("PinblockKSN", "$pinblockKSN")
                        // The listener receives both the hex text and the raw bytes.
                        listener.onData(pinblock, pinblockKSN, pinBlock)
                    }

                    override fun onCancel() {
                        AppLogger().logDebug("TestPincancel", "Test2")
                        listener.onEnd()
                    }

                    override fun onError(errorCode: Int, errorDescription: String) {
                        AppLogger().logDebug("onError", "onError: errorDescription-$errorDescription")
                        AppLogger().logDebug("onError", "onError: errorCode-$errorCode")
                        // Code -1131 becomes "CARD NOT PRESENT/REMOVED" and -1 becomes a timeout
                        // message. Any other code forwards the encryptor's own description.
                        if (errorCode != -1131) {
                            if (errorCode == -1) {
                                val screenMsg = "PIN Input Time Out"
                                listener.onMessage(screenMsg)
                            } else listener.onMessage(errorDescription)
                        } else listener.onMessage("CARD NOT PRESENT/REMOVED")
                    }

                    override fun onFinish() {
                    }
                }
            )
        }
    }

    private fun updateHeader() {
        // Balance requests show only the title line; every other transaction shows the amount
        // layout, with the description in saleType.
        if (transactVO.tranCode == TransactionConstants.getters.ebtBalance || transactVO.tranCode == TransactionConstants.getters.balanceEnquiry) {
            layoutBinding.titleAmountLayout.visibility = View.GONE
            layoutBinding.tranTitle.visibility = View.VISIBLE
            layoutBinding.tranTitle.text = getTitleText()
        } else {
            layoutBinding.tranTitle.visibility = View.GONE
            layoutBinding.titleAmountLayout.visibility = View.VISIBLE
            layoutBinding.saleType.text = getTitleText()
        }
    }

    private fun enableKeys() {
        val numViews = mutableListOf<View>(
            pinBinding.kbd0, pinBinding.kbd1, pinBinding.kbd2, pinBinding.kbd3,
            pinBinding.kbd4, pinBinding.kbd5, pinBinding.kbd6, pinBinding.kbd7,
            pinBinding.kbd8, pinBinding.kbd9, pinBinding.kbdCancel, pinBinding.kbdClear, pinBinding.kbdEnter
        )
        // Enables every key, including Cancel, Clear and Enter.
        for (v in numViews) {
            v.isEnabled = true
        }
    }

    /**
     * Returns one [left, top, right, bottom] array per view, in input order and in screen pixels;
     * it never returns null. For example, a view at (40, 600) sized 120x90 gives [40, 600, 160,
     * 690].
     */
    private fun getKeyCoordinates(keyBoard: List<View>): MutableList<IntArray>? {
        val coordinates: MutableList<IntArray> = ArrayList()
        for (keyView in keyBoard) {

            val keyRect = IntArray(2)
            // Fills keyRect with the view's top-left position on screen.
            keyView.getLocationOnScreen(keyRect)

            // Coordinates
            val keyLeft = keyRect[0]
            val keyTop = keyRect[1]
            val keyRight = keyRect[0] + keyView.width
            val keyBottom = keyRect[1] + keyView.height
            coordinates.add(intArrayOf(keyLeft, keyTop, keyRight, keyBottom))
        }
        return coordinates
    }

    private fun getTitleText(): String {
        // tranMode 0 shows a fixed prompt. Otherwise the description lookup is used, and a null
        // result gives an empty title.
        return if (transactVO.tranMode == 0) {
            "ENTER PIN"
        } else {
            ApplicationUtil().getTranDescription(transactVO.tranCode, transactVO.tranMode) ?: ""
        }
    }

    override fun onBatteryChanged() {
    }

    override fun show() {
        super.show()
        AppLogger().logDebug("Alert Dialog", "Displaying req")
        window
    }
}
