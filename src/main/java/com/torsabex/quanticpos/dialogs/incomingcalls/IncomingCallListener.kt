/*
 * Call-control callbacks with empty defaults, so implementers override only the ones they need.
 */
package com.torsabex.quanticpos.dialogs.incomingcalls

interface IncomingCallListener {

    fun onCallAccept(){

    }
     fun onCallReject(){

    }

    fun onSpeakerClick(){

    }
}
