/*
 * Keeps a running split payment in CommonAppPreference string keys and works out new values from
 * them. getIncrement and getDecrement keep the split count between 2 and 7. After a split is
 * charged, setBalanceSplit moves the charged amount into the balance and then calls
 * calculateBalSplitAmt. That method advances current_split_no, spreads the remaining balance over
 * the splits left, and ends split mode when the balance runs out or the last split is reached.
 * getCalPartialAmt lowers current_split_amount by a paid part.
 */
package com.bellera.app.top.uilayer.splitpayment;

import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

public class BLSplitPay {

    /**
     * Adds one but never goes past 7, so "6" and "7" both give "7". The text must be a plain
     * integer, or parseInt throws.
     */
    public static String getIncrement(String textview_novalue) {
        return String.valueOf(Integer.parseInt(textview_novalue) + 1 > 7 ? 7 : Integer.parseInt(textview_novalue) + 1);
    }

    /**
     * Subtracts one but never goes below 2, so "3" and "2" both give "2".
     */
    public static String getDecrement(String s) {
        return String.valueOf(Integer.parseInt(s) - 1 < 2 ? 2 : Integer.parseInt(s) - 1);
    }

    public static void setBalanceSplit(CommonAppPreference preference) {

        String split_amount = preference.getString("split_amount", "");
        String split_balance_amount = preference.getString("split_balance_amount", "");
        String formatted_amount = preference.getString("current_split_amount", "");
        // Nothing changes unless all three amounts are set. If one is missing, the balance and
        // split number stay as they were.
        if (!formatted_amount.isEmpty() && !split_amount.isEmpty() && !split_balance_amount.isEmpty()) {
            double split_amt = Double.parseDouble(split_amount);
            double split_bal_amt = Double.parseDouble(split_balance_amount);
            Utils.logPrint('I', "formatted amount-----" + formatted_amount);
            // The old split amount is added back before the charged amount is taken off, so a
            // difference moves into the balance. For example, a split of 25 with a balance of 75
            // and 30 charged gives 100 − 30 = 70, and split_amount becomes 30.
            double total_bal_amt = split_amt + split_bal_amt;
            double balance_amt = total_bal_amt - Double.parseDouble(formatted_amount);
            String tot_bal_amt = String.valueOf(Utils.getDecimalFormatNumber(balance_amt));
            tot_bal_amt = Utils.convertData(tot_bal_amt);
            preference.putString("split_balance_amount", tot_bal_amt);
            preference.putString("split_amount", formatted_amount);
            Utils.logPrint('I', "split balance amont---------------+" + tot_bal_amt);
            calculateBalSplitAmt(preference);
        }

    }

    public static void calculateBalSplitAmt(CommonAppPreference preference) {

        if (preference.getString("split_mode_enable_app", "").equals("1")) {

            String split_balance_amount = preference.getString("split_balance_amount", "");
            Utils.logPrint('I', "split_balance_amount_check" + split_balance_amount);

            // The balance is compared as text, so only the exact form "0.00" ends split mode here.
            if (!split_balance_amount.equals("0.00")) {
                String current_split_no = preference.getString("current_split_no", "");
                Utils.logPrint('I', "current_split----" + current_split_no);
                String current_split_amount = preference.getString("split_amount", "");
                String total_split_no = preference.getString("total_split_no", "");
                Utils.logPrint('I', "total_split_no----" + total_split_no);
                // The split number is advanced only while splits remain. Reaching total_split_no
                // turns split mode off instead.
                if (!total_split_no.equals(current_split_no)) {
                    String increment_split = String.valueOf(Integer.parseInt(current_split_no) + 1);
                    preference.putString("current_split_no", increment_split);
                    Utils.logPrint('I', "increment split no----" + increment_split);
                } else {
                    preference.putString("split_mode_enable_app", "0");
                }

                // This holds the split number read before the increment, so the divisor below is
                // the number of splits still to pay. With 4 splits, current 1 and balance 75, the
                // next split is 75 / 3 = 25 and the new balance is 50.
                int total_no_split = Integer.parseInt(current_split_no);
                Utils.logPrint('I', "total_split_no--------" + total_no_split);
                int rem_split_no = Integer.parseInt(total_split_no);
                Utils.logPrint('I', "total_split_no--------" + total_split_no);
                int next_split_no = rem_split_no - total_no_split;
                Utils.logPrint('I', "Next tot_splitno--------" + next_split_no);
                String tot_amount = preference.getString("split_balance_amount", "");
                double tot_amt = Double.parseDouble(tot_amount);
                double balce_amount = 0;
                // Only validates the stored split amount; the value itself is not used
                Double.parseDouble(current_split_amount);
                balce_amount = tot_amt / next_split_no;
                balce_amount = Utils.getDecimalFormatNumber(balce_amount);
                current_split_amount = String.valueOf(balce_amount);
                Utils.logPrint('I', "Next Split Amount--------" + current_split_amount);
                // If convertData throws NumberFormatException, split_amount keeps its old value,
                // but the balance below is still updated.
                try {
                    current_split_amount = Utils.convertData(current_split_amount);
                    Utils.logPrint('I', "Next Split Amount--------" + current_split_amount);
                    preference.putString("split_amount", current_split_amount);
                } catch (NumberFormatException ignored) {}
                Utils.logPrint('I', "tot_amt- balce amount ---sdivcuurent split--" + current_split_no + "------" + tot_amt);
                double bal_tot_amt = tot_amt - balce_amount;
                bal_tot_amt = Utils.getDecimalFormatNumber(bal_tot_amt);
                // The new balance is kept only while it is not negative and the split read above
                // was not the last one. Otherwise split mode ends and the split data is cleared.
                if (bal_tot_amt >= 0.0 && !total_split_no.equals(current_split_no)) {
                    String Total_BAme = String.valueOf(bal_tot_amt);
                    Total_BAme = Utils.convertData(Total_BAme);
                    Utils.logPrint('I', "bal_tot_amt--------" + Total_BAme);
                    preference.putString("split_balance_amount", Total_BAme);
                } else {
                    preference.putString("split_mode_enable_app", "0");
                    preference.clearSplitTxnPreferenceData();
                }
            } else {
                preference.putString("split_mode_enable_app", "0");
                preference.clearSplitTxnPreferenceData();
            }
        }
    }

    public static void clearSplitScreenBuffer(CommonAppPreference preference) {

        // A null preference is ignored. The screen status is reset only when no split amount is
        // stored.
        if (preference != null) {
            if (preference.getString("split_amount", "").isEmpty())
                preference.putString("split_screen_status", "0");
        }

    }

    public static void disableSplitMode(CommonAppPreference preference) {

        // Only the two flags are reset; amounts and split numbers stay in the preference.
        if (preference != null) {
            preference.putString("split_mode_enable_app", "0");
            preference.putString("split_screen_status", "0");
        }

    }

    public static void getCalPartialAmt(String due_amount, CommonAppPreference preference) {

        String current_split_amt = preference.getString("current_split_amount", "");
        // A null or empty due_amount leaves current_split_amount unchanged. Otherwise the dollar
        // sign is stripped and the paid part subtracted, so "30.00" less "$12.50" leaves 17.5
        // before formatting. current_split_amount must already hold a number.
        if (due_amount != null && !due_amount.isEmpty()) {
            due_amount = due_amount.replace(Constants.DOLLAR_SIGN, "").trim();
            Utils.logPrint('I', "due_amount calculation" + due_amount);
            double current_amt = Double.parseDouble(current_split_amt) - Double.parseDouble(due_amount);
            String amt_val = String.valueOf(Utils.getDecimalFormatNumber(current_amt));
            amt_val = Utils.convertData(amt_val);
            Utils.logPrint('I', "current split amt calculation" + amt_val);
            preference.putString("current_split_amount", amt_val);

        }

    }
}
