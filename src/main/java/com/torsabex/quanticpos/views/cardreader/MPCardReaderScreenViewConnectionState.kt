package com.torsabex.quanticpos.views.cardreader

import com.syvivia.mobile.android.mtlib.MTConnectionState

/**
 * Updates the connect button to match the card reader's connection state.
 */
internal fun MPCardReaderScreenView.updateButtonsForConnectionState(
    deviceState: MTConnectionState?
) {
    // Any other state, or null, leaves the button as it is.
    when (deviceState) {
        MTConnectionState.Connected -> {
            setButtonConnected()
        }

        MTConnectionState.Disconnected -> {
            setButtonDisConnected()
        }

        else -> {}
    }
}
