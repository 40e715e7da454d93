/*
 * Declares the MPTableFragmentView class, which has no members or behavior.
 */
package com.torsabex.quanticpos.views.table

class MPTableFragmentView {

}
