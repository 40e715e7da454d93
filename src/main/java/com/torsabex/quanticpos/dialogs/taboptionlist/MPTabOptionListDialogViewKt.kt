/*
 * Declares an empty class that has no members or behaviour.
 */
package com.torsabex.quanticpos.dialogs.taboptionlist

class MPTabOptionListDialogViewKt {
}
