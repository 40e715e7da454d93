package com.jalvonor.valorvp500sdk

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.braintreepayments.cardform.view.SupportedCardTypesView
import com.jalvonor.valorsdk.cardForm.view.CardForm
import androidx.viewbinding.ViewBinding

/** The views of fragment_manual_entry_view, the merchant-side manual card entry. */
class ManualEntryBinding(
    @JvmField val rootView: LinearLayout,
    @JvmField val cardForm: CardForm,
    @JvmField val cardFormFields: LinearLayout,
    @JvmField val keyPadLyt: RelativeLayout,
    @JvmField val secondDisplay: CustomerVideoBinding,
    @JvmField val lytCardForm: LinearLayout,
    @JvmField val proceedBtn: RelativeLayout,
    @JvmField val supportedCardTypes: SupportedCardTypesView,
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
    @JvmField val t9KeyClear: RelativeLayout
) : ViewBinding {
    override fun getRoot() = rootView
}
