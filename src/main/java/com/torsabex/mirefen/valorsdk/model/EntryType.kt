/*
 * Lists card entry kinds; PaymentRequestObject uses NONE as its default entryType.
 */
package com.torsabex.mirefen.valorsdk.model

enum class EntryType {
    NONE, CREDIT, DEBIT, EBT
}
