/*
 * Serializable JSON record for one child EPI entry. It has the same fields as the first part of
 * DeviceStatus, and null fields are omitted when writing.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class ChildEPIVo:Serializable{
    var epi : String? =""
    var deviceLabel : String? =""
    var dbaName : String? =""
    var deviceModel : String? =""
    var profile : String? =""
    /**
     * Nullable, unlike the other Int fields, so null can be stored and is then omitted when
     * writing.
     */
    var processorIndex : Int? =0
    var isEBTCash:Int=0
    var isEBTFood:Int=0
    var isCashDiscount:Boolean=false
    var giftCardType:Int=0
    var isActive:Boolean=false
}
