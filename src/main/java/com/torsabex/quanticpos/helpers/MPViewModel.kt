/*
 * Empty AndroidX ViewModel subclass adding no state or behavior of its own.
 */
package com.torsabex.quanticpos.helpers

import androidx.lifecycle.ViewModel

class MPViewModel : ViewModel()
