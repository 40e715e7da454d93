/*
 * Turns a tip-summary string into one TipSummaryVO per clerk. Records are split on ';' and fields
 * within a record on '|', and each field is mapped by its position to a property of the VO. Before
 * parsing, the caller's transactVO.offset is advanced by the number of records, so it must not be
 * null. Returns null when the input contains no ';' at all.
 */
package com.jalvonor.valorvp500sdk

import com.jalvonor.valorsdk.Vo.TipSummaryVO
import com.jalvonor.valorsdk.Vo.TranInputVo

object TipSummaryParser {
    private var logTag: String = this::class.java.simpleName
    /**
     * Example: "1|2|10.00;" splits into one record, because the trailing empty piece is dropped,
     * and raises the offset by 1. It yields a VO with sType "1", sDashBatchCount "2" and sNetAmt
     * "10.00".
     */
    fun parseClerkSummaries(data: String, transactVO: TranInputVo): List<TipSummaryVO>? {
        val clerkSummaries: ArrayList<TipSummaryVO> = arrayListOf()
        if (data.contains(";")) {
            val recordsArray: Array<String> = data.split(";")
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            var record: String
            // Every split record is counted, including an empty one in the middle and any record
            // later skipped or failing.
            transactVO.offset = transactVO.offset!! + recordsArray.size
            for (rec in recordsArray) {
                record = rec
                try {
                    AppLogger().logDebug(logTag, "parseClerkSummary: Each Record +++ $record")
                    // A record without '|' is skipped silently and adds nothing to the list.
                    if (record.contains("|")) {
                        val recordFields: Array<String> = record.split("|").toTypedArray()
                        AppLogger().logDebug(logTag, "parseClerkSummary: Length +++ " + recordFields.size)
                        val tSummaryValues = TipSummaryVO()
                        // Loops only over the fields that are present, so a short record fills the
                        // first properties and leaves the rest untouched; fields after index 12
                        // are ignored.
                        for (i in recordFields.indices) {
                            when (i) {
                                // Empty fields at indexes 0 to 10 become "0", while field 11 is
                                // copied as it is, empty or not.
                                0 -> tSummaryValues.sType =
                                    if (recordFields[0].isNullOrEmpty()) "0" else recordFields[0]

                                1 -> tSummaryValues.sDashBatchCount =
                                    if (recordFields[1].isNullOrEmpty()) "0" else recordFields[1]

                                2 -> tSummaryValues.sNetAmt =
                                    if (recordFields[2].isNullOrEmpty()) "0" else recordFields[2]

                                3 -> tSummaryValues.sDashTip =
                                    if (recordFields[3].isNullOrEmpty()) "0" else recordFields[3]

                                4 -> tSummaryValues.sDashWoTip =
                                    if (recordFields[4].isNullOrEmpty()) "0" else recordFields[4]

                                5 -> tSummaryValues.sDashNonCash =
                                    if (recordFields[5].isNullOrEmpty()) "0" else recordFields[5]

                                6 -> tSummaryValues.sDashWoNonCash =
                                    if (recordFields[6].isNullOrEmpty()) "0" else recordFields[6]

                                7 -> tSummaryValues.sDashTax =
                                    if (recordFields[7].isNullOrEmpty()) "0" else recordFields[7]

                                8 -> tSummaryValues.sDashWoTax =
                                    if (recordFields[8].isNullOrEmpty()) "0" else recordFields[8]

                                9 -> tSummaryValues.sDashWoFeeTaxTip =
                                    if (recordFields[9].isNullOrEmpty()) "0" else recordFields[9]

                                10 -> tSummaryValues.sClerkId =
                                    if (recordFields[10].isNullOrEmpty()) "0" else recordFields[10]

                                11 -> tSummaryValues.sClerkLabel = recordFields[11]

                                12 -> if (!recordFields[12].isNullOrEmpty() || tSummaryValues.sClerkId!!.isNotEmpty()
                                ) {
                                    tSummaryValues.sClerkName = recordFields[12]
                                } else tSummaryValues.sClerkId = "0"
                                else -> {}
                            }
                        }
                        clerkSummaries.add(tSummaryValues)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger().logDebug(logTag, e.toString())
                }
            }
        } else {
            return null
        }

        return clerkSummaries
    }
}
