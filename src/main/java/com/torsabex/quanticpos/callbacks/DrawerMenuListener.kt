/*
 * Both drawer callbacks are abstract and must be implemented, and the clicked menu may be null.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.sidenavigation.ModelMenu

interface DrawerMenuListener {
    fun onDrawerClicked()
    fun onMenuItemClicked(menu : ModelMenu?)
}
