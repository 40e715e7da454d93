/*
 * Builds display models for one customer's notes at the current location. It shows a loader on the
 * main thread, reads the notes through the Couchbase helper, and maps each note's fields, deriving
 * date, time and elapsed-time text from its creation timestamp. The finished list goes to the
 * callback back on the main thread. The read and mapping run on whichever dispatcher calls this
 * function.
 */
package com.torsabex.quanticpos.managers

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.utils.MPTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchAllCustomerNotes(
    customerID: String,
    completionHandler: ((ArrayList<MPCustomerNoteDM>) -> Unit)
) {
    withContext(Dispatchers.Main) {
        QMessage.showLoader("Loading customers...")
    }


    val customerNotes = CouchbaseDBHelper
        .getCustomerNotesForCustomerID(customerID, MPLocationManager.locationID)
    val arrDM = ArrayList<MPCustomerNoteDM>()

    for (item in customerNotes) {
        val dm = MPCustomerNoteDM()
        dm.noteID = item.noteID
        // A missing creation timestamp becomes 0.0, so the note is still kept and formatted
        // instead of skipped. The timezone is null when no location object is set.
        dm.dateTxt = MPUtility.getDateOnly(item.dateCreated?.toDouble() ?: 0.0, MPLocationManager.locationObject?.timezone)
        dm.timeTxt =
            MPUtility.getHourMinuteTime(item.dateCreated?.toDouble() ?: 0.0, MPLocationManager.locationObject?.timezone)
        dm.title = item.title
        dm.description = item.description
        dm.empName = formatName(item.empName)
        // A null result from getTimeAgo falls back to empty text, so only the label remains.
        val timeAgo = MPUtility.getTimeAgo(item.dateCreated?.toDouble()?.toLong() ?: 0L)
            ?: ""
        // The label part and the elapsed-time part are coloured differently
        val prefix = "${R.string.created.localizedString()}: "
        val str = prefix + timeAgo
        val spannableString = SpannableString(str)

        // For example, a 9-character prefix followed by a 6-character elapsed time is gray over 0
        // until 9 and primary-coloured over 9 until 15. The exclusive flags stop either span from
        // growing over text inserted at its edges.
        spannableString.setSpan(
            ForegroundColorSpan(MPTheme.darkGrayColor2),
            0,
            prefix.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(MPTheme.primaryColor),
            prefix.length,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dm.createdDateTxt = spannableString

        arrDM.add(dm)
    }

    withContext(Dispatchers.Main) {
        completionHandler.invoke(arrDM)
    }
}
