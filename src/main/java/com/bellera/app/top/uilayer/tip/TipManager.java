package com.bellera.app.top.uilayer.tip;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

/**
 * The type Tip manager.
 */
public class TipManager {

    /**
     * Created lazily on first call. The class keeps no other state, so one shared instance serves
     * every caller.
     */
    private static TipManager tipManager;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static TipManager getInstance() {
        if (null == tipManager) {
            tipManager = new TipManager();
        }
        return tipManager;
    }

    /**
     * Gets the tip data from db, if data base not null
     *
     * @param activity       the activity
     * @param dao            the dao
     * @param tipPageCallBack the tip page call back
     */
    public void getTipDataFromDB(Activity activity, final DAO dao, final TipPageCallBack tipPageCallBack) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                // A null dao still reaches onPostExecute, so the callback then receives null.
                if (dao == null) {
                    return null;
                }
                return dao.getTip();
            }

            @Override
            public void onPostExecute(Object object) {
                // The callback is skipped entirely when the activity is gone or closing, so the
                // caller is never handed data for a dead screen.
                if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
                    tipPageCallBack.getData(object);
                }
            }
        }.execute();
    }

    /**
     * Sets stroke color.
     *
     * @param view        the view
     * @param strokeColor the stroke color
     */
    public void setStrokeColor(View view, int strokeColor) {
        // The background must be a GradientDrawable or the cast throws ClassCastException. The
        // stroke width is 3 pixels.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setStroke(3, strokeColor);
    }

    /**
     * Sets solid color.
     *
     * @param view       the view
     * @param solidColor the solid color
     */
    public void solidColor(View view, int solidColor) {
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(solidColor);
    }

    /**
     * Shows the tip value with a percentage or dollar sign, depending on the tip type
     *
     * @param percentage   the percentage
     * @param tipValue     the tip value
     * @param tipNodeValue the tip type ("1" percentage, "2" dollar)
     */
    public void setTipValue(AppCompatTextView percentage, String tipValue, String tipNodeValue) {
        if (null == percentage) return;
        if (Utils.checkStringValue(tipValue)) {
            percentage.setVisibility(View.VISIBLE);
            // Type "1" appends a percent sign and "2" prefixes a dollar sign. Any other type
            // leaves the view visible with its previous text, and a null type throws here.
            if (tipNodeValue.equalsIgnoreCase("1")) {
                percentage.setText(tipValue + "%");
            } else if (tipNodeValue.equalsIgnoreCase("2")) {
                percentage.setText(Constants.DOLLAR_SIGN + tipValue);
            }
        } else {
            // INVISIBLE, not GONE, so the view keeps its layout space.
            percentage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tip padding.
     * padding zero's like(22.5==> 22.50)
     *
     * @param tip the tip
     * @return the string
     */
    public String tipPadding(String tip) {
        // Worked examples: "22.5" gives "22.50", "22" gives "22.00", and "1.2.3" gives "1.20"
        // because parts after the second are dropped.
        String[] splited = tip.split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < splited.length; i++) {
            if (i == 0) {
                builder.append(splited[i]).append(".");
            } else if (i == 1) {
                String beforePoint = (splited[i].length() == 1) ? splited[i] + "0" : (splited[i].length() == 0) ? splited[i] + "00" : splited[i];
                builder.append(beforePoint);
            }
        }
        if (splited.length == 1) {
            builder.append("00");
        }
        return builder.toString();
    }

    /**
     * Gets tip rate.
     *
     * @param amount the amount
     * @param tip    the tip
     * @return the tip rate
     */
    public double getTipRate(double amount, double tip) {
        // Example: amount 40.00 with tip 15 gives 6.0 before formatting.
        double tipAmount = (amount * tip) / 100.0;
        // The value is formatted by Utils and parsed back to a double, so that formatter must
        // return a parseable number.
        return Double.parseDouble(Utils.getFormattedDoubleNumber(tipAmount));
    }

    /**
     * Gets tip calculation with amount.
     *
     * @param mAmount the m amount
     * @param tip     the tip
     * @return the tip calculation with amount
     */
    public double getTipCalculationWithAmount(String mAmount, String tip) {
        // The amount is parsed first, so a bad amount throws NumberFormatException even when the
        // tip is in dollars.
        double amount = Double.parseDouble(mAmount.replace(Constants.DOLLAR_SIGN, "").trim());
        if (tip.contains(Constants.DOLLAR_SIGN)) {
            // A dollar tip is returned as entered and does not depend on the amount.
            return Double.parseDouble(tip.replace(Constants.DOLLAR_SIGN, "").trim());
        } else if (tip.contains("%")) {
            double per = Double.parseDouble(tip.replace("%", "").trim());
            // Side effect of a percent tip: it stores the percent as the selected one and clears
            // the custom-tip flag.
            BaseActivity.setTipPercentSelected(per);
            BaseActivity.setCustomTipAdded(false);
            return TipManager.getInstance().getTipRate(amount, per);
        }
        // A tip string with neither a dollar sign nor "%" gives zero.
        return 0D;
    }

    /**
     * Animate the tip seek bar
     *
     * @param toVal   the to value
     */
    public void animateSeek(final SeekBar mSeek, final int toVal) {
        // CountDownTimer ticks once right away, so the bar sweeps from 0 to toVal over one second.
        // After about a second onFinish leaves the bar on toVal.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                animateProgression(mSeek, toVal);
            }

            @Override
            public void onFinish() {
                mSeek.setProgress(toVal);
            }
        }.start();
    }

    private void animateProgression(SeekBar mSeek, int toVal) {
        ValueAnimator animator = ValueAnimator.ofInt(0, toVal);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> mSeek.setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Tip is available or not
     *
     * @param merchant the merchant
     * @return the boolean
     */
    public boolean tipIsAvailable(Tip merchant) {
        if (merchant == null) return false;
        // A null TIP throws NullPointerException; only the exact value "1" counts as enabled.
        return merchant.getTIP().equals("1");
    }

    /**
     * Tip on pos.
     *
     * @param merchant the merchant
     * @return the boolean
     */
    public boolean checkTipOnPos(Tip merchant) {
        if (merchant == null) return false;
        return merchant.getTIP().equals("1") && merchant.getTIP_SUG_POS().equals("1");
    }

    /**
     * Tip on paper.
     *
     * @param merchant the merchant
     * @return the boolean
     */
    public boolean checkTipOnPaper(Tip merchant) {
        if (merchant == null) return false;
        return merchant.getTIP().equals("1") && merchant.getTIP_SUG_PAP().equals("1");
    }

    /**
     * Is custom tip
     *
     * @param merchant the merchant
     * @return the boolean
     */
    public boolean checkCustomTip(Tip merchant) {
        if (merchant == null) return false;
        // A custom tip is on when CUS_TIP is "0"; a null CUS_TIP counts as off.
        return (merchant.getTIP().equals("1") && (merchant.getCUS_TIP() != null && merchant.getCUS_TIP().equals("0")));
    }

    /**
     * Re calculate tip amount from the selected tip percentage and the current total
     */
    public void reCalculateTip() {
        if (Utils.isValidAmount(BaseActivity.getTipPercentSelected())) {
            String totalCardAmount = BreakUpManager.getInstance().getTotalCardAmountWithTaxInTCD();
            Utils.logPrint('I', "totalAmnt tipm-----" + totalCardAmount);
            // Prefixing "%" routes this through the percent branch, which also stores the same
            // percent again.
            double tipRate = TipManager.getInstance().getTipCalculationWithAmount(totalCardAmount, "%" + BaseActivity.getTipPercentSelected());
            Utils.logPrint('I', "tipRate tipm-----" + tipRate);
            BaseActivity.setTipAmount(BreakUpManager.getInstance().prepareDisplayAmount(tipRate));
        }
    }
}
