/*
 * Holds the string keys used to read and write order-webhook maps, so that parsers and serializers
 * agree on field names. Each key is a const val, so its value is inlined into calling code at
 * compile time, and changing it needs a rebuild of every user.
 */
package com.torsabex.quanticpos.helpers.webhook

object OrderWebhookConstants{
    const val ADDRESS = "address"
    const val ADDRESS_ID = "address_id"
    const val ADJUSTED_AMOUNT = "adjusted_amount"
    const val BALANCE_AMOUNT = "balance_amount"
    const val CARD = "card"
    const val CARD_RATIO = "card_ratio"
    const val CART_ID = "cart_id"
    const val CART_STATUS = "cart_status"
    const val CASH = "cash"
    const val CATEGORY_ID = "category_id"
    const val CHECK_ID = "check_id"
    const val CHECK_NAME = "check_name"
    const val CHECK_STATUS = "check_status"
    const val CLOSE_TYPE = "close_type"
    const val CONFIRMED = "confirmed"
    const val CREATED_AT = "created_at"
    const val CREATED_BY = "created_by"
    const val CUSTOMER = "customer"
    const val DATE_APPLIED = "date_applied"
    const val DISCOUNT_CODE = "discount_code"
    const val DISCOUNT_ID = "discount_id"
    const val DISCOUNT_PERCENT = "discount_percent"
    const val DISCOUNT_TYPE = "discount_type"
    const val DISCOUNT_VALUE = "discount_value"
    const val EMAIL = "email"
    const val EMPLOYEE_NAME = "employee_name"
    const val EXTERNAL_ID = "external_id"
    const val GRATUITY_AMOUNT = "gratuity_amount"
    const val GUEST_COUNT = "guest_count"
    const val INCLUDES_ADJUSTMENT = "includes_adjustment"
    const val ITEM_ID = "item_id"
    const val ITEM_PRICE = "item_price"
    const val ITEM_TYPE = "item_type"
    const val NOTE = "note"
    /**
     * Map lookups are case-sensitive, so this key matches only this exact camelCase spelling.
     */
    const val ORDER_DELIVERED = "orderDelivered"
    const val ORDER_ID = "order_id"
    const val ORDER_NUMBER = "order_number"
    const val ORDER_PICKED_UP = "order_picked_up"
    const val ORDER_STATUS = "order_status"
    const val PAID_AMOUNT = "paid_amount"
    const val PHONE_NUMBER = "phone_number"
    const val POSITION = "position"
    const val REFERENCE_NUMBER = "reference_number"
    const val SALES_EMPLOYEE_ID = "sales_employee_id"
    const val SALES_EMPLOYEE_NAME = "sales_employee_name"
    const val SERVICE_AREA = "service_area"
    const val SPLIT_COUNT = "split_count"
    const val STATE = "state"
    const val SUB_TOTAL = "subtotal"
    const val SUPER_CATEGORY_ID = "super_category_id"
    const val TABLE_NUMBER = "table_number"
    const val TAX = "tax"
    const val TAX_CLASS_ID = "tax_class_id"
    const val TAX_CLASS_NAME = "tax_class_name"
    const val TAX_EXEMPT = "tax_exempt"
    const val TAX_PERCENT = "tax_percent"
    const val TAX_VALUE = "tax_value"
    const val TERMINAL_ID = "terminal_id"
    const val TIP_EMPLOYEE_NAME = "tip_employee_name"
    const val TOTAL = "total"
    const val TOTAL_DISCOUNT = "total_discount"
    const val TOTAL_EXTRA_CHARGE = "total_extra_charge"
    const val TOTAL_SURCHARGE = "total_surcharge"
    const val TOTAL_TIP = "total_tip"
    const val ZIP = "zip"
    /**
     * ID and NAME are read and written by both ModifierItem and ServiceArea. ModifierItem also
     * uses QUANTITY, PRICE, DISPLAY and HH_MODDISCOUNT. Changing any of these values changes the
     * keys those classes both parse and emit.
     */
    const val ID = "id"
    const val NAME = "name"
    const val QUANTITY = "quantity"
    const val PRICE = "price"
    const val DISPLAY = "display"
    /**
     * HHDISCOUNT and HH_MODDISCOUNT are distinct keys, and ModifierItem stores its hhModDiscount
     * under HH_MODDISCOUNT.
     */
    const val HHDISCOUNT = "hh_discount"
    const val HH_MODDISCOUNT = "hh_mod_discount"
    const val MODIFIERS = "modifiers"
    const val CHECKS="checks"
     const val CART="cart"
    const val DISCOUNTS="discounts"
    const val LEVEL = "level"
    const val DISCOUNT_PRICE = "discount_price"
    /**
     * SUBTOTAL and SUB_TOTAL hold the same string. A map written with one is read by the other,
     * and putting both into one map keeps only the last value.
     */
    const val SUBTOTAL = "subtotal"
    const val TIP_RECEIVING_EMP_ID = "tip_receiving_emp_id"
        const val DISCOUNT_ALLOWED = "discount_allowed"
}
