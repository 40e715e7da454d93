/*
 * Holds a receipt's id and content; data-class equality compares both fields.
 */
package com.mirefen.pos.printer.data

data class Receipt(val id: String, val content: String)
