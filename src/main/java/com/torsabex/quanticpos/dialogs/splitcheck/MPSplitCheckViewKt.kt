package com.torsabex.quanticpos.dialogs.splitcheck
