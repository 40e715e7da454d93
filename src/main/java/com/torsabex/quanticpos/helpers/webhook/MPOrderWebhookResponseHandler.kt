/*
 * Builds the payload for an order webhook from a CBOrder with its carts and checks, and can hash
 * the stored result. getOrderPayload fills an OrderResponse tree: IDs pass through fpe, money goes
 * through priceRounding, and every order, check, cart line and modifier gets a Display with a card
 * view and a cash view. Card values are raw values times (1 + card ratio), and the ratios come
 * from extraParams through MPPaymentManager. The built response is kept in orderResponse, so
 * hashed and getJSONString only reflect an order after getOrderPayload has run; before that they
 * work on "{}".
 */
package com.torsabex.quanticpos.helpers.webhook

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsabex.quanticpos.dialogs.MPOrderWebhook
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.managers.MPPaymentManager
import com.torsabex.quanticpos.model.cbmodels.CBCart
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCartModAssociation
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.CryptoUtils
import java.security.MessageDigest
import kotlin.math.abs

class MPOrderWebhookResponseHandler {


    /**
     * Set only by getOrderPayload, and read by getJSONString and hence by hashed. Each new payload
     * replaces the previous one.
     */
    private var orderResponse : OrderResponse? = null

    /**
     * Payload tree for one order. All fields are nullable, so a partly filled instance can be
     * built or parsed.
     */
    data class OrderResponse(
        var balanceAmount : Double? = null,
        var closeType : String? = null,
        var createdBy : String? = null,
        var createdAt : Double? = null,
        var confirmed : Int? = null,
        var customer : Customer? = null,
        var employeeName : String? = null,
        var gratuityAmount : Double? = null,
        var guestCount : Int? = null,
        var orderDelivered : Int? = null,
        var orderPickedUp : Int? = null,
        var orderStatus : Int? = null,
        var orderID : String? = null,
        var orderNumber : String? = null,
        var paidAmount : Double? = null,
        var referenceNumber : String? = null,
        var serviceArea : ServiceArea? = null,
        var splitCount : Int? = null,
        var subtotal : Double? = null,
        var tax : Double? = null,
        var tableNumber : String? = null,
        var tipEmployeeName : String? = null,
        var tipReceivingEmpID : String? = null,
        var total : Double? = null,
        var totalDiscount : Double? = null,
        var totalExtraCharge : Double? = null,
        var totalSurcharge : Double? = null,
        var totalTip : Double? = null,
        var checks : List<Check>? = null,
        var cart : List<CartItem>? = null,
        var terminalID : String? = null,
        var external_id : String? = null,
        var cardRatio : Double? = null,
        var display: Display? = null,
        var includesAdjustment: Int? = null,
    )
    {
        /**
         * Fills this instance in place and returns it. A key is applied only when it is present
         * and converts to the field's type, so missing or mistyped keys leave the current value
         * untouched. The "orderDelivered" key matches the one written by getHashMapFromObject, so
         * a round trip keeps it.
         */
        fun getObjectFromDictonary(dict : Map<String, Any?>) : OrderResponse
        {
            (dict["balance_amount"] as Any?).fromAnyToDouble()?.let { this.balanceAmount = it }
            (dict["close_type"] as? String)?.let { this.closeType = it }
            (dict["created_by"] as? String)?.let { this.createdBy = it }
            (dict["created_at"] as Any?).fromAnyToDouble()?.let { this.createdAt = it }
            (dict["confirmed"] as Any?).fromAnyToInt()?.let { this.confirmed = it }
            (dict["customer"] as? Map<String, Any?>)?.let { this.customer = Customer().getObjectFromDictonary(it) }
            (dict["employee_name"] as? String)?.let { this.employeeName = it }
            (dict["gratuity_amount"] as Any?).fromAnyToDouble()?.let { this.gratuityAmount = it }
            (dict["guest_count"] as Any?).fromAnyToInt()?.let { this.guestCount = it }
            (dict["orderDelivered"] as Any?).fromAnyToInt()?.let { this.orderDelivered = it }
            (dict["order_picked_up"] as Any?).fromAnyToInt()?.let { this.orderPickedUp = it }
            (dict["order_status"] as Any?).fromAnyToInt()?.let { this.orderStatus = it }
            (dict["order_id"] as? String)?.let { this.orderID = it }
            (dict["order_number"] as? String)?.let { this.orderNumber = it }
            (dict["paid_amount"] as Any?).fromAnyToDouble()?.let { this.paidAmount = it }
            (dict["reference_number"] as? String)?.let { this.referenceNumber = it }
            (dict["service_area"] as? Map<String, Any?>)?.let { this.serviceArea = ServiceArea().getObjectFromDictonary(it) }
            (dict["split_count"] as Any?).fromAnyToInt()?.let { this.splitCount = it }
            (dict["subtotal"] as Any?).fromAnyToDouble()?.let { this.subtotal = it }
            (dict["tax"] as Any?).fromAnyToDouble()?.let { this.tax = it }
            (dict["table_number"] as? String)?.let { this.tableNumber = it }
            (dict["tip_employee_name"] as? String)?.let { this.tipEmployeeName = it }
            (dict["tip_receiving_emp_id"] as? String)?.let { this.tipReceivingEmpID = it }
            (dict["total"] as Any?).fromAnyToDouble()?.let { this.total = it }
            (dict["total_discount"] as Any?).fromAnyToDouble()?.let { this.totalDiscount = it }
            (dict["total_extra_charge"] as Any?).fromAnyToDouble()?.let { this.totalExtraCharge = it }
            (dict["total_surcharge"] as Any?).fromAnyToDouble()?.let { this.totalSurcharge = it }
            (dict["total_tip"] as Any?).fromAnyToDouble()?.let { this.totalTip = it }
            (dict["checks"] as? List<Map<String, Any?>>)?.let {

                // Each list entry is parsed into a fresh object, and a list that is not a list of
                // maps leaves the field unchanged.
                val tempList = mutableListOf<Check>()

                for (i in it)
                {
                    tempList.add(Check().getObjectFromDictonary(i))
                }

                this.checks = tempList
            }
            (dict["cart"] as? List<Map<String, Any?>>)?.let {

                val tempList = mutableListOf<CartItem>()

                for (i in it)
                {
                    tempList.add(CartItem().getObjectFromDictonary(i))
                }

                this.cart = tempList
            }
            (dict["terminal_id"] as? String)?.let { this.terminalID = it }
            (dict["external_id"] as? String)?.let { this.external_id = it }
            (dict["card_ratio"] as Any?).fromAnyToDouble()?.let { this.cardRatio = it }
            (dict["display"] as? Map<String, Any?>)?.let { this.display = Display().getObjectFromDictonary(it) }
            (dict["includes_adjustment"] as Any?).fromAnyToInt()?.let { this.includesAdjustment = it }

            return this

        }
        /**
         * Reads only from model, not from this instance. Nested objects become nested maps, and
         * checks and cart are written only when they are non-null.
         */
        fun getHashMapFromObject(model : OrderResponse) : HashMap<String, Any?>
        {
            val hm = hashMapOf<String, Any?>()
            hm["balance_amount"] = model.balanceAmount
            hm["close_type"] = model.closeType
            hm["created_by"] = model.createdBy
            hm["created_at"] = model.createdAt
            hm["confirmed"] = model.confirmed
            // customer and serviceArea must be non-null here, or the !! throws. getOrderPayload
            // always sets both.
            hm["customer"] = Customer().getHashMapFromObject(model.customer!!)
            hm["employee_name"] = model.employeeName
            hm["gratuity_amount"] = model.gratuityAmount
            hm["guest_count"] = model.guestCount
            hm["orderDelivered"] = model.orderDelivered
            hm["order_picked_up"] = model.orderPickedUp
            hm["order_status"] = model.orderStatus
            hm["order_id"] = model.orderID
            hm["order_number"] = model.orderNumber
            hm["paid_amount"] = model.paidAmount
            hm["reference_number"] = model.referenceNumber
            hm["service_area"] = ServiceArea().getHashMapFromObject(model.serviceArea!!)
            hm["split_count"] = model.splitCount
            hm["subtotal"] = model.subtotal
            hm["tax"] = model.tax
            hm["table_number"] = model.tableNumber
            hm["tip_employee_name"] = model.tipEmployeeName
            hm["tip_receiving_emp_id"] = model.tipReceivingEmpID
            hm["total"] = model.total
            hm["total_discount"] = model.totalDiscount
            hm["total_extra_charge"] = model.totalExtraCharge
            hm["total_surcharge"] = model.totalSurcharge
            hm["total_tip"] = model.totalTip

            if (model.checks != null)
            {
                val list = mutableListOf<HashMap<String, Any?>>()

                for (i in model.checks!!)
                {
                    list.add(Check().getHashMapFromObject(i))
                }

                hm["checks"] = list
            }
            if (model.cart != null)
            {
                val list = mutableListOf<HashMap<String, Any?>>()

                for (i in model.cart!!)
                {
                    list.add(CartItem().getHashMapFromObject(i))
                }
                hm["cart"] = list
            }
            hm["terminal_id"] = model.terminalID
            hm["external_id"] = model.external_id

            hm["card_ratio"] = model.cardRatio

            // A null display is written as the map of an empty Display, so the key is always
            // present.
            hm["display"] = Display().getHashMapFromObject(model.display ?: Display())
            hm["includes_adjustment"] = model.includesAdjustment

            return hm

        }
    }

    // FPE function to encrypt UUID
    private fun fpe(uuidString: String?): String
    {
        // Every encrypted ID field ends up as a String: null input and a null result from
        // CryptoUtils both give "".
        if (null == uuidString) return ""

        return CryptoUtils.getEncryptedUUIDStringFrom(uuidString) ?: ""
    }

    private fun priceRounding(amt : Double?) : Double?
    {
        // Null passes through unchanged. Only present amounts are rounded to two decimals.
        return amt?.roundTo2Decimal()
    }

    private fun createCheckList(checks : List<CBCheck>, extraParams : MutableMap<String, Any?>) : MutableList<Check>
    {
        val retVal = mutableListOf<Check>()

        for (check in checks)
        {
            // The ratio is looked up per check ID, so checks of one order can carry different card
            // ratios.
            val cardRatio = MPPaymentManager.getCardRatioForCheckIDFromExtraParams(extraParams, check.checkID)

            // The last argument is 1 when the check has a non-zero roundedVal and 0 otherwise.
            val item = Check(
                priceRounding(check.adjustedAmount),
                priceRounding(check.balanceAmount),
                fpe(check.checkID),
                check.checkName,
                check.closeType,
                fpe(check.createdBy),
                check.dateCreated,
                check.isClosed,
                check.gratuityAmount,
                priceRounding(check.paidAmount),
                priceRounding(check.subTotal),
                priceRounding(check.tax),
                priceRounding(check.total),
                priceRounding(check.totalDiscount),
                priceRounding(check.totalExtraCharge),
                cardRatio,
                getCheckDisplayProperties(check, cardRatio, extraParams),
                if(isNilOrZero(check.roundedVal)) 0 else 1
            )
            retVal.add(item)
        }

        return retVal
    }

    private fun createCartList(carts : List<CBCart>, cardRattio : Double?, extraParams : MutableMap<String, Any?>) : MutableList<CartItem>
    {
        val retVal = mutableListOf<CartItem>()

        for (cart in carts)
        {
            // Modifiers use the ratio of the cart's own check, but the cart Display uses
            // cardRattio, which the caller passes as the order-level ratio. Happy hour amounts
            // take the first element of the pair from getHappyHourDiscountedAmount, or null when
            // the event string is null or empty.
            val temp = CartItem(
                fpe(cart.cartID),
                fpe(cart.catID),
                fpe(cart.checkID),
                cart.closeType,
                fpe(cart.createdBy),
                cart.dateCreated,
                createDiscountList(cart.discountList),
                cart.discountAllowed,
                cart.isClosed,
                fpe(cart.itemID),
                priceRounding(cart.itemPrice),
                cart.itemType,
                createModifierList(cart, cart.modifierList, extraParams, cart.checkID, MPPaymentManager.getCardRatioForCheckIDFromExtraParams(extraParams,cart.checkID),null),
                cart.name,
                cart.itemNote,
                cart.quantity,
                priceRounding(cart.subTotal),
                priceRounding(cart.tax),
                priceRounding(cart.totalDiscount),
                null,
                getCartDisplayProperties(cart, cardRattio, extraParams),
                if (cart.eventDiscount.isNullOrEmpty()) null else MPCommonFunctions.getHappyHourDiscountedAmount(cart.eventDiscount!!).first,
                if (cart.modEventDiscount.isNullOrEmpty()) null else MPCommonFunctions.getHappyHourDiscountedAmount(cart.modEventDiscount!!).first
            )
            retVal.add(temp)
        }

        return retVal
    }

    fun getCartDisplayProperties(cart : CBCart, ratio : Double? , extraParams : Map<String, Any?>?) : Display
    {
        // A missing ratio counts as 1.0, so card values become double the cash values.
        val actCardRatio = ratio ?: 1.0
        var actCash = cart.subTotal ?: 0.0 // subTotal
        val actTax = cart.tax ?: 0.0 // tax
        // tax-inclusive prices carry the tax inside the subtotal
        if (cart.taxInclusive == 1)
        {
            // Example: subtotal 10.80 with tax 0.80 and taxInclusive 1 gives actCash 10.00.
            actCash -= actTax
        }
        val actDiscount =  cart.totalDiscount ?: 0.0 // totalDiscount

        // The result is discount × percent / 100 when that is positive, else 0. For example,
        // discount 5 at 3% gives 5.15 − 5 = 0.15, and a null percent or a non-positive discount
        // gives 0.
        val surchargeValue =  getSurchargeAmountForCartAmount(actDiscount, MPOrderWebhook.getSurchargePercent(extraParams)) - actDiscount
        // Every "WithRatio" value is x·ratio + x. For example, tax 0.80 at ratio 0.03 gives 0.824.
        val taxWithRatio = actTax.times(actCardRatio).plus(actTax)
        val subtotalWithRatio = actCardRatio.times(actCash).plus(actCash)
        // The card net is the scaled subtotal minus the discount and the surcharge on the
        // discount. It does not add tax, while the cash net below does.
        val netAmountCard = subtotalWithRatio.minus(actDiscount).minus(surchargeValue)
        val netAmountCash = actTax.plus(actCash).minus(actDiscount)
        val subtotalCard = subtotalWithRatio.minus(surchargeValue)


        // Only the card side uses the scaled figures. The discount appears unscaled on both sides.
        return Display(
            Card(subtotalCard, netAmountCard, cart.totalDiscount ?: 0.0, taxWithRatio),
            Cash(actCash, netAmountCash, cart.totalDiscount ?: 0.0, cart.tax ?: 0.0)
        )
    }

    fun getCheckDisplayProperties(check : CBCheck, ratio : Double? , extraParams : Map<String, Any?>?) : Display
    {
        val actCardRatio = ratio ?: 1.0
        val actDiscount =  check.totalDiscount ?: 0.0
        val actTipExtraCharge = check.totalExtraCharge ?: 0.0
        // subTotal, total and tax are used without null defaults, unlike the other check fields.
        val actCash = check.subTotal // subTotal
        // Despite its name, actTax holds the check total, and actTaxAstax holds the tax.
        var actTax = check.total // total
        val actBalance = check.balanceAmount ?: 0.0
        val actTaxAstax = check.tax //tax
        val actTotalTip = check.totalTip ?: 0.0
        val actPaid = check.paidAmount ?: 0.0
        val actSurcharge = check.totalSurcharge ?: 0.0
        val rounding = check.roundedVal ?: 0.0

        // The extra tip surcharge is added only when the value is a Double. An Int or other Number
        // under "checkTipSurcharge" is ignored here, unlike the order-level key read as Number.
        val value = extraParams?.get("checkTipSurcharge") as? Double
        val displayTipSurcharge = value?.let{x -> actTotalTip + x} ?: actTotalTip

        // Same discount-based surcharge as in getCartDisplayProperties, subtracted from the scaled
        // discount and subtotal below.
        var surchargeValue =  getSurchargeAmountForCartAmount(check.totalDiscount ?: 0.0, MPOrderWebhook.getSurchargePercent(extraParams)) - (check.totalDiscount ?: 0.0)
        val discountWithRatio = actCardRatio.times(actDiscount).plus(actDiscount)
        val discountPlusTaxWithRatio = discountWithRatio.minus(surchargeValue)
        val tipExtraChargeWithRatio = actCardRatio.times(actTipExtraCharge).plus(actTipExtraCharge)
        val balanceWithRatio = (actCardRatio.times(actBalance)).plus(actBalance)
        // The cash balance adds rounding without scaling. The card balance adds the same rounding
        // after scaling.
        val balanceRounding = actBalance.plus(rounding)
        val totalWithRatio = actTax.times(actCardRatio).plus(actTax)
        val subtotalWithRatio = actCash.times(actCardRatio).plus(actCash).minus(surchargeValue)
        val cardTaxWithRatio = actTaxAstax.times(actCardRatio).plus(actTaxAstax) // cardTaxWithRatio
        // Both views report the same paid figure, which is paid + tip + surcharge, unscaled.
        val paidAndTipAndSurcharge = actPaid.plus(actTotalTip).plus(actSurcharge)
        return Display(
            Card(
                subtotalWithRatio,
                null,
                discountPlusTaxWithRatio,
                cardTaxWithRatio,
                totalWithRatio,
                balanceWithRatio.plus(rounding),
                tipExtraChargeWithRatio,
                displayTipSurcharge, // display tip + tip Surcharge
                paidAndTipAndSurcharge // add Surcharge amount
            ),
            Cash(
                actCash,
                null,
                actDiscount,
                actTaxAstax,
                actTax,
                balanceRounding, // add rounding in balance amount
                actTipExtraCharge,
                actTotalTip, // display tip
                paidAndTipAndSurcharge // add Surcharge amount
            )
        )
    }

    fun getOrderDisplayProperties(order : CBOrder, ratio : Double? , extraParams : Map<String, Any?>?) : Display
    {
        // Order-level counterpart of getCheckDisplayProperties. It uses the same formulas, but
        // every raw field defaults to 0.0 and no extra charge is shown.
        val actCardRatio = ratio ?: 1.0
        val rawDiscount =  order.totalDiscount ?: 0.0
        val rawSubtotal = order.total ?: 0.0
        val actCash = order.subTotal ?: 0.0
        var actTax = order.tax ?: 0.0
        val actBalance = order.balanceAmount ?: 0.0
        val rawTipAmount = order.totalTip ?: 0.0
        val actPaid = order.paidAmount ?: 0.0
        val actSurcharge = order.totalSurcharge ?: 0.0
        val rounding = order.roundedVal ?: 0.0

        // Any Number is accepted here. An Int 1 under "totalTipSurcharge" adds 1.0 to the tip
        // shown on the card side.
        val value = extraParams?.get("totalTipSurcharge") as? Number
        val displayTipSurcharge = value?.let{x -> rawTipAmount + x.toDouble()} ?: rawTipAmount

        var surchargeValue =  getSurchargeAmountForCartAmount(order.totalDiscount ?: 0.0, MPOrderWebhook.getSurchargePercent(extraParams)) - (order.totalDiscount ?: 0.0)
        val discountWithRatio = actCardRatio.times(rawDiscount).plus(rawDiscount)
        val discountPlusTaxWithRatio = discountWithRatio.minus(surchargeValue)
        // Despite the name, rawSubtotal holds order.total. For example, total 20 at ratio 0.03
        // gives 20.6.
        val actTotal = actCardRatio.times(rawSubtotal).plus(rawSubtotal)
        // For example, subtotal 18 at ratio 0.03 with a surcharge value of 0.15 gives 18.54 − 0.15
        // = 18.39.
        val actSubTotal = actCash.times(actCardRatio).plus(actCash).minus(surchargeValue)
        val taxRatio = actCardRatio.times(actTax).plus(actTax)
        // The card balance is scaled and then gets rounding added. The cash balance just gets
        // rounding added.
        val vBalanceRatio = actCardRatio.times(actBalance).plus(actBalance)
        val finalBalanceRounding = actBalance.plus(rounding)
        val paidAndTipAndSurcharge = actPaid.plus(rawTipAmount).plus(actSurcharge)
        return Display(
            Card(
                actSubTotal,
                null,
                discountPlusTaxWithRatio,
                taxRatio,
                actTotal,
                vBalanceRatio.plus(rounding), // add rounding in balance amount
                null,
                displayTipSurcharge, // display tip + tip Surcharge
                paidAndTipAndSurcharge // add Surcharge amount
            ),
            Cash(
                actCash,
                null,
                rawDiscount,
                actTax,
                rawSubtotal,
                finalBalanceRounding, // add rounding in balance amount
                null,
                rawTipAmount, // display tip
                paidAndTipAndSurcharge // add Surcharge amount
            )
        )
    }

    private fun createModifierList(cart : CBCart, mods : List<CBCartModAssociation>?,
                                   extraParams : Map<String, Any?>,
                                   checkID : String?,
                                   cardRatio : Double?,
                                   modEventDiscount : Double?
    ) : List<ModifierItem>
    {
        val retVal = mutableListOf<ModifierItem>()
        
        // A missing cart quantity counts as 1, so modifier quantities equal their own count.
        val qty = cart.quantity ?: 1.0
        val cartModAmount = cart.modifierPrice ?: 0.0
        // Example: modifierPrice 8 and modEventDiscount −2 give discPart 2 and a ratio of 2 / 10 =
        // 0.2. Without a positive discount and amount, the ratio is 1 and prices stay whole.
        val discPart = abs(modEventDiscount ?: 0.0)
        // share of the happy hour discount in the modifier amount
        val ratio = if (discPart > 0.0 && cartModAmount > 0.0) (discPart / (cartModAmount + discPart)) else 1.0

        // A null mods list returns an empty list. A non-null empty list also yields an empty list.
        mods?.let {
            for (mod in mods)
            {
                // parent is "id:name:quantity:price"
                val modVals = mod.parent.split(":")
                
                // A malformed parent still adds an all-null entry, so output positions follow the
                // input modifiers.
                if (modVals.size != 4)
                {
                    retVal.add(ModifierItem(null, null, null, null, null, null))
                }
                else
                {
                    // The modifier's own count is multiplied by the cart quantity. For
                    // "a:Cheese:2:1.5" with cart quantity 3, modQty is 6.
                    val modQty = (modVals[2].toDoubleOrNull() ?: 1.0) * qty
                    // Continuing the example: 1.5 × 6 × 1 = 9. With ratio 0.2 it is 1.8.
                    var finalModPrice = (modVals[3].toDoubleOrNull() ?: 0.0) * modQty * ratio
                    // A negative event discount flips the sign, so 1.8 becomes −1.8.
                    if ((modEventDiscount ?: 0.0) < 0.0) finalModPrice = -finalModPrice
                    retVal.add(
                        ModifierItem(
                            fpe(modVals[0]),
                            modVals[1],
                            modQty,
                            priceRounding(modVals[3].toDoubleOrNull() ?: 0.0),
                            getModifierDisplayProperties(mod, cart, cardRatio, if (discPart > 0.0 && cartModAmount > 0.0) finalModPrice else null),    // happyhour amount
                            finalModPrice
                        )
                    )
                }
            }
        } ?: kotlin.run { return listOf() }
        // createCartList passes null for modEventDiscount, so there the ratio is 1 and no happy
        // hour amount reaches the Display.
        return retVal
    }

    fun getModifierDisplayProperties(modObject : CBCartModAssociation, cart : CBCart, ratio : Double?, hhDiscount : Double?) : Display?
    {
        // Returns no Display for an empty parent, for a child modifier unless
        // includeParentModifierPrice is set, for item type −8, and for a parent that is not four
        // colon-separated parts.
        if (modObject.parent.length <= 0) return null
        if (!modObject.child.isNullOrEmpty() && !MPCommonFunctions.includeParentModifierPrice) return null
        if (cart.itemType == -8) return null
        val vals = modObject.parent.split(":")
        if (vals.count() != 4) return null
        val qty = cart.quantity ?: 1.0
        // This is the modifier price × the modifier count × the cart quantity. For example, 1.5 ×
        // 2 × 3 = 9.
        val subTotal = ((vals[3].toDoubleOrNull() ?: 0.0).times(vals[2].toDoubleOrNull() ?: 1.0)) * qty
        // At ratio 0.03, 9 becomes 9.27. A null ratio counts as 1.0, giving 18.
        val modWithRatio = (ratio ?: 1.0).times(subTotal).plus(subTotal)
        // A happy hour amount, if any, is added to both sides before rounding. Only net amounts
        // are set.
        return Display(
            Card(null, priceRounding(modWithRatio + (hhDiscount ?: 0.0)) ),
            Cash(null, priceRounding(subTotal + (hhDiscount ?: 0.0)))
        )
    }

    /**
     * Copies each discount and rounds its three money fields. A null list gives an empty list.
     */
    private fun createDiscountList(discounts : List<CBCartDiscountAssociation>?) : List<DiscountItem>
    {
        val retVal = mutableListOf<DiscountItem>()

        discounts?.let {
            for (discount in discounts)
            {
                retVal.add(
                    DiscountItem(
                        discount.dateApplied,
                        discount.discountCode,
                        discount.discountID,
                        discount.discountPercent,
                        priceRounding(discount.discountPrice),
                        discount.discountType,
                        priceRounding(discount.discountValue),
                        discount.level,
                        discount.name,
                        priceRounding(discount.taxValue)
                    )
                )
            }
        } ?: kotlin.run { return listOf() }
        return retVal
    }

    fun getOrderPayload(order : CBOrder, cart : List<CBCart>, check : List<CBCheck>, extraParams : MutableMap<String, Any?>) : Map<String,Any?>
    {
        // A null check ID gives the order-level ratio, which is used for the order Display and the
        // cart Displays.
        val cardRatio = MPPaymentManager.getCardRatioForCheckIDFromExtraParams(extraParams,null)

        // Arguments follow the OrderResponse field order. A missing total tip becomes 0.0, and
        // includesAdjustment is 1 only when roundedVal is non-zero.
        val temp = OrderResponse(
            priceRounding(order.balanceAmount),
            order.closeType,
            fpe(order.createdBy),
            order.dateCreated,
            order.isConfirmed,
            Customer(
                fpe(order.customerID),
                order.customerName,
                order.custPhoneNum,
                order.custEmail,
                fpe(order.custAddressID),
                Address(order.custAddress, order.custState, order.custZip)
            ),
            order.empName,
            priceRounding(order.gratuityAmount),
            order.guest,
            order.isDelivered,
            order.isPickedUp,
            order.isClosed,
            fpe(order.orderID),
            order.orderNumber,
            priceRounding(order.paidAmount),
            order.refNumber,
            ServiceArea(
                fpe(order.serviceAreaID),
                order.serviceAreaName
            ),
            order.splitCount,
            priceRounding(order.subTotal),
            priceRounding(order.tax),
            order.tableNum,
            order.tipEmpName,
            fpe(order.tipReceivingEmp),
            priceRounding(order.total),
            priceRounding(order.totalDiscount),
            priceRounding(order.extraCharge),
            priceRounding(order.totalSurcharge),
            priceRounding(order.totalTip) ?: 0.0,
            createCheckList(check, extraParams),
            createCartList(cart, cardRatio, extraParams),
            order.terminalID,
            order.externalID,
            cardRatio,
            getOrderDisplayProperties(order, cardRatio, extraParams),
            if(isNilOrZero(order.roundedVal)) 0 else 1
        )

        // Stored so that later hashed calls describe this payload.
        this.orderResponse = temp

        // The map form is returned. It holds nested HashMaps and lists instead of model objects.
        return temp.getHashMapFromObject(temp)
    }

    private fun getJSONString() : String
    {
        // With no stored response, the JSON is the literal "{}".
        var retVal = "{}"

        val gson = Gson()

        this.orderResponse?.let {
            retVal = gson.toJson(this.orderResponse)
        }

        return retVal
    }

    /**
     * Works on the given response, not on orderResponse. Gson writes it to JSON and reads it back
     * as a generic map, so null fields drop out and numbers come back as Gson's default number
     * type. Any failure is printed and gives null.
     */
    fun getDictionary(orderResponse: OrderResponse?): Map<String, Any?>? {
        if (orderResponse == null) return null
        var retVal: Map<String, Any?>? = null
        try {
            val gson = Gson()

            retVal = gson.fromJson<Map<String, Any?>>(
                gson.toJson(orderResponse),
                object : TypeToken<Map<String, Any?>>() {}.type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retVal
    }

    /**
     * The JSON characters are sorted before hashing, so the digest depends only on which
     * characters occur and how often, not on their order. For example, "ab" and "ba" hash the
     * same.
     */
    fun hashed() : String = getJSONString().toCharArray().sorted().joinToString("").md5()

    /**
     * A member extension, so it can only be called inside this class. It returns 32 lowercase hex
     * characters, two per digest byte.
     */
    fun String.md5(): String {
        // Get an instance of the MD5 digest
        val md = MessageDigest.getInstance("MD5")

        // Apply the MD5 hashing algorithm to the byte representation of the input string
        val digest = md.digest(this.toByteArray())

        // Convert the byte array to a hexadecimal string
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Given the original cart amount and surcharge percentage, returns the final cart amount
     * with surcharge information.
     */
    private fun getSurchargeAmountForCartAmount(cartAmount: Double, surchargePercent: Double?): Double {
        // A null percent returns the amount unchanged.
        surchargePercent?.let {
            val surchargeAmount = it * cartAmount / 100
            // A zero or negative surcharge (zero percent or a non-positive amount) is not added.
            // For example, 5 at −3% returns 5.
            if (surchargeAmount > 0)
                 return surchargeAmount + cartAmount
        }
        return cartAmount
    }
}
