/*
 * Three search targets, customers, items or orders, with no raw values attached.
 */
package com.torsabex.quanticpos.helpers

enum class OrderSearchType {

    CUSTOMER_SEARCH, ITEM_SEARCH, ORDER_SEARCH

}
