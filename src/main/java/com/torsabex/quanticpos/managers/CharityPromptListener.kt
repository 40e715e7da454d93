package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners

// Relies on the default behaviour of every callback
internal class CharityPromptListener : CommonListeners
