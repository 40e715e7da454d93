/*
 * Declares an empty class in the settings package with no members.
 */
package com.torsabex.quanticpos.views.settings

class MPSettingsGroupView {
}
