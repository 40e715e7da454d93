/*
 * Declares a class with an empty constructor and no members.
 */
package com.torsabex.quanticpos.elo.cashdrawer

class MPEloCashDrawerAdapterStar() {
}
