package com.jalvonor.valorsdk

import android.content.Context
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.Listener.OnPerformTxnListener
import com.jalvonor.valorsdk.Listener.OnResult
import com.jalvonor.valorsdk.Listener.PinpadUIChangeListener
import com.jalvonor.valorsdk.Listener.UIChangeListener
import com.google.gson.Gson
import com.jalvonor.valorsdk.Vo.FetchInputVo
import com.jalvonor.valorsdk.Vo.TranInputVo
import com.jalvonor.valorsdk.Vo.TranOutputVo
import com.jalvonor.valorsdk.Vo.TransactionInfo
import com.jalvonor.valorvp500sdk.CardReadCoroutine
import com.jalvonor.valorvp500sdk.CardTransactionHandler
import com.jalvonor.valorvp500sdk.EmvConfigLoader
import com.jalvonor.valorvp500sdk.ServiceHelper
import com.jalvonor.valorvp500sdk.TxnPerformer
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl
import kotlin.jvm.internal.Ref

/**
 * On-device Valor SDK entry: card read, ISO transaction and configuration, with the state the
 * VP500 classes share (context, output of the running transaction, custom layouts).
 */
class ValorSDK {

    /** Keeps the context and binds the terminal's modules for the VP500 classes. */
    fun SDKInt(context: Context, mode: Int, result: OnResult) {
        ValorSDK.context = context
        ServiceHelper.getInstance().moduleManager = NSDKModuleManagerImpl.getInstance()
        result.Success()
    }

    /** Loads the EMV contact and contactless configuration; the loader reports through result. */
    fun Loadconfig(context: Context, result: OnResult) {
        EmvConfigLoader().loadEmvConfig(context, result)
    }

    fun PerformTxn(context: Context, vo: TranInputVo, listener: OnPerformTxnListener) {
        TxnPerformer().performTxn(context, vo, listener)
    }

    /** A fetch, summary or settlement request: its fields carry over to a transaction input. */
    fun FechPerformTxn(context: Context, fetchInput: FetchInputVo, listener: OnPerformTxnListener) {
        val gson = Gson()
        PerformTxn(context, gson.fromJson(gson.toJson(fetchInput), TranInputVo::class.java), listener)
    }

    fun StartTran(context: Context, info: TransactionInfo, listener: OnCardReadListener) {
        ValorSDK.context = context
        val handler = CardTransactionHandler()
        handler.context = context
        // Mode 7 opens swipe, chip and tap, the mode a retried read restarts with.
        val readMode = Ref.IntRef()
        readMode.element = 7
        CardReadCoroutine(handler, readMode, info, listener).start()
    }

    /** Drops the reversal that a failed host reply left pending. */
    fun clearReversal(context: Context) {
        context.getSharedPreferences("reversalSharedPrefFile", Context.MODE_PRIVATE)
            .edit().remove("reversal_pending").apply()
    }

    companion object {
        @JvmField var context: Context? = null
        @JvmField var TranOutputVo: TranOutputVo? = null
        @JvmField var IS_DUAL_DISPLAY: Boolean = false
        @JvmField var IS_PRINTER_SUPPORT: Boolean = true
        @JvmField var MaxOfflinecount: Int = 0
        @JvmField var pinpadLay: Int = 0
        @JvmField var merchantFaceLay: Int = 0
        @JvmField var customerFaceLay: Int = 0
        @JvmField var pinpadUIListener: PinpadUIChangeListener? = null
        @JvmField var merchantUIListener: UIChangeListener? = null
        @JvmField var customerUIListener: UIChangeListener? = null

        @JvmStatic
        fun getTranOutputVo(): TranOutputVo? = TranOutputVo
    }
}
