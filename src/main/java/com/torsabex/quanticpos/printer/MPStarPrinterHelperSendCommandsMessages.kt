/*
 * Fills two caller-owned references with the localized printer-error title and the
 * communication-failure message. Callers read them back from element after the call.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.localizedString

import kotlin.jvm.internal.Ref

internal fun setSendCommandsMessages(title: Ref.ObjectRef<String>, message: Ref.ObjectRef<String>) {
    title.element = localizedString(R.string.printer_error)
    message.element =  localizedString(R.string.the_printer_was_unable_to_communicate_with_the_device)
}
