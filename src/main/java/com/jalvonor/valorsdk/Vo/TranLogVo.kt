/*
 * Holds four non-null string fields, each starting empty. Jackson ignores unknown keys when
 * reading.
 */
package com.jalvonor.valorsdk.Vo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class TranLogVo:Serializable {

     var invoiceNo: String = ""

     var initiatorBy: String = ""

     var cardHolderName: String = ""

     var Signbase64: String = ""


}
