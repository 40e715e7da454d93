package com.torsabex.quanticpos.printer
