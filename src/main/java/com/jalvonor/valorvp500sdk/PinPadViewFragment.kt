/*
 * Shows a full-screen PIN pad dialog and runs one PIN entry session through PinpadEncryptor.
 * onCreateDialog reads the transaction arguments into fields, and onCreateView then binds the
 * layout and fills in the title and amount. It then starts an IO coroutine that waits 500 ms and
 * calls startOnlinePin. That method measures the screen bounds of the digit and function keys,
 * packs them into byte layouts for setPinpadLayout, relabels the digit keys from the bytes it
 * returns, and calls requestPin. Progress, results, errors and cancel from requestPin go to the
 * TransactionCallback given to the constructor, and the PIN is only ever shown as asterisks.
 */
package com.jalvonor.valorvp500sdk

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.jalvonor.valorsdk.R
import java.text.DecimalFormat
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * The callback gets every outcome of the session: onData with the PIN block, onStart for a null
 * result, onMessage for errors, and onEnd on cancel.
 */
class PinPadViewFragment(private val callback: TransactionCallback) : DialogFragment() {
    /**
     * Set from the "Processor" argument (default 0) and passed to both requestPin and
     * getPinBlockHex.
     */
    private var processor = 0
    /**
     * Card number from the "Pan" argument. When it is null, the Amex check is skipped and nonAmex
     * stays true.
     */
    private var pan: String? = null
    private var pinTimeout = 0
    private var allowBypass = 0
    /**
     * The value 1 makes requestPin's first argument true. The value 2 only changes the title to
     * the offline prompt.
     */
    private var pinType = 1
    /**
     * Amount in cents, since it is divided by 100 for display. onCreateDialog replaces the initial
     * 1 with the "TotalAmt" argument, which defaults to 0.
     */
    private var totalAmount = 1
    /**
     * Set in onCreateView before startOnlinePin runs, because maskPin dereferences it with !!.
     */
    private var pinInputView: TextView? = null


    /**
     * Needs mPinPadBinding to be set already, so it is only started from onCreateView. It runs on
     * an IO thread, so every view change goes through runOnUiThread.
     */
    fun startOnlinePin() {
        AppLogger().logDebug("onlinePinView", " Start")
        val numberKeyViews: MutableList<TextView> = ArrayList()
        val functionKeyViews: MutableList<TextView> = ArrayList()
        numberKeyViews.add(mPinPadBinding.kbd0)
        numberKeyViews.add(mPinPadBinding.kbd1)
        numberKeyViews.add(mPinPadBinding.kbd2)
        numberKeyViews.add(mPinPadBinding.kbd3)
        numberKeyViews.add(mPinPadBinding.kbd4)
        numberKeyViews.add(mPinPadBinding.kbd5)
        numberKeyViews.add(mPinPadBinding.kbd6)
        numberKeyViews.add(mPinPadBinding.kbd7)
        numberKeyViews.add(mPinPadBinding.kbd8)
        numberKeyViews.add(mPinPadBinding.kbd9)
        functionKeyViews.add(mPinPadBinding.kbdClear)
        functionKeyViews.add(mPinPadBinding.kbdCancel)
        functionKeyViews.add(mPinPadBinding.kbdEnter)
        // The order of the lists matters: number entry i is digit i's view, and function entries
        // 0, 1 and 2 are Clear, Cancel and Enter.
        val numberKeyPositions = getKeyBounds(numberKeyViews)
        val functionKeyPositions = getKeyBounds(functionKeyViews)
        // 8 bytes per number key: left, top, right, bottom as little-endian 16-bit values
        var extra = ByteArray(numberKeyPositions.size * 8)
        for (i in numberKeyPositions.indices) {
            val bounds = numberKeyPositions[i]
            // Each coordinate is split low byte first. For example, left = 300 gives 300 and 0xFF
            // = 44, then 300 shr 8 = 1, so the stored bytes are 44 and 1. Values above 65535 lose
            // their high bits.
            extra[i * 8 + 0] = (bounds[0] and 0xFF).toByte()
            extra[i * 8 + 1] = (bounds[0] shr 8 and 0xFF).toByte()
            extra[i * 8 + 2] = (bounds[1] and 0xFF).toByte()
            extra[i * 8 + 3] = (bounds[1] shr 8 and 0xFF).toByte()
            extra[i * 8 + 4] = (bounds[2] and 0xFF).toByte()
            extra[i * 8 + 5] = (bounds[2] shr 8 and 0xFF).toByte()
            extra[i * 8 + 6] = (bounds[3] and 0xFF).toByte()
            extra[i * 8 + 7] = (bounds[3] shr 8 and 0xFF).toByte()
        }
        Log.d(
            "", String.format(
                "number key[%d]: %s.",
                extra.size, Arrays.toString(extra)
            )
        )
        // 12 bytes per function key: 4-byte key code followed by the bounds
        var functionKeyLayout = ByteArray(functionKeyPositions.size * 12)
        for (i in functionKeyPositions.indices) {
            val bounds = functionKeyPositions[i]
            // Key codes by position: Clear sends the newline code, Cancel sends 27, and Enter
            // sends the carriage-return code.
            val keyName: Int = when (i) {
                0 -> '\n'.code
                1 -> 27
                2 -> '\r'.code
                else -> 27
            }
            // The key code fills the low byte of a 4-byte little-endian field, and bytes 1 to 3
            // are zero. The bounds then follow in the same 2-byte form as the number keys.
            functionKeyLayout[i * 12 + 0] = keyName.toByte()
            functionKeyLayout[i * 12 + 1] = 0
            functionKeyLayout[i * 12 + 2] = 0
            functionKeyLayout[i * 12 + 3] = 0
            functionKeyLayout[i * 12 + 4] = (bounds[0] and 0xFF).toByte()
            functionKeyLayout[i * 12 + 5] = (bounds[0] shr 8 and 0xFF).toByte()
            functionKeyLayout[i * 12 + 6] = (bounds[1] and 0xFF).toByte()
            functionKeyLayout[i * 12 + 7] = (bounds[1] shr 8 and 0xFF).toByte()
            functionKeyLayout[i * 12 + 8] = (bounds[2] and 0xFF).toByte()
            functionKeyLayout[i * 12 + 9] = (bounds[2] shr 8 and 0xFF).toByte()
            functionKeyLayout[i * 12 + 10] = (bounds[3] and 0xFF).toByte()
            functionKeyLayout[i * 12 + 11] = (bounds[3] shr 8 and 0xFF).toByte()
        }
        Log.d(
            "", String.format(
                "function key[%d]: %s.",
                functionKeyLayout.size, Arrays.toString(functionKeyLayout)
            )
        )
        val pinpad = PinpadEncryptor()
        // A null return makes !! throw, and the catch in onCreateView's coroutine turns that into
        // callback.onMessage.
        extra = pinpad.setPinpadLayout(extra, functionKeyLayout)!!
        // Byte i of the returned array becomes the label of digit view i, so the digits shown on
        // screen follow the layout returned by setPinpadLayout.
        for (i in extra.indices) {
            val finalI = i
            val finalRandomKeyCodes = extra
            requireActivity().runOnUiThread {
                showKeyLabel(
                    finalRandomKeyCodes, finalI, numberKeyViews
                )
            }
        }
        var nonAmex = true
        try {
            if (pan != null) {
                // Amex PANs start with 34 or 37
                val pan2Digit = pan!!.substring(0, 2)
                if (pan2Digit == "34" || pan2Digit == "37") {
                    nonAmex = false
                }
            }
        } catch (ex: Exception) {
            AppLogger().logDebug(TAG, ex.toString())
        }
        pinpad.requestPin(
            pinType == 1,
            pan,
            nonAmex,
            processor,
            allowBypass,
            pinTimeout,
            object : ProcessCallback {
                override fun onFinish() {
                }

                // A null block is reported as onStart rather than as an error. Otherwise the raw
                // bytes, their hex form and the key serial from getPinBlockHex all go to onData.
                override fun onResult(pinBlockBytes: ByteArray?) {
                    if (pinBlockBytes == null) {
                        callback.onStart()
                    } else {
                        val pinBlock = HexUtil2.encodeHex(pinBlockBytes)
                        val pinKsn =
                            pinpad.getPinBlockHex(processor, nonAmex)
                        // Only asterisks matching the hex length are logged, so the PIN block
                        // value never reaches the log.
                        AppLogger().logDebug("Pinblock", "*".repeat(pinBlock.length))
                        AppLogger().logDebug("PinblockKSN", pinKsn)
                        callback.onData(
                            pinBlock,
                            pinKsn, pinBlockBytes
                        )
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    if (errorMessage != null) StringPutter.send(
                        "onError: errorDescription-",
                        errorMessage,
                        AppLogger(),
                        "onError"
                    )
                    AppLogger().logDebug("onError", "onError: errorCode-$errorCode")
                    // Error code -1131 maps to a card-removed message and -1 to a timeout message.
                    // Any other code passes the device's message through, or "Error: <code>" when
                    // that message is null.
                    when (errorCode) {
                        -1131 -> {
                            callback.onMessage("CARD NOT PRESENT/REMOVED")
                        }
                        -1 -> {
                            callback.onMessage("PIN Input Time Out")
                        }
                        else -> callback.onMessage(errorMessage ?: "Error: $errorCode")
                    }
                }

                // Called from the encryptor's thread, so the masking is posted to the UI thread.
                override fun onProgress(pinLength: Int) {
                    requireActivity().runOnUiThread { maskPin(pinLength) }
                }

                override fun onCancel() {
                    AppLogger().logDebug("TestPincancel", "Test2")
                    callback.onEnd()
                }
            })
    }

    /**
     * Shows one asterisk per digit entered. For example, pinLength 4 shows "****", and 0 clears
     * the field.
     */
    private fun maskPin(pinLength: Int) {
        val pinBuilder = StringBuffer()
        var i = 0
        while (i < pinLength) {
            pinBuilder.append("*")
            i++
        }
        pinInputView!!.text = pinBuilder
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pin_pad, container, false)
        // Binds the pad views; a missing required view aborts with its resource name
        var id = R.id.kbd0
        // Each lookup first stores its ID in id, so when a lookup returns null, id still names the
        // missing view for the exception below. Some views are only checked for presence and are
        // not kept.
        val binding: PinPadBinding? = run bind@{
            val kbd0 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd1
            val kbd1 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd2
            val kbd2 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd3
            val kbd3 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd4
            val kbd4 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd5
            val kbd5 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd6
            val kbd6 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd7
            val kbd7 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd8
            val kbd8 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.kbd9
            val kbd9 = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.KBD_Cancel
            val kbdCancel = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.KBD_Clear
            val kbdClear = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.KBD_Enter
            val kbdEnter = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.keyboard
            ViewBindings.findChildViewById<TableLayout>(view, id) ?: return@bind null
            id = R.id.payment_type
            val paymentType = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.pin_input
            val pinInput = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.pin_layout
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.pinpad_lyt
            ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            id = R.id.sale_type
            val saleType = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.textViewME_CSC
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.textViewME_EXP
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.textViewME_PAN
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.textViewPinType
            val textViewPinType = ViewBindings.findChildViewById<TextView>(view, id) ?: return@bind null
            id = R.id.title_amt_lyt
            val titleAmountLayout = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@bind null
            // The inflated root must be a LinearLayout, because the cast throws ClassCastException
            // otherwise.
            PinPadBinding(
                view as LinearLayout, kbd0, kbd1, kbd2, kbd3, kbd4, kbd5, kbd6, kbd7, kbd8, kbd9,
                kbdCancel, kbdClear, kbdEnter, paymentType, pinInput, saleType, textViewPinType,
                titleAmountLayout
            )
        }
        // Fails fast here, so mPinPadBinding is initialised before startOnlinePin reads it.
        mPinPadBinding = binding
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        mPinPadBinding.textViewPinType.text = "ENTER PIN"
        // pinType was already read from the arguments, because DialogFragment calls onCreateDialog
        // before onCreateView.
        if (pinType == 2) {
            mPinPadBinding.textViewPinType.text = "ENTER OFFLINE PIN"
        }
        mPinPadBinding.pinInput.text = ""
        pinInputView = mPinPadBinding.pinInput
        val pinPadTitle = mPinPadBinding.textViewPinType
        AppLogger().logDebug("onlinePinView", " init")
        try {
            // The amount row is hidden for zero or negative totals, but the text is still
            // formatted.
            if (totalAmount <= 0) {
                mPinPadBinding.titleAmountLayout.visibility = View.GONE
            }
            // Example: a totalAmount of 123456 becomes 1234.56 and is shown as "$ 1,234.56".
            mPinPadBinding.paymentType.text = String.format(
                "$ %s", DecimalFormat("#,##0.00")
                    .format(totalAmount / 100.0)
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        mPinPadBinding.saleType.text = "Amount"
        // getLocationOnScreen only gives real positions once the keys have been laid out. The
        // pause happens before they are measured, and the catch turns any failure, such as a null
        // layout, into callback.onMessage.
        CoroutineScope(Dispatchers.IO).async {
            SystemClock.sleep(500)
            try {
                startOnlinePin()
            } catch (ex: Exception) {
                AppLogger().logDebug(TAG, ex.toString())
                callback.onMessage(ex.message ?: "PIN pad error")
            }

        }
        return mPinPadBinding.root
    }

    /**
     * Returns [left, top, right, bottom] in screen coordinates for each view, in input order. For
     * example, a 120x80 view at (100, 400) gives [100, 400, 220, 480].
     */
    fun getKeyBounds(keyViews: List<View>): List<IntArray> {
        val result: MutableList<IntArray> = ArrayList()
        for (keyView in keyViews) {
            val location = IntArray(2)
            keyView.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val right = left + keyView.width
            val bottom = top + keyView.height
            val bounds = intArrayOf(left, top, right, bottom)
            result.add(bounds)
        }
        return result
    }

    private val TAG = "PinPadViewFragment"
    private lateinit var mPinPadBinding: PinPadBinding
    /**
     * Reads the arguments before building the dialog, so every field is set before onCreateView
     * uses it. A missing arguments bundle makes bundle!! throw.
     */
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = RelativeLayout(activity)
        v.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val bundle = arguments
        processor = bundle!!.getInt("Processor", 0)
        // Default values apply when a key is absent: a 30 timeout, bypass 1, pinType 1 and amount
        // 0.
        pinTimeout = bundle.getInt("PinTimeout", 30)
        allowBypass = bundle.getInt("AllowBypass", 1)
        pan = bundle.getString("Pan")
        pinType = bundle.getInt("PinType", 1)
        totalAmount = bundle.getInt("TotalAmt", 0)
        val dialog: Dialog = object : Dialog(
            requireActivity()
        ) {
            // dismiss() is only allowed while the fragment is added and its state is not saved,
            // otherwise it throws IllegalStateException. In that case the fragment is removed with
            // commitAllowingStateLoss. In both cases the EMV session is then cancelled.
            override fun onBackPressed() {
                if (this@PinPadViewFragment.isAdded && !this@PinPadViewFragment.isStateSaved) {
                    dismiss()
                } else {
                    requireActivity().supportFragmentManager.beginTransaction().remove(this@PinPadViewFragment)
                        .commitAllowingStateLoss()
                }
                val myCardTransactionHandler = CardTransactionHandler()
                myCardTransactionHandler.cancelEmv()
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(v)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Clearing FLAG_NOT_FOCUSABLE lets the dialog window receive focus and key input.
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        AppLogger().logDebug("onResumeONlinePiN", "ONlinePiN")
    }

    companion object {
        /**
         * Turns the byte at index into a one-character label on the digit view at the same index.
         * For example, a byte of 0x35 is shown as "5".
         */
        fun showKeyLabel(
            randomKeyCodes: ByteArray,
            index: Int,
            numberKeyViews: List<TextView>
        ) {
            val keyBytes = randomKeyCodes[index]
            val keyName = keyBytes.toInt().toChar().toString()
            numberKeyViews[index].text = keyName
        }
    }
}
