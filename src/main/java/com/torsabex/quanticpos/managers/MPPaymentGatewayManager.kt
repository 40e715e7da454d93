/*
 * Keeps the current location's payment gateway records in memory, picks out the ones assigned to
 * this terminal, and sets up the terminal's credit gateway. refreshAllPaymentGateway loads every
 * gateway for the location from the database and keeps those whose IDs the current terminal lists.
 * It then calls setCurrentCreditGateway, which sets the tab amount and starts the matching
 * card-device communication. Lookups search either the whole location list or the current-terminal
 * list, and return null before the first refresh or after clearCache. The surcharge helpers choose
 * between location-level and gateway-level surcharge or reward objects, depending on whether
 * reward pay is enabled.
 */
package com.torsabex.quanticpos.managers

import com.couchbase.lite.CouchbaseLiteException
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.MPCCGatewayTerminalType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDocumentAppType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPPaymentGateway
import com.torsabex.quanticpos.helpers.MPPaymentGatewayType
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPAMPSerialHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPDejavooHelper
import com.torsabex.quanticpos.helpers.paymenthelpers.MPRenbezaHelper
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCreditSurcharge
import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

object MPPaymentGatewayManager {
    // Set once a batch close leaves no pre-auth open: the gateway's session starts again with a new login.
    private var needsLogin = false
    fun setNeedsLogin(value: Boolean) {
        needsLogin = value
    }
    /**
     * Every gateway record for the location; replaced wholesale by the database result on each
     * refresh.
     */
    private var paymentGatewayListAll: ArrayList<CBPaymentGateway>? = null
    /**
     * Subset of the location's gateways whose gatewayID appears in the current terminal's
     * gatewayIDList; all lookups by type read this list.
     */
    private var paymentGatewayCurrentList: ArrayList<CBPaymentGateway>? = null
    fun getCreditPaymentGateway(): CBPaymentGateway? = creditPaymentGateway
    /**
     * The JvmName on the getter avoids a JVM signature clash with getCreditPaymentGateway(), which
     * returns the same value.
     */
    @get:JvmName("creditPaymentGatewayValue")
    var creditPaymentGateway: CBPaymentGateway? = null

    fun refreshAllPaymentGateway() {
        if (paymentGatewayListAll.isNullOrEmpty()) {
            paymentGatewayListAll = ArrayList()
        }
        if (paymentGatewayCurrentList.isNullOrEmpty()) {
            paymentGatewayCurrentList = ArrayList()
        }

        paymentGatewayListAll?.clear()
        paymentGatewayCurrentList?.clear()

        // Every terminal is walked, but records are added only for the terminal whose ID equals
        // the current terminal's. For example, if terminal A lists g1 and g2 and A is current, the
        // records for g1 and g2 are added and terminal B's IDs are ignored.
        val terminalList = MPTerminalManager.getTerminalList()
        paymentGatewayListAll = CouchbaseDBHelper.getAllPaymentGatewayForLocation(MPLocationManager.getLocationID())
        if (terminalList != null) {
            for (t in terminalList) {
                for (g in t.gatewayIDList) {
                    try {
                        // If several records share a gatewayID, all of them are added, and an ID
                        // listed twice adds its records twice.
                        paymentGatewayListAll?.filter { it.gatewayID == g }?.also { list ->
                            if (list.isNotEmpty() && t.terminalID == MPTerminalManager.getTerminalObject()?.terminalID) {
                                paymentGatewayCurrentList?.addAll(list)
                            }
                        }
                    } catch (e: CouchbaseLiteException) {
                    }
                }
            }
        }
        // This runs even when terminalList is null; the current list is then empty, so the credit
        // gateway becomes null and the tab amount becomes 0.0.
        setCurrentCreditGateway()
    }


    /**
     * Searches the whole location, not just the gateways of the current terminal.
     */
    fun getCurrentGatewayByID(gatewayID: String): CBPaymentGateway? =
        paymentGatewayListAll?.find { it.gatewayID == gatewayID }

    fun getCurrentOnlineGatewayByType(gate: MPPaymentGatewayType, gatewayName: String): CBPaymentGateway? =
        paymentGatewayListAll?.find { it.gatewayType == gate.rawValue && it.name == gatewayName && it.appType == MPDocumentAppType.ONLINE.rawValue }

    fun getCurrentOnlineGatewayByType(gate: MPPaymentGatewayType): CBPaymentGateway? =
        paymentGatewayListAll?.find { it.gatewayType == gate.rawValue && it.appType == MPDocumentAppType.ONLINE.rawValue }

    fun getCurrentConnectPayGatewayByType(gate: MPPaymentGatewayType, gatewayName: String): CBPaymentGateway? =
        paymentGatewayListAll?.find { it.gatewayType == gate.rawValue && it.name == gatewayName && it.appType == MPDocumentAppType.CONNECTPAY.rawValue }

    /**
     * Matches on gatewayType alone, ignoring name and appType, so the first CONNECTPAY record in
     * the location wins.
     */
    fun getCurrentConnectPayGatewayByType(): CBPaymentGateway? =
        paymentGatewayListAll?.find { it.gatewayType == MPPaymentGatewayType.CONNECTPAY.rawValue }

    /**
     * Picks the first current-terminal gateway of type "credit". PAX comm setup and the AMP
     * reconnect run before the Dejavoo checks because those checks can return early.
     */
    private fun setCurrentCreditGateway() {
        creditPaymentGateway =
            paymentGatewayCurrentList?.find { it.gatewayType == "credit" }
        CBConstants.tabAmount = creditPaymentGateway?.authAmount ?: 0.0

        setCommTypeForPax(creditPaymentGateway)
        connectAMPUSBDevice()

        if (creditPaymentGateway?.name == MPPaymentGateway.DEJAVOO.rawValue)
            // Null-safe equals: a null model compares false. A match starts tap-on-phone and
            // returns, skipping the P18 and soft-pay setup.
            creditPaymentGateway?.ccTerminalModel?.toUpper().equals("tapOnPhone", true).also { if (it) {
                MPDejavooHelper.tapAndPayFeature().init()
                return
            } }
        if (creditPaymentGateway?.name == MPPaymentGateway.DEJAVOO.rawValue)
            // The comparison is case-sensitive, but the model is uppercased first, so a stored
            // "p18" still matches.
            creditPaymentGateway?.ccTerminalModel?.toUpper().equals("P18", false).also { if (it) {
                MPDejavooHelper.registerDejavooTerminal()
                return
            } }

        if (creditPaymentGateway?.name == MPPaymentGateway.SOFT_PAY.rawValue) {
            MPRenbezaHelper.initClient(creditPaymentGateway)
        }
    }

    /**
     * Does nothing unless the credit gateway is AMP and its terminal type is USB.
     */
    fun connectAMPUSBDevice() {
        if (creditPaymentGateway?.name == MPPaymentGateway.AMP.rawValue) {
            if (creditPaymentGateway?.ccTerminalType == MPCCGatewayTerminalType.USB.rawValue) {
                MPAMPSerialHelper.reConnectAmpSerial()
            }
        }
    }

    /**
     * Uses external PAX communication only for DIRECT_PAX with a non-empty IP; any other gateway,
     * including null, gets the default PAX setup.
     */
    fun setCommTypeForPax(gtw: CBPaymentGateway?) {
        if (gtw?.name == MPPaymentGateway.DIRECT_PAX.rawValue && gtw.ccTerminalIP.isNullOrEmpty().not()) {
            MPGlobalCache.setupCommForExternalPax(gtw)
        } else {
            MPGlobalCache.setupCommForPax()
        }
    }

    /**
     * Returns the cached list itself, so changes made by callers alter the cache.
     */
    fun getPaymentGatewaysForCurrentTerminal(): ArrayList<CBPaymentGateway>? {
        return paymentGatewayCurrentList
    }

    fun getAllPaymentGateways(): ArrayList<CBPaymentGateway>? {
        return paymentGatewayListAll
    }

    fun getAllCurrentPaymentGateways() : ArrayList<CBPaymentGateway>? {
        return paymentGatewayCurrentList
    }

    /**
     * A null or empty id returns null without searching.
     */
    fun getGatewayByID(id: String?): CBPaymentGateway? {
        if (id.isNullOrEmpty()){
            return null
        }
         return paymentGatewayListAll?.find { it.gatewayID == id }
    }

    /**
     * Returns at most two types. The first comes from the current terminal's gift card gateway and
     * is mapped by enum constant name; a failed valueOf is swallowed. The second comes from a
     * separate location query, preferring appType "pos" over the first record. Both entries may be
     * the same type.
     */
    fun getAllGiftCardGatewayType(): ArrayList<MPPaymentGatewayType> {
        val arrayList = ArrayList<MPPaymentGatewayType>()

        val currentGateway = getCurrentGatewayByType(MPPaymentGatewayType.GIFTCARD)
        if (currentGateway != null) {
            try {
                val type = MPPaymentGatewayType.valueOf(currentGateway.gatewayType.toUpper())
                arrayList.add(type)
            } catch (e: Exception) {

            }
        }

        val giftCardGtList = CouchbaseDBHelper9.getAllMetisGiftPaymentGatewayForLocation(MPLocationManager.getLocationID())
            var gtw = giftCardGtList?.find { it.appType == "pos" }
            if (gtw == null) {
                gtw = giftCardGtList?.firstOrNull()
            }

            if (gtw != null) {
                try {
                    var type : MPPaymentGatewayType? = null
                    // Matched by rawValue here, unlike the name-based valueOf used above.
                    for (gatewayType in MPPaymentGatewayType.values()) {
                        if (gatewayType.rawValue == gtw.gatewayType) {
                            type = gatewayType
                            break
                        }
                    }
                    if (type != null) {
                        arrayList.add(type)
                    }

                } catch (e: Exception) {

                }
            }

        return arrayList
    }

    /**
     * Holds at most one element, taken from the location-wide CONNECTPAY lookup.
     */
    fun getAllConnectPayGatewayType(): ArrayList<MPPaymentGatewayType> {
        val arrayList = ArrayList<MPPaymentGatewayType>()

        val currentGateway = getCurrentConnectPayGatewayByType()

        if (currentGateway != null) {
            try {
                val type = MPPaymentGatewayType.valueOf(currentGateway.gatewayType.toUpper())
                arrayList.add(type)
            } catch (e: Exception) {

            }
            return arrayList
        }

        return arrayList
    }

    /**
     * Returns def only when there is no current credit gateway or it has no name. The uppercased
     * name must equal an MPPaymentGateway constant name, since valueOf is not guarded here.
     */
    fun isCurrentCreditGatewayPayrocOrWorldPay(def: MPPaymentGateway): MPPaymentGateway {
        return getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.name?.let {
            MPPaymentGateway.valueOf(it.toUpper())
        } ?: def
    }

    fun getCurrentGatewayByType(gType: MPPaymentGatewayType): CBPaymentGateway? =
        paymentGatewayCurrentList?.find { it.gatewayType == gType.rawValue }

    /**
     * first throws when no rawValue equals the gateway's name, or equals "" when no gateway of
     * that type exists; the catch turns either case into NONE.
     */
    fun getCurrentGatewayTypeByType(gType: MPPaymentGatewayType): MPPaymentGateway {
        return try {
            MPPaymentGateway.values().first { it.rawValue == paymentGatewayCurrentList?.find { t -> t.gatewayType == gType.rawValue }?.name
                ?: "" }
        } catch (e: Exception) {
            MPPaymentGateway.NONE
        }
    }

    /**
     * Requires all three together: name "ibx", appType "web" and status 1.
     */
    fun isIBXPaymentGatewayExists(): Boolean {
        return paymentGatewayCurrentList?.any { it.name == "ibx" && it.appType == "web" && it.status == 1 }
            ?: false
    }

    fun iBXPaymentGateway(): CBPaymentGateway? {
        return paymentGatewayCurrentList?.firstOrNull { it.name == "ibx" && it.appType == "web" && it.status == 1 }
    }

    /**
     * Precedence is location detail first, then the passed gateway, then a location-wide lookup by
     * gatewayID. With reward pay enabled, the same chain reads rewardObject instead, which matches
     * getRewardObjectForLocation.
     */
    fun getSurchargeObjectForLocation(currentGateway: CBPaymentGateway?, gatewayID: String?): CBCreditSurcharge? {
        var surCharge: CBCreditSurcharge? = null
        if (!MPCommonFunctions.isRewardPayEnabled() ) {

            if (MPLocationManager.getLocationDetail()?.surCharge != null)
                surCharge = MPLocationManager.getLocationDetail()?.surCharge
            else if (currentGateway?.surCharge != null)
                surCharge = currentGateway.surCharge
            else if (!gatewayID.isNullOrEmpty()) {
                val gtw = getCurrentGatewayByID(gatewayID)
                surCharge = gtw?.surCharge
            }
        }else{

            if (MPLocationManager.getLocationDetail()?.rewardObject != null)
                surCharge = MPLocationManager.getLocationDetail()?.rewardObject
            else if (currentGateway?.rewardObject != null)
                surCharge = currentGateway.rewardObject
            else if (!gatewayID.isNullOrEmpty()) {
                val gtw = getCurrentGatewayByID(gatewayID)
                surCharge = gtw?.rewardObject
            }
        }


        return surCharge
    }

    /**
     * Filters the surcharge by amount: a value of 3.5 is returned, while 0.0 or a null value gives
     * null.
     */
    fun getSurchargeObjectByValue(): CBCreditSurcharge? {
        val currentGateway = getCurrentGatewayByType(MPPaymentGatewayType.CREDIT) ?: return null
        val surChargeObj = getSurchargeObject()
        if ((surChargeObj?.value ?: 0.0) > 0.0)
            return surChargeObj
        return null
    }

    /**
     * Passes null or "" as the ID, so the gatewayID fallback step in either helper is never
     * reached from here.
     */
    fun getSurchargeObject(): CBCreditSurcharge? {
        val g = getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)
        return if (g != null) {

            if (!MPCommonFunctions.isRewardPayEnabled())
                getSurchargeObjectForLocation(g, null) // get surcharge
            else
                getRewardObjectForLocation(g, "") // get Points
        } else
            null
    }

    /**
     * Same precedence as the reward branch of getSurchargeObjectForLocation, but it does not
     * depend on the reward-pay setting.
     */
    fun getRewardObjectForLocation(currentGateway : CBPaymentGateway?, gatewayID: String?): CBCreditSurcharge? {
        var surCharge: CBCreditSurcharge? = null


        if (MPLocationManager.getLocationDetail()?.rewardObject != null)
            surCharge = MPLocationManager.getLocationDetail()?.rewardObject
        else if (currentGateway?.rewardObject != null)
            surCharge = currentGateway.rewardObject
        else if (!gatewayID.isNullOrEmpty()) {
            val gtw = getCurrentGatewayByID(gatewayID)
            surCharge = gtw?.rewardObject
        }
        return surCharge
    }

    /**
     * Writes only the ccTerminalIP field. The refresh that follows reloads the caches and reruns
     * setCurrentCreditGateway, so PAX communication picks up the new IP.
     */
    fun updateCCTerminalIDInPaymentGateway(ip: String, gatewayID: String) {
        val map = HashMap<String, Any>()
        map["ccTerminalIP"] = ip
        CouchbaseDBHelper.updatePartialFieldInPaymentGateway(gatewayID, map)
        refreshAllPaymentGateway()
    }

    /**
     * Prefers the transaction's own gateway when its ID exists in the location list, mapping its
     * name by rawValue and giving NONE if nothing matches. Otherwise it falls back to the current
     * credit gateway's name, or NONE.
     */
    fun getHeartlandOrDirectPaxFromModelObject(model: MPTransactionObject?): MPPaymentGateway {
        val gatewayObj = model?.gtWayObject
        if (gatewayObj != null) {
            val gatewayModel = getCurrentGatewayByID(gatewayObj.gatewayID)
            if (gatewayModel != null) {
                val gtWayObjectFromPaymentObject = model.gtWayObject
                var credit1: MPPaymentGateway? = null
                for (credit in MPPaymentGateway.values()) {
                    if (credit.rawValue == gtWayObjectFromPaymentObject?.name) {
                        credit1 = credit
                        break
                    }
                }

                credit1 = if (credit1 == null) MPPaymentGateway.NONE else credit1
                return credit1
            }
        }
        return getCurrentGatewayByType(MPPaymentGatewayType.CREDIT)?.run {
            var credit: MPPaymentGateway? = null
            for (gatewayType in MPPaymentGateway.values()) {
                if (gatewayType.rawValue == name) {
                    credit = gatewayType
                    break
                }
            }
            credit = if (credit == null) MPPaymentGateway.NONE else credit
            credit
        } ?: MPPaymentGateway.NONE
    }

    /**
     * An empty or null current list yields null; otherwise it finds the first record of the given
     * type whose name is in aryName.
     */
    fun getCurrentGatewayByTypeAndGatewayName(gType: MPPaymentGatewayType, aryName: java.util.ArrayList<String>): CBPaymentGateway? =
        paymentGatewayCurrentList?.takeIf { !paymentGatewayCurrentList.isNullOrEmpty() }?.find { it.gatewayType == gType.rawValue && aryName.contains(it.name) }

    /**
     * The result depends only on the credit gateway's terminal type.
     */
    fun isTerminalTypeAPIO(gatewayID: String? = null): Boolean {
        return creditPaymentGateway?.ccTerminalType == MPCCGatewayTerminalType.APIO.rawValue
    }

    /**
     * Lists are cleared before being nulled, so callers still holding a returned list see it
     * empty. Lookups return null until the next refresh, and needsLogin is left unchanged.
     */
    fun clearCache() {
        paymentGatewayListAll?.clear()
        paymentGatewayCurrentList?.clear()

        paymentGatewayListAll = null
        paymentGatewayCurrentList = null
        creditPaymentGateway = null
    }
}
