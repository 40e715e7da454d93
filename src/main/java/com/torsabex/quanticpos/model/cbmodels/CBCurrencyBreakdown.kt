/*
 * Holds a currency breakdown record with a list of CBCurrency rows, and converts it to and from a
 * string-keyed map. On input, each nested map under "currency" is parsed by a fresh CBCurrency. On
 * output, each row becomes its own map. commChannel has no key in either direction, so it keeps
 * the MPLocationManager.commChannel value read when the object was built.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBCurrencyBreakdown(var currencyBreakdownID:String = "",
                               var commChannel: String = MPLocationManager.commChannel,
                               var isPurged: Int = 0,
                               var createdBy:String = "",
                               var dateCreated:Double? = 0.0,
                               var dateModified:Double? = 0.0,
                               var docType:String = CBModelObjects.CB_DocType_CurrencyBreakdown,
                               var locationID:String = "",
                               var currencyCode:String = "",
                               var currency:ArrayList<CBCurrency>? = null,
                               var currencySign:String = "") {

    /**
     * Each key overwrites its field only when its value has the expected type or converts. Absent
     * keys keep their current values.
     */
    fun getObjectFromDictonary (dict:Map<String, Any?>) : CBCurrencyBreakdown{
        (dict["currencyBreakdownID"] as? String)?.let{
            currencyBreakdownID = it
        }
        (fromAnyToInt(dict["isPurged"]))?.let{
            isPurged = it
        }
        (dict["createdBy"] as? String)?.let{
            createdBy = it
        }
        (fromAnyToDouble(dict["dateCreated"]))?.let {
            dateCreated = it
        }
        (fromAnyToDouble(dict["dateModified"]))?.let {
            dateModified = it
        }
        (dict["docType"] as? String)?.let {
            docType = it
        }
        (dict["locationID"] as? String)?.let{
            locationID = it
        }
        (dict["currencyCode"] as? String)?.let{
            currencyCode = it
        }

        (dict["currency"] as? ArrayList<*>)?.let{
            // Any earlier rows are discarded, not merged.
            currency = arrayListOf()
            for (item in it){
                @Suppress("UNCHECKED_CAST")
                val i = item as Map<String, Any?>
                val c = CBCurrency().getObjectFromDictonary(i)
                currency!!.add(c)
            }
        }
        (dict["currencySign"] as? String)?.let{
            currencySign = it
        }

        return this
    }

    /**
     * Builds the map from the passed model, not from this instance.
     */
    fun getHashMapFromObject (model:CBCurrencyBreakdown) : HashMap<String, Any?>{

        val data = hashMapOf<String, Any?>()
        data["currencyBreakdownID"] = model.currencyBreakdownID
        data["isPurged"] = model.isPurged
        data["createdBy"] = model.createdBy
        data["dateCreated"] = model.dateCreated
        data["dateModified"] = model.dateModified
        data["docType"] = model.docType
        data["locationID"] = model.locationID
        data["currencyCode"] = model.currencyCode

        // A null list and an empty list both produce a null "currency" entry. Reading that map
        // back into a fresh instance therefore gives currency null, not an empty list.
        if (!model.currency.isNullOrEmpty()){
            val arr = arrayListOf<HashMap<String, Any?>>()
            for (item in model.currency!!){
                val i = CBCurrency().getHashMapFromObject(item)
                arr.add(i)
            }
            data["currency"] = arr
        }

            else{
                data["currency"] = null
             }

        data["currencySign"] = model.currencySign

        return data
    }

}
