package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.fromAnyToLong
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBTransactionDetail

// Parses a paid-yet gateway response into a transaction detail and copies the remaining
// fields from the parent transaction.
object MPPaidYetHelper {
    /**
     * A null or malformed response skips parsing, but the parent ref and remaining data are still
     * applied, so the returned detail is never null.
     */
    fun parsePaidYetResponse(detail: CBTransactionDetail,response: Map<String,Any>?,transObject: MPTransactionObject): Pair<CBTransactionDetail?, MPTransactionObject> {
        response?.let { res->
            val payload = res["payload"] as? Map<*, *>
            payload?.let{pl->
                val items = pl["items"] as? List<*>
                items?.let{it1->
                    val item = it1.firstOrNull() as? Map<*, *>
                    item?.let {item1->
                        (item1["response_code"] as? String)?.let {
                            detail.responseCode = it
                        }
                        (item1["key"] as? String)?.let {
                            detail.referenceNumber = it
                        }
                        (item1["device"] as? Map<*, *>)?.let {
                            (it["sn"] as? String)?.let { sn ->
                                detail.serialNumber = sn
                            }
                        }
                        (item1["status"] as? String)?.let {
                            detail.responseText = it
                        }
                        (item1["input_method"] as? String)?.let {
                            detail.entryMethod = it
                        }
                        fromAnyToDouble(item1["amount"])?.let{
                            detail.amount = it
                        }
                        (item1["type"] as? String)?.let {
                            detail.responseTransType = it.capitalize()
                        }
                        (item1["batch"] as? Map<*, *>)?.let {
                            // The batch id is read as an integer and stored as text, e.g. 42 gives
                            // "42".
                            fromAnyToInt(it["id"])?.let { bid ->
                                detail.batchID = bid.toString()
                            }
                        }
                        val transaction = item1["transaction"] as? Map<*, *>
                        val creditCard = item1["credit_card"] as? Map<*, *>
                        // The transaction block wins; the card block is read only when it is absent
                        if (transaction != null) {
                            // Values here overwrite the item-level status, input method, amount,
                            // type and batch set above; the type is kept uncapitalized.
                            transaction.let {
                                (it["status"] as? String)?.let { st->
                                    detail.responseText = st
                                }
                                (it["input_method"] as? String)?.let { im->
                                    detail.entryMethod = im
                                }
                                fromAnyToDouble(it["amount"])?.let{ amt->
                                    detail.amount = amt
                                }
                                fromAnyToLong(it["id"])?.let {tid->
                                    detail.transactionRef = tid.toString()
                                }
                                (it["gateway_transactionId"] as? String)?.let {gti->
                                    detail.magTransID = gti
                                }
                                (it["type"] as? String)?.let { at->
                                    detail.responseTransType = at
                                }

                                (it["batch"] as? Map<*, *>)?.let {bt->
                                    fromAnyToInt(bt["id"])?.let { bid->
                                        detail.batchID = bid.toString()
                                    }
                                }
                                (it["credit_card"] as? Map<*, *>)?.let {ct->
                                    (ct["token"] as? String)?.let { cttt->
                                        detail.token = cttt
                                    }
                                    (ct["type"] as? String)?.let { cctyp->
                                        detail.cardType = cctyp.capitalize()
                                    }
                                    (ct["name"] as? String)?.let {
                                        detail.cardHolderName = it
                                    }
                                    (ct["exp"] as? String)?.let {
                                        detail.expDate = it
                                        // The same expiry string fills both expiry fields.
                                        detail.cardExpDate = it
                                    }
                                    fromAnyToInt(ct["bin"])?.let { bin->
                                        detail.cardBin = bin.toString()
                                    }
                                    (ct["last4"] as? String)?.let {s->
                                        if (s.length>3)
                                            // Strings shorter than four characters are ignored;
                                            // longer ones are cut to the last four.
                                            detail.maskedCardNumber = s.takeLast(4)
                                    }
                                }
                            }
                        } else {
                            creditCard?.let {
                                (it["status"] as? String)?.let { st->
                                    detail.responseText = st
                                }
                                (it["input_method"] as? String)?.let { im->
                                    detail.entryMethod = im
                                }
                                fromAnyToDouble(it["amount"])?.let{ amt->
                                    detail.amount = amt
                                }
                                // The transaction ref comes from the item's id, not from the card
                                // block.
                                fromAnyToLong(item1["id"])?.let {tid->
                                    detail.transactionRef = tid.toString()
                                }
                                (it["gateway_transactionId"] as? String)?.let {
                                    gti-> detail.magTransID = gti
                                }
                                (it["type"] as? String)?.let {
                                        // The card block's single "type" key sets both
                                        // responseTransType (as is) and cardType (capitalized).
                                        at-> detail.responseTransType = at
                                }
                                (it["batch"] as? Map<*, *>)?.let {
                                        bt-> fromAnyToInt(bt["id"])?.let {
                                        bid-> detail.batchID = bid.toString() }
                                }
                                (it["token"] as? String)?.let {
                                    cttt-> detail.token = cttt
                                }
                                (it["type"] as? String)?.let {cctyp->
                                    detail.cardType = cctyp.capitalize() }
                                (it["name"] as? String)?.let {
                                    detail.cardHolderName = it
                                }
                                (it["exp"] as? String)?.let {
                                    detail.expDate = it
                                    detail.cardExpDate = it
                                }
                                fromAnyToInt(it["bin"])?.let {
                                    bin-> detail.cardBin = bin.toString()
                                }
                                (it["last4"] as? String)?.let {
                                        // Strings shorter than four characters leave
                                        // maskedCardNumber unchanged; longer ones keep only the
                                        // last four, e.g. "123456" gives "3456".
                                        s-> if (s.length>3) detail.maskedCardNumber = s.takeLast(4)
                                }
                            }
                        }
                    }

                }
            }
        }
        transObject.parentObject?.let{
            it.transaction?.let { qt->
                qt.transactionRef?.let { tr ->
                    if (tr.isNotEmpty() && tr != detail.transactionRef){
                        detail.transactionRef = tr
                    }
                }
            }
        }
        // This runs after the parent ref override, so the stored lookup and card detail below have
        // the last word on card fields.
        transObject.setRemainingDataFromParent(detail)
        return Pair(detail,transObject)
    }

    private fun MPTransactionObject.setRemainingDataFromParent(detail: CBTransactionDetail){
        parentObject?.let { pObj ->
            pObj.transactionDetail?.let { pt ->
                if (detail.cardType.isNullOrEmpty()) {
                    detail.cardType = pt.cardType
                }
                if (detail.account.isNullOrEmpty()) {
                    detail.account = pt.account
                }
                if (detail.cardHolderName.isNullOrEmpty()) {
                    detail.cardHolderName = pt.cardHolderName
                }
            }
        }
        var pt1: CBTransactionDetail? = null
        // The stored lookup runs only when an original transaction id is set.
        if (originalTransDID.isNotEmpty()){
            pt1 = CouchbaseDBHelper.getTransactionDetailForTransID(originalTransDID, MPLocationManager.locationID)
        }

        // A stored detail for the original transaction overwrites these fields unconditionally,
        // even with nulls, replacing values parsed from the response or copied from the parent
        // detail.
        if (pt1 != null){
            detail.account  = pt1.account
            detail.cardHolderName = pt1.cardHolderName
            detail.cardType = pt1.cardType
            detail.maskedCardNumber = pt1.maskedCardNumber
            detail.merchantID = pt1.merchantID
            detail.token = pt1.token
            detail.tokenExpiry = pt1.tokenExpiry

        }else{
            // With no stored original, the card detail overwrites instead; a null holder name,
            // last four or token becomes "", but cardType is copied as is.
            cardDetail?.let { cd->
                detail.cardHolderName = cd.holderName?:""
                detail.cardType = cd.cardType
                detail.maskedCardNumber = cd.lastFour?:""
                detail.token = cd.token?:""
            }
        }

    }
}
