/*
 * Turns one delimited string into BatchListVO records, logging each raw record through AppLogger
 * as it goes.
 */
package com.jalvonor.valorsdk.Vo

import com.jalvonor.valorvp500sdk.AppLogger

object  BatchUtils{

    var TAG: String = this::class.java.simpleName;

    // Records are separated by ';' and the fields of a record by '|'
    fun parseBatchList(data:String): List<BatchListVO>? {
        var batcList: ArrayList<BatchListVO>? =null;
        if (data.contains(";")) {
            batcList= ArrayList<BatchListVO>();
            // Trailing empty records are dropped, so "A|1|t|500|3;" yields one record.
            val list = data.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
            for (items:String in list) {
               try{
                   AppLogger().logDebug(TAG,"Batch List Each Record : " + items)
                   // A record without '|' makes the whole call return null, even when earlier
                   // records have parsed.
                   if(items.contains("|")){
                       val inputs = items.split("\\|".toRegex()).toTypedArray()
                       val obj = BatchListVO();
                       // Field order is batchId, batchNo, close time, totAmount, then totCount, so
                       // "B1|12|t1|500|3" sets totAmount 500 and totCount 3; a sixth field becomes
                       // OpenBdateTime, and any further fields are ignored.
                       for (i in inputs.indices) {
                           when (i) {
                               0 ->   inputs[0]?.let { obj.batchId = it };
                               1 -> inputs[1]?.let { obj.batchNo = it };
                               2 ->  inputs[2]?.let { obj.ClsBdateTime = it };
                               3 -> inputs[3]?.let { obj.totAmount = it };
                               4 ->  inputs[4]?.let { obj.totCount = it };
                               5 -> {
                                   if(inputs[2] != null)
                                   obj.OpenBdateTime = inputs[5];
                               }
                           }
                       }
                       // A record that throws is logged through printStackTrace and skipped, and
                       // parsing continues with the next record.
                       batcList.add(obj)
                   }
                   else
                       return null;

                }catch (e:Exception){
                e.printStackTrace();
               }
            }

        }
      // With no ';' in data, batcList is still null here, so this throws NullPointerException.
      return batcList!!;
    }

}
