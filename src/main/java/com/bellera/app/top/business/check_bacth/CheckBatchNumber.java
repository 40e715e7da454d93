/*
 * Keeps the stored batch number in step, through the DAO, with the batch number the caller
 * supplies. validateBatchNumber compares the two and, when they differ, clears the stored batch's
 * transactions and reschedules auto settlement. updateBatchNumber writes the supplied value and
 * incrementBatchNumber writes that value plus one, each inserting a row when none exists and
 * otherwise rewriting the single record returned by getBatchNumber. validateBatchNumber must run
 * before updateBatchNumber, because updating first makes the two values equal and skips the
 * clearing.
 */
package com.bellera.app.top.business.check_bacth;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

public class CheckBatchNumber {
    private String currentBatchNumber;
    private DAO dao;

    private final Context context;

    public CheckBatchNumber(Context context,DAO dao,String batchNumber){
        currentBatchNumber =batchNumber;
        this.dao = dao;
        this.context = context;
    }

    public void validateBatchNumber() {
        Utils.logPrint('E', "--CURRENT---" + currentBatchNumber);

        BatchNumber batchNumber = dao.getBatchNumber();
        String dbBatchNumber = batchNumber != null ? batchNumber.getBatchNumber() : null;

        // Nothing happens unless both values pass Utils.checkStringValue, so with no stored row
        // nothing is cleared. The comparison ignores case.
        if (Utils.checkStringValue(currentBatchNumber) && Utils.checkStringValue(dbBatchNumber)) {
            if (!currentBatchNumber.equalsIgnoreCase(dbBatchNumber)) {

                // Clear previous batch transactions
                clearAutoSettledBatch(dbBatchNumber);
            }
        }
    }

    /**
     * Removes the old batch's rows, then cancels the alarm passed as 1001 before
     * checkAndScheduleAutoSettlement sets up the next one. The context is cast to Activity, so
     * this path needs an Activity context.
     */
    private void clearAutoSettledBatch(String batchNumber){
        dao.clearBatchBasedOnBatchNumber(batchNumber);
        SettlementParamManager.cancelScheduledAlarm(context,1001);
        SettlementParamManager.checkAndScheduleAutoSettlement((Activity) context,dao);
    }

    public synchronized void updateBatchNumber() {
        try {
            if (Utils.checkStringValue(currentBatchNumber)) {
                Utils.logPrint('I', "insert--------4");

                int count = dao.getBatchNumberCount();
                // A count of 0 leads to an insert and anything else to rewriting the existing
                // record, so repeated calls keep one row. Any DAO exception is logged and
                // swallowed.
                if (count == 0) {
                    // No batch number exists, insert new one
                    dao.insertBatchNumber(new BatchNumber(currentBatchNumber));
                } else {
                    Utils.logPrint('I', "insert--------4");

                    // Batch number exists, get existing record and update
                    BatchNumber existingRecord = dao.getBatchNumber();
                    existingRecord.setBatchNumber(currentBatchNumber);
                    dao.updateBatchNumber(existingRecord);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', "--Exp---" + e.getMessage());
        }
    }

    public void incrementBatchNumber(){
        try{
            if(Utils.checkStringValue(currentBatchNumber)){
                BatchNumber batchNumber = dao.getBatchNumber();
                // Example: a current value of "0041" parses to 41 and is stored as "42". A
                // non-numeric value throws NumberFormatException before anything is written.
                int newBatchNumber = Integer.parseInt(currentBatchNumber);
                newBatchNumber = newBatchNumber + 1;

                int count = dao.getBatchNumberCount();
                if(count == 0){
                    dao.insertBatchNumber(new BatchNumber(String.valueOf(newBatchNumber)));
                }else{
                    batchNumber.setBatchNumber(String.valueOf(newBatchNumber));
                    dao.updateBatchNumber(batchNumber);
                }
            }
        } catch (NumberFormatException exception) {
            Utils.logPrint('E',"--Exp22---"+exception.getMessage());
        }catch (Exception e){
            Utils.logPrint('E',"--Exp11---"+e.getMessage());
        }
    }
}
