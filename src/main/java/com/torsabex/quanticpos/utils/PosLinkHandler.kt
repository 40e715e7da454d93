/*
 * A Handler bound to the main looper that holds its activity only through a WeakReference, so the
 * activity can be collected while the handler lives.
 */
package com.torsabex.quanticpos.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

import androidx.appcompat.app.AppCompatActivity

import java.lang.ref.WeakReference

class PosLinkHandler<T: AppCompatActivity>(screen: T) : Handler(Looper.getMainLooper()) {
    var context: WeakReference<T> = WeakReference(screen)

    override fun handleMessage(msg:Message) {

    }
}
