/*
 * Holds the app's merchant state in one singleton: the merchant list cached from Couchbase, the
 * selected merchant number, its address, its logo bitmap and a list of logos keyed by mid.
 * getMerchantList must run before the list readers return anything. updateLocalMerchants sets the
 * selection at once. It then looks up the address and loads the logo on an IO coroutine, writing
 * each only if the selection is still the same. getLocationAddress turns the stored address into
 * display text.
 */
package com.torsabex.quanticpos.managers

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.model.MPLocationLogo
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBMerchantDetail
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MPMerchantManager {
    /**
     * Null until getMerchantList runs; each reader here treats null as having no merchants.
     */
    internal var merchantList : ArrayList<CBMerchantDetail>? = null
    /**
     * Starts as an empty string; updateLocalMerchants sets it to null, not "", for null or empty
     * input.
     */
    var selectedMid:String? = ""
    var merchantAddress: CBAddress? = null
    fun getMerchantLogoBitmap(): Bitmap? = merchantLogoBitmap
    /**
     * The getter gets another JVM name because getMerchantLogoBitmap above already has the
     * signature the default getter would have.
     */
    @get:JvmName("merchantLogoBitmapValue")
    var merchantLogoBitmap:Bitmap? = null
    /**
     * Private, so entries come only through updateMerchantLogo, which keeps at most one per mid.
     */
    private val logoList = ArrayList<MPLocationLogo>()

    fun getMerchantList() {
        this.merchantList = CouchbaseDBHelper.getMerchantList()
    }

    /**
     * Nulls in id or name become "". A null cache gives an empty list. The handler runs before
     * this returns and also receives the raw cache.
     */
    fun getMerchantDMList(completionHandler: ((ArrayList<MPMerchantDM>, ArrayList<CBMerchantDetail>?)->Unit)? = null) {
        val merchants = ArrayList<MPMerchantDM>()
        this.merchantList?.forEach{
            val dmObj = MPMerchantDM()
            dmObj.merchantDetailID = it.merchantDetailID ?: ""
            dmObj.merchantName = it.merchantName ?: ""
            merchants.add(dmObj)
        }
        completionHandler?.invoke(merchants, merchantList)
    }

    val localMerchantList: ArrayList<CBMerchantDetail>?
        @JvmName("localMerchantListValue") get() = getLocalMerchantList()

    fun getLocalMerchantList(): ArrayList<CBMerchantDetail>? {
        return merchantList
    }

    fun removeLogo() {
        this.logoList.clear()
    }

    fun updateMerchantLogo(modelLogo:MPLocationLogo) {
        val mid:String = modelLogo.mid ?: ""
        // A null mid and "" count as the same key, so a logo for either replaces the other.
        val index = logoList.indexOfFirst { (it.mid ?: "") == mid }
        if (index >= 0) {
            // Only the logo is copied onto the existing entry; the other fields of modelLogo are
            // dropped.
            logoList[index].logo = modelLogo.logo
        } else {
            logoList.add(modelLogo)
        }
    }

    fun getMerchantLogo(mid:String? = null): Bitmap? {
        val logo = logoList.firstOrNull { (it.mid ?: "") == (mid ?: "") }
        // When no entry matches, decodeImage is called with null.
        return MPUtility.decodeImage(logo?.logo)
    }

    fun updateLocalMerchants(merchantNo: String?) {
        if (merchantNo.isNullOrEmpty()) {
            // Clearing the selection leaves merchantAddress and merchantLogoBitmap as they were.
            this.selectedMid = null
        } else {
            this.selectedMid = merchantNo
            // The Couchbase lookup and Glide's blocking get() run off the calling thread, so this
            // returns before the address and logo are set.
            CoroutineScope(Dispatchers.IO).launch {
                val merchantModel =
                    this@MPMerchantManager.merchantList
                        ?.firstOrNull { it.merchantNo == merchantNo }

                val address = CouchbaseDBHelper.getLocationAddressFromAddressID(
                    locationID = MPLocationManager.getLocationID(),
                    addressID = merchantModel?.addressID ?: ""
                )
                // Drops the result if another call changed the selection meanwhile. Example:
                // select A, then B. If A's coroutine ends last, selectedMid is B and A's address
                // is not stored.
                if (this@MPMerchantManager.selectedMid == merchantNo) {
                    this@MPMerchantManager.merchantAddress = address
                }

                val imagePath = merchantModel?.logo
                // For a merchant number not in the cache, the logo bitmap is left unchanged.
                if (merchantModel != null) {
                    // If the path is empty or the load throws, null is stored, clearing the
                    // previous logo while this merchant is still selected.
                    var bitmap: Bitmap? = null
                    if (!imagePath.isNullOrEmpty()) {
                        try {
                            // submit().get() blocks this IO thread until Glide has the bitmap.
                            bitmap = Glide.with(MPGlobalCache.getGlobalContext())
                                .asBitmap()
                                .load(merchantModel.logo)
                                .submit()
                                .get()
                        } catch (e: Exception) {
                        }
                    }

                    if (this@MPMerchantManager.selectedMid == merchantNo) {
                        this@MPMerchantManager.merchantLogoBitmap = bitmap
                    }
                }
            }
        }
    }

    fun getSelectedMerchantModel(): CBMerchantDetail? {
        if (this.selectedMid.isNullOrEmpty()) {
            return null
        }
        if (this.merchantList.isNullOrEmpty()) {
            return null
        }
        // Returns the first cached merchant whose merchantNo equals the selection.
        return merchantList?.firstOrNull { it.merchantNo == this.selectedMid }
    }

    /**
     * Returns "" when no address is stored. With address1 A, city C, state S and zip Z it gives
     * "A,\nC, S, Z". Without a zip the text ends in ", ".
     */
    fun getLocationAddress(): String {
        val strLocation: StringBuilder = StringBuilder()
        merchantAddress?.let {
            it.address1?.takeIf { address -> !address.isNullOrEmpty() }?.let {
            strLocation.append(it.formatName() + ",\n")
            }
            it.address2?.takeIf { address -> !address.isNullOrEmpty() }?.let {
            strLocation.append(it.formatName() + ",\n")
            }
            it.city?.takeIf { city -> !city.isNullOrEmpty() }?.let {
                strLocation.append(it.formatName() + ", ")
            }
            it.state?.takeIf { state -> !state.isNullOrEmpty() }?.let {
                strLocation.append(it.formatName() + ", ")
            }
            it.zip?.takeIf { zip -> !zip.isNullOrEmpty() }?.let {
                // The zip is appended as is, without formatName.
                strLocation.append(it)
            }
        }
        return strLocation.toString()
    }
}
