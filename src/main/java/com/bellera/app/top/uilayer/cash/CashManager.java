/*
 * Provides cash-payment helpers through one shared instance. Two of them compare amounts given as
 * decimal strings. Two others run DAO work through BackgroundDBTask and pass the result to a
 * TipPageCallBack. The comparisons use Double.parseDouble, so a null or non-numeric string throws
 * instead of returning false. The database methods use the caller's Activity, DAO and callback,
 * and the callback is only reached from onPostExecute.
 */
package com.bellera.app.top.uilayer.cash;

import android.app.Activity;

import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

public class CashManager {

    private static CashManager cashManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CashManager getInstance() {
        if (cashManager == null) {
            cashManager = new CashManager();
        }
        return cashManager;
    }

    /*Compares the two String arguments numerically; returns false if cash is greater than cashIn, otherwise true*/
    public boolean cashGreaterThanOrEqualToCashIn(String cash, String cashIn){
        boolean result = false;
        double f1 = Double.parseDouble(cash);
        double f2 = Double.parseDouble(cashIn);
        // The result is true when cash is at most cashIn. With cash "15" and cashIn "12.5",
        // Double.compare is positive and false is returned. With "10" and "12.5", or with equal
        // values, true is returned.
        int compareResult = Double.compare(f1, f2);
        Utils.logPrint('E',"max "+f1+" tip "+f2);
        if (compareResult > 0) {
            Utils.logPrint('E',"f1 is greater than f2");
            result = false;
        } else if (compareResult < 0) {
            Utils.logPrint('E',"f1 is less than f2");
            result = true;
        } else {
            Utils.logPrint('E',"f1 is equal to f2");
            result = true;
        }
        return result;
    }

    public boolean givenChangeIsCorrectOrNot(String cash, String cashIn, String cashChange) {
        boolean result = false;
        double f1 = Double.parseDouble(cash);
        double f2 = Double.parseDouble(cashIn);
        double change1 = Double.parseDouble(cashChange);
        // The change is correct only when cashIn equals cash plus change. For example, cash 7.30
        // plus change 2.70 must match cashIn 10. A gap of 1e-6 or more in either direction returns
        // false.
        double addedAmountChange = f1+change1;
        // Treat sums that differ only by floating-point rounding as equal
        int compareResult = Math.abs(f2 - addedAmountChange) < 0.000001 ? 0 : Double.compare(f2, addedAmountChange);
        Utils.logPrint('E',"max "+f1+" tip "+f2+" change "+change1);
        if (compareResult > 0) {
            Utils.logPrint('E',"f1 is greater than f2");
            result = false;
        } else if (compareResult < 0) {
            Utils.logPrint('E',"f1 is less than f2");
            result = false;
        } else {
            Utils.logPrint('E',"f1 is equal to f2");
            result = true;
        }
        return result;
    }

    public void getBatchCount(Activity context, DAO dao, TipPageCallBack tipPageCallBack){
        new BackgroundDBTask(context) {
            @Override
            public Object doInBackground() {
                return dao.getTxnCountInvoice();
            }

            @Override
            public void onPostExecute(Object object) {
                // The object is unboxed to int, so getTxnCountInvoice must yield a non-null
                // Integer, or this line throws.
                int count = (int) object;
                tipPageCallBack.getData(count);
            }
        }.execute();
    }

    /* Method to insert data into Wallet table */
    public void insertDataIntoDB(Activity context, DAO dao, WalletTransaction walletTransaction, TipPageCallBack tipPageCallBack){
        new BackgroundDBTask(context) {
            @Override
            public Object doInBackground() {
                dao.insertWalletTxn(walletTransaction);
                // The empty string only signals that the insert finished; it is what the callback
                // receives, not the inserted row.
                return "";
            }
            @Override
            public void onPostExecute(Object object) {
                tipPageCallBack.getData(object);
            }
        }.execute();
    }
}
