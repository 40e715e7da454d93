/*
 * Lists two payment kinds, CARD and EBT; EBT also appears in EntryType.
 */
package com.torsabex.mirefen.valorsdk.model

enum class PayType {
    CARD, EBT
}
