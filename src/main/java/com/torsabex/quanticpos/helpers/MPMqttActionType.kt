/*
 * Enumerates the MQTT action types, each constant paired with its exact action string in rawValue;
 * callers identify an action by comparing text against rawValue.
 */
package com.torsabex.quanticpos.helpers

// ENUM for MQTT Actions
public enum class MPMqttActionType(public val rawValue: String) {
    NONE(rawValue = "none"),
    GET_DEVICE_STATUS(rawValue = "getdeviceStatus"),
    REFRESH_SUBSCRIBE(rawValue = "refreshsubscribe"),
    GET_DOCUMENT_EXISTANCE(rawValue = "getdocumentexistance"),
    UPLOAD_LOG(rawValue = "uploadlog"),
    ENABLE_ACTION(rawValue = "enableaction"),
    GET_LOG_FILE_NAME(rawValue = "getlogfilename"),
    SEND_ONLINE_ORDER(rawValue = "sendordertokitchen"),
    NOTIFY_ONLINE_ORDER(rawValue = "notifyonlineorder"),
    UNSUBSCRIBE_TOPIC(rawValue = "unsubscribetopic"),
    VALIDATE_SUBSCRIBED_TOPIC(rawValue = "istopicsubscribed"),
    GET_MQTT_CLIENT_ID(rawValue = "getmqttclientid"),
    UPDATE_DEVICE_STATUS(rawValue = "updatedevicestatus"),
    UPDATE_TIMEMANAGEMENT_ENTRY(rawValue = "updatetimemanagement"),
    UPDATE_CALLERID_STATUS(rawValue = "updatecalleridstatus"),
    UPLOAD_DEVICE_LOG(rawValue = "uploaddevicelog"),
    NEW_ORDER_PLACED(rawValue = "neworderplaced"),
    ORDER_LOCK(rawValue = "orderlock"),
    RELEASE_ORDER_LOCK(rawValue = "releaseorderlock"),
    /**
     * From here on, the rawValue strings are camelCase rather than all lowercase, so each must be
     * matched exactly as written.
     */
    CREATE_LOCK(rawValue = "createLock"),
    CREATE_PAYMENT_LOCK(rawValue = "createPaymentLock"),
    CREATE_ORDER_LOCK(rawValue = "createOrderLock"),
    RELEASE_PAYMENT_LOCK(rawValue = "releasePaymentLock"),
    /**
     * Its rawValue differs from RELEASE_ORDER_LOCK's only by letter case, so a case-insensitive
     * lookup would match both entries; matching must stay case-sensitive.
     */
    RELEASE_OORDER_LOCK(rawValue = "releaseOrderLock"),

}
