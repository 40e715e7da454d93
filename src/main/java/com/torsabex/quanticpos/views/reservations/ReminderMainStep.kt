/*
 * Declares an empty suspend extension, so calling it does nothing.
 */
package com.torsabex.quanticpos.views.reservations

suspend fun MPReservationFragmentView.prepareReminderSend() {
}
