package com.jalvonor.valorvp500sdk

import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvonor.valorsdk.Util.custom_keyboard.keyboard.CustomKeyboardView
import com.jalvonor.valorsdk.cardForm.view.CardForm
import androidx.viewbinding.ViewBinding

/** The views of dialog2_manual_entry, manual card entry on the customer display. */
class Dialog2ManualEntryBinding(
    @JvmField val rootView: RelativeLayout,
    @JvmField val cardForm: CardForm,
    @JvmField val customKeyboardView: CustomKeyboardView,
    @JvmField val etKeyboard: EditText,
    @JvmField val transactionItem: TransactionItemBinding,
    @JvmField val ivCancel: ImageView,
    @JvmField val layoutDisplay2: ConfirmDialogBinding,
    @JvmField val proceedBtn: RelativeLayout,
    @JvmField val keyboardHeader: RelativeLayout,
    @JvmField val t9Key0: TextView,
    @JvmField val t9Key1: TextView,
    @JvmField val t9Key2: TextView,
    @JvmField val t9Key3: TextView,
    @JvmField val t9Key4: TextView,
    @JvmField val t9Key5: TextView,
    @JvmField val t9Key6: TextView,
    @JvmField val t9Key7: TextView,
    @JvmField val t9Key8: TextView,
    @JvmField val t9Key9: TextView,
    @JvmField val t9KeyBackspace: RelativeLayout,
    @JvmField val t9KeyClear: RelativeLayout,
    @JvmField val tvKeyboard: TextView
) : ViewBinding {
    override fun getRoot() = rootView
}
