package com.torsabex.quanticpos.helpers.paymenthelpers
