package com.torsabex.quanticpos.managers
