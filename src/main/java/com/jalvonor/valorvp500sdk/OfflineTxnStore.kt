/*
 * Stores offline transactions in the OFFLINE_TXN_TABLE of the database file "valorsdk.db" (schema
 * version 1). Saving blanks the card fields inside the request, stores the request as JSON, and
 * keeps the caller-supplied PAN and track2 values in their own columns. Two readers return the
 * rows for one EPI in insertion order: one as summary output objects, the other as raw request
 * records. Every method opens its own database handle and closes it in a finally block.
 */
package com.jalvonor.valorvp500sdk

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.google.gson.Gson
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TranInputVo
import com.jalvonor.valorsdk.Vo.TranOutputVo

import java.text.DecimalFormat

class OfflineTxnStore(context: Context) : SQLiteOpenHelper(context, "valorsdk.db", null, 1) {


    /**
     * Returns the new row id as an Int, or 0 if an exception is thrown. The call also changes the
     * caller's vo.
     */
    fun saveOfflineTxn(
        vo: TranInputVo,
        EncPan: String,
        EncTrack2: String,
        OfflineTranNo: String,
        dateTime: String
    ): Int {
        val database = writableDatabase
        val inserted: Long

        try {
            run {
                // Only fields that are already non-null are blanked, so null fields stay null in
                // the JSON.
                if (vo.pan != null) vo.pan = "" // clear card data before serializing
                if (vo.track2 != null) vo.track2 = ""
                if (vo.expiryDate != null) vo.expiryDate = ""
            }
            val requestBody: String = Gson().toJson(vo)
            val values = ContentValues()

            values.put("TXN_INFO", requestBody)
            values.put("AMOUNT", vo.amount)
            // The JSON never holds the card data. The values the caller supplies as EncPan and
            // EncTrack2 are the only copies written.
            values.put("PAN", EncPan)
            values.put("TRACK2", EncTrack2)
            values.put("MASKPAN", vo.maskedPan)
            values.put("TRANNO", OfflineTranNo)
            values.put("TXN_DATE_TIME", dateTime)
            // New rows start as not declined. markTxnDeclined later sets this to 1.
            values.put("TXN_DECLINED", 0)
            values.put("TXN_EPI", vo.epiId)
            inserted = database.insert("OFFLINE_TXN_TABLE", null, values)


        } catch (exp: Exception) {
            AppLogger().logDebug("UpdateOfflineTxn", exp.toString())
            return 0
        } finally {
            // Runs on the early return as well, so the handle is closed on every path.
            database.close()
        }
        return inserted.toInt()
    }

    /**
     * Returns 0 if at least one row was deleted, -2 if nothing matched, and -1 if an exception was
     * thrown.
     */
    fun deleteOfflineTxn(id: Int): Int {
        val delOfflineTxn = writableDatabase
        var isDeleted: Int
        try {
            // An id of 0 gives a null selection, which deletes every row in the table.
            var selection = if (id != 0) "id = ?" else null
            val selectionArgs = if (id != 0) arrayOf("" + id) else null
            isDeleted = delOfflineTxn.delete("OFFLINE_TXN_TABLE", selection, selectionArgs)
            AppLogger().logDebug("deleteOfflienTxn", "isDeleted: $isDeleted")
        } catch (exp: Exception) {
            AppLogger().logDebug("deleteOfflienTxn", exp.message)
            return -1
        }
        finally {
            delOfflineTxn.close()
        }
        return if (isDeleted > 0) 0 else -2
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Every column except id is declared TEXT, so SQLite stores TXN_DECLINED's 0 or 1 as text.
        // getInt reads it back as a number.
        val CREATE_OFFLINE_TXN_TABLE =
            "CREATE TABLE IF NOT EXISTS " + "OFFLINE_TXN_TABLE" + '(' + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "TXN_INFO" + " TEXT," + "AMOUNT" + " TEXT," + "PAN" + " TEXT," + "TRACK2" + " TEXT," + "MASKPAN" + " TEXT," + "TRANNO" + " TEXT," +
                    "TXN_DATE_TIME" + " TEXT," + "TXN_DECLINED" + " TEXT," + "TXN_EPI" + " TEXT)"
        db.execSQL(CREATE_OFFLINE_TXN_TABLE)
    }

    /**
     * Upgrades do nothing, so a future version bump would keep the old table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Builds one summary TranOutputVo per row for the given EPI, ordered by id. It rebuilds the
     * request from the stored JSON and runs it through the TxnPerformer steps before reading its
     * code and mode.
     */
    fun getOfflineTxns(epiID: String): List<TranOutputVo> {
        var selectQuery: String
        val txnList: MutableList<TranOutputVo> = ArrayList()
        val database = readableDatabase
        var cursor: Cursor? = null
        try {
            selectQuery = " SELECT * FROM OFFLINE_TXN_TABLE WHERE TXN_EPI = ?  ORDER BY id"
            cursor = database.rawQuery(selectQuery, arrayOf(epiID))
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val id: Int = cursor.getInt(cursor.getColumnIndex("id"))
                    val txnInfo: String? = cursor.getString(cursor.getColumnIndex("TXN_INFO"))
                    val txnInfo2: TranInputVo = Gson().fromJson(txnInfo, TranInputVo::class.java)
                    val maskedPan: String? = cursor.getString(cursor.getColumnIndex("MASKPAN"))
                    var amount: String? = cursor.getString(cursor.getColumnIndex("AMOUNT"))
                    val tranno: String? = cursor.getString(cursor.getColumnIndex("TRANNO"))
                    val dateTime: String? = cursor.getString(cursor.getColumnIndex("TXN_DATE_TIME"))
                    val isDeclined: Int = cursor.getInt(cursor.getColumnIndex("TXN_DECLINED"))
                    val txnOutput = TranOutputVo()

                    TxnPerformer().copyVasData(txnInfo2)
                    TxnPerformer().buildAmountTypes(txnInfo2)
                    TxnPerformer().parseEmvTags(txnInfo2)
                    TxnPerformer().loadIssuerScheme(txnInfo2)
                    // A null or non-numeric TRANNO throws here. The outer catch then stops the
                    // loop and returns only the rows read so far.
                    txnOutput.OfflineTranNo = tranno!!.toInt()
                    txnOutput.txnDateTime = dateTime
                    txnOutput.trancode = txnInfo2.tranCode
                    txnOutput.tranMode = txnInfo2.tranMode
                    txnOutput.OfflineTxnID = id
                    txnOutput.OfflineTxnDeclined = isDeclined
                    val price = DecimalFormat("#,##0.00")
                    var amountInt = 0
                    // Keeps only the digits. For example, "1,234.50" becomes 123450. An empty
                    // string or a failed parse leaves the amount at 0.
                    if (amount!!.isNotEmpty()) {
                        try {
                            amount = amount.replace("[^0-9]".toRegex(), "")
                            amountInt = amount.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    txnOutput.tranAmount = amountInt
                    txnOutput.pan = maskedPan
                    txnList.add(txnOutput)
                } while (cursor.moveToNext())
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
            AppLogger().logDebug("getOffTxnDetails", exp.toString())
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            database.close()
        }
        return txnList
    }

    /**
     * Packs each row for the given EPI into a TransactionRequest. The id goes into tranType and
     * the JSON into amount and, parsed, into inputVo. PAN goes into cardData and TRACK2 into
     * authCode. TRANNO goes into invoiceNo and the date-time into referenceId.
     */
    fun getOfflineTxnRecords(epiID: String): MutableList<TransactionRequest> {
        var selectQuery = ""
        val txnList: MutableList<TransactionRequest> = ArrayList()
        val database = this.readableDatabase
        var cursor: Cursor? = null
        try {
            selectQuery = " SELECT * FROM OFFLINE_TXN_TABLE WHERE TXN_EPI = ?  ORDER BY id"
            cursor = database.rawQuery(selectQuery, arrayOf(epiID))
            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val txnOffLine = TransactionRequest()
                    txnOffLine.tranType = cursor.getInt(cursor.getColumnIndex("id"))
                    txnOffLine.amount = cursor.getString(cursor.getColumnIndex("TXN_INFO"))
                    txnOffLine!!.inputVo =
                        Gson().fromJson(txnOffLine.amount, TranInputVo::class.java)
                    txnOffLine.cardData = cursor.getString(cursor.getColumnIndex("PAN"))
                    cursor.getString(cursor.getColumnIndex("MASKPAN"))
                    txnOffLine.authCode = cursor.getString(cursor.getColumnIndex("TRACK2"))
                    cursor.getString(cursor.getColumnIndex("AMOUNT"))
                    txnOffLine.invoiceNo = cursor.getString(cursor.getColumnIndex("TRANNO"))
                    txnOffLine.referenceId = cursor.getString(cursor.getColumnIndex("TXN_DATE_TIME"))
                    cursor.getInt(cursor.getColumnIndex("TXN_DECLINED"))
                    cursor.getString(cursor.getColumnIndex("TXN_EPI"))
                    txnList.add(txnOffLine)
                } while (cursor.moveToNext())
            }
            // The isClosed guard here and in finally means the cursor is closed exactly once.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
            AppLogger().logDebug("getOffTxnDetails", exp.toString())
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            database.close()
        }
        return txnList
    }

    /**
     * Counts every row in the table, whatever its EPI.
     */
    fun getOfflineTxnCount(): Int {
        val database = this.readableDatabase
        val offTxnCount: Int
        var cursor: Cursor? = null
        try {
            val selectQuery = " SELECT count(*) FROM OFFLINE_TXN_TABLE"
            cursor = database.rawQuery(selectQuery, null)
            cursor.moveToFirst()
            offTxnCount = cursor.getInt(0)
            if (!cursor.isClosed) {
                cursor.close()
            }
        } catch (exp: Exception) {
            AppLogger().logDebug("isOfflineTxnCount", exp.toString())
            // On error, returns ValorSDK.MaxOfflinecount in place of a real count.
            return ValorSDK.MaxOfflinecount
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            database.close()
        }
        return offTxnCount
    }

    /**
     * Returns 0 whenever no exception occurs, even if no row has that id, because the update's row
     * count is not checked. Returns 1 on exception.
     */
    fun markTxnDeclined(offlineTxnID: Int): Int {
        val database = this.writableDatabase
        try {
            var cv = ContentValues()
            cv.put("TXN_DECLINED", 1)
            database.update(
                "OFFLINE_TXN_TABLE",
                cv,
                "id = ?",
                arrayOf(offlineTxnID.toString())
            )

        } catch (exp: Exception) {
            AppLogger().logDebug("updateTxnDeclined", exp.toString())
            return 1
        } finally {
            database.close()
        }
        return 0
    }

}
