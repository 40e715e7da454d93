package com.torsabex.quanticpos.views.reservations

// Does nothing.
private suspend fun noOpReservationsConfirmed() { }
