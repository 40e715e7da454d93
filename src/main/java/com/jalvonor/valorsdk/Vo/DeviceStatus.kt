/*
 * Serializable JSON status for a device, with its own EPI details and flags. Child EPIs are kept
 * in childEpiList.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class DeviceStatus:Serializable{
    var epi : String? =""
    var deviceLabel : String? =""
    var dbaName : String? =""
    var deviceModel : String? =""
    var profile : String? =""
    var processorIndex : Int? =0
    var isEBTCash:Int=0
    var isEBTFood:Int=0
    var isCashDiscount:Boolean=false
    var giftCardType:Int=0
    var isActive:Boolean=false
    var isMultiMID:Boolean=false
    /**
     * Starts as an empty list, so it is written out unless set to null.
     */
    var childEpiList:List<ChildEPIVo>? = ArrayList()
}
