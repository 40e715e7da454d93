/*
 * Callbacks for a card read: failure, progress, success with card info, and app selection and
 * warnings that return an Int.
 */
package com.jalvonor.valorsdk.Listener

import com.jalvonor.valorsdk.Vo.CardInfo

//defined the success fail listener
interface OnCardReadListener {
    fun Fail(errorMsg:String?)
    fun Onprocess(msg:String?)
    fun Success(cardInfo: CardInfo)
    fun onAppSelection(list: MutableList<String>?): Int
    fun OnWarning(errorMsg : String?): Int
    fun OnNotification(msg : String?, status:Int)
}
