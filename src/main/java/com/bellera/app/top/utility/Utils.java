/*
 * Static helpers for the payment app: amount parsing and formatting, card-number checks (brand by
 * prefix ranges, plus a Luhn test), date conversions between fixed patterns and time zones,
 * device-model lookups, transaction-title mappings, and small UI builders for dialogs, snack bars
 * and image loading. Many methods are pure string or number transformations that fall back to an
 * empty string, "-", 0 or "unknown" instead of throwing, but several parse without a guard and
 * throw on bad input. A few read static state held elsewhere (BaseActivity modes,
 * LocalSpinConnector.spinBuffer, Constants) to decide which screen to open next. logPrint and
 * stackTraceToString share one build-mode gate, so the many error paths that log and fall back
 * only produce output in the listed build types. Some date formatters live in static fields and
 * are created on first use, and the dialog helpers cast their Context to Activity.
 */
package com.bellera.app.top.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.models.AidTable;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.sense_pass.QRCodeHelper;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIAmountEntryScreen;
import com.bellera.app.top.uilayer.UIEBTScreen;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.breakup.AdjustPriceActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpActivity;
import com.bellera.app.top.uilayer.cardentry.UIDebitScreen;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.ebt.EBTManager;
import com.bellera.app.top.uilayer.ebt.UIEBTBreakScreen;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.NetworkListner;
import com.bellera.app.top.uilayer.sdk.ToPService;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.splash.UISplashScreen;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class name : Utils
 **/
public class Utils {

    /**
     * Formatters created lazily and then reused across calls: simpleDateFormat reads
     * yyyyMMddHHmmss, simpleDateFormatF reads yyyy-MM-dd HH:mm:ss, outputDateFormat writes
     * MM-dd-yyyy HH:mm:ss and printerDateFormat writes yyyy-MM-dd. Each is built by the first
     * method that needs it, and every later call shares that one instance.
     */
    private static SimpleDateFormat simpleDateFormat = null, simpleDateFormatF = null, outputDateFormat = null, printerDateFormat = null;
    /**
     * Day-only formatter shared by getCurrentBatchDate and getBatchLimitDate. It is built at class
     * load, so their null checks only rebuild it if the field has been set to null.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Public static flags that start false. Because they are static, one value is shared by every
     * caller in the process.
     */
    public static boolean isWificonnectenabled = false, isTipBackButtonenabled = false, isSMSButtonenabled = false,
            isEmailButtonenabled = false, isNoReceiptenabled = false, isDoneButtonenabled = false, isViewPrintButtonenabled = false;

    /**
     * returns Transaction balance symbol
     *
     * @param amount -> total amount
     */
    public static String checkDebitOrCredit(String amount) {
        // The amount is parsed as a double, so non-numeric text throws NumberFormatException and
        // null throws NullPointerException. Zero counts as credit: "0.00" gives "C" and "-1.50"
        // gives "D".
        if (Double.parseDouble(amount) >= 0.0) {
            return "C";
        } else {
            return "D";
        }

    }

    /**
     * returns Transaction balance symbol for reports
     *
     * @param amount -> transaction title
     */
    public static String checkDebitOrCreditForReports(String amount) {

        // The argument is compared with transaction titles, not amounts. The result defaults to
        // "C", and only the refund and void titles listed below, compared ignoring case, switch it
        // to "D".
        String sign = "C";
        // Each alternative is a full-string match ignoring case. A title such as "VOID REFUND" is
        // not in the list and stays "C".
        if (amount.equalsIgnoreCase("REFUND") || amount.equalsIgnoreCase("DEBIT REFUND") || amount.equalsIgnoreCase("EBT REFUND")
                || amount.equalsIgnoreCase("VOID SALE") || amount.equalsIgnoreCase("VOID TICKET") || amount.equalsIgnoreCase("VOID PREAUTH")
                || amount.equalsIgnoreCase("VOID_CARD_ISSURANCE") || amount.equalsIgnoreCase("VOID CARD ISSUANCE") || amount.equalsIgnoreCase("VOID REPLACE")
                || amount.equalsIgnoreCase("VOID REDEMPTION") || amount.equalsIgnoreCase("VOID ADDVALUE")
                || amount.equalsIgnoreCase("VOID ADDPOINTS") || amount.equalsIgnoreCase("VOID ACTIVATION")) {
            sign = "D";
        }
        return sign;
    }

    /**
     * returns "D" when the amount is greater than zero, else "C"
     *
     * @param amount -> Tranxn Amount
     */
    public static String checkForZero(String amount) {
        // The sign rule is the reverse of checkDebitOrCredit: "5" gives "D", while "0" and "-5"
        // give "C". Parse failures throw just as they do there.
        String result = "C";
        if (Double.parseDouble(amount) > 0.0) {
            result = "D";
        } else {
            result = "C";
        }
        return result;
    }

    /**
     * disable keyboard for EditText
     *
     * @param appCompatEditText
     */
    public static void disableKeyBoard(AppCompatEditText appCompatEditText) {
        // Keeps the soft keyboard closed when the field gains focus. Focus and text input from
        // other sources still work.
        appCompatEditText.setShowSoftInputOnFocus(false);
    }

    /**
     * Same as the AppCompatEditText overload, for a plain EditText.
     */
    public static void disableKeyBoard(EditText appCompatEditText) {
        appCompatEditText.setShowSoftInputOnFocus(false);
    }

    /**
     * @param value
     * @return true -> When the data is present
     */
    public static boolean checkStringValue(String value) {
        // True only for text that is non-null, not blank after trimming, and not the literal word
        // null in any case. So " ", "NULL" and "" all give false, and callers use it as a general
        // "has data" test.
        return (value != null && !value.trim().equalsIgnoreCase("")
                && !value.equalsIgnoreCase("null") && !value.isEmpty());
    }

    /**
     * check the length of the String
     *
     * @param amount
     * @return
     */
    public static boolean checkLengthOfStringValue(String amount) {
        // Needs a run of digits, a dot and more digits. The regex uses find, so that run may
        // appear anywhere in the text, and an optional minus or plus may precede it. Worked:
        // "123456.78" has 6 integer and 2 decimal digits, total 8, so it passes; "1234567.8" fails
        // on its 7 integer digits.
        boolean isValid = true;

        Pattern p = Pattern.compile("(-)?(\\+)?(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(amount);
        if (m.find()) {
            // at most 6 integer digits and 2 decimal digits
            if (m.group(3).length() > 6 || m.group(4).length() > 2 ||
                    (m.group(3).length() + m.group(4).length() >= 9)) {
                isValid = false;
            }
        } else {
            // Text without the digits-dot-digits shape, such as "12" or "12.", is invalid.
            isValid = false;
        }
        return isValid;
    }

    /**
     * validate to install apk file.
     *
     * @return boolean
     */
    public static boolean isValidApkFile(String apkFilePath) {
        // Needs non-blank text ending in ".apk". The suffix check is case-sensitive, so
        // "UPDATE.APK" fails. The file is never opened or checked for existence.
        return checkStringValue(apkFilePath) && apkFilePath.endsWith(".apk");
    }

    /**
     * Delete EditText value
     *
     * @param view
     */
    public static void deleteEditTxtValueall(AppCompatEditText view) {
        // Clears the whole field: the delete range runs from 0 (cnt - cnt) to the full length. A
        // null Editable leaves cnt at 0, so nothing is deleted.
        int cnt = 0;
        /* remove all chars from value  */
        Editable digits = view.getText();
        if (digits != null)
            cnt = digits.length();
        Utils.logPrint('I', "delete count" + cnt);
        // The guard protects against the null Editable case as well as an empty one, since cnt
        // only rises above 0 when digits is non-null.
        if (cnt > 0)
            digits.delete((cnt - cnt), cnt);
    }

    /**
     * @param view -> AppCompatEditText
     */
    public static void deleteEditTxtValue(AppCompatEditText view) {
        // Backspace behaviour: removes only the last character, so "12.3" becomes "12.". Empty or
        // null text is left alone.
        int cnt = 0;
        /* remove last char from value  */
        Editable digits = view.getText();
        if (digits != null)
            cnt = digits.length();
        if (cnt > 0)
            digits.delete((cnt - 1), cnt);
    }

    /**
     * @param view -> EditText
     */
    public static void deleteEditTxtValue(EditText view) {
        // EditText twin of the overload above, with the same empty and null handling.
        int cnt = 0;
        /* remove last char from value  */
        Editable digits = view.getText();
        if (digits != null)
            cnt = digits.length();
        if (cnt > 0)
            digits.delete((cnt - 1), cnt);
    }

    /**
     * @param traceno
     */
    public static String formTraceNo(String traceno) {
        // Left-pads a non-blank trace number with zeros to six characters, so "42" becomes
        // "000042". Values of six or more characters, and blank or null input, come back
        // unchanged. This is the same rule as appendzero(String).
        if (Utils.checkStringValue(traceno)) {
            if (traceno.length() == 1) {
                traceno = "00000" + traceno;
            } else if (traceno.length() == 2) {
                traceno = "0000" + traceno;
            } else if (traceno.length() == 3) {
                traceno = "000" + traceno;
            } else if (traceno.length() == 4) {
                traceno = "00" + traceno;
            } else if (traceno.length() == 5) {
                traceno = "0" + traceno;
            }
        }
        return traceno;
    }

    /**
     * @param activity
     */
    public static void setFlagForWakeUpPhone(Activity activity) {
        // Sets the turn-screen-on, show-when-locked and dismiss-keyguard window flags. Passing the
        // same value as the mask changes only these three bits and keeps the window's other flags.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * show toast msg in background
     *
     * @param context
     * @param message
     */
    public static void showToastMsgInThread(final Context context, final String message) {
        // The context is cast to Activity, so an application or service context throws
        // ClassCastException. A null context or a blank message skips the toast. The toast is
        // posted with runOnUiThread, so callers on background threads can use this.
        if (context != null && checkStringValue(message)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors are logged rather than thrown, because the runnable runs later on the
                    // UI thread, where the caller can't catch them.
                    try {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Utils.logPrint('E', stackTraceToString(e));
                    }
                }
            });
        }
    }

    /**
     * Returns the modal into corresponding json object
     *
     * @param obj Modal
     * @return JSONObject
     */
    public static JSONObject getObjectFromModel(Object obj) {

        // Round-trips through Gson: the object becomes a Gson tree, then text, then an org.json
        // JSONObject. The object must serialise to a JSON object; a string, number, array or null
        // makes getAsJsonObject throw, and that exception is not caught here.
        Gson gson = new GsonBuilder().create();
        // This empty object is returned when org.json rejects the text, so callers get an empty
        // object instead of null.
        JSONObject jsonObject = new JSONObject();
        try {
            // Only JSONException is caught; the Gson step's IllegalStateException for non-object
            // input passes to the caller.
            jsonObject = new JSONObject(gson.toJsonTree(obj).getAsJsonObject().toString());
        } catch (JSONException e) {
            Utils.logPrint('E', stackTraceToString(e));
        }
        return jsonObject;
    }

    /**
     * Check the permission is granted or not.
     *
     * @param activity        {@link Activity}
     * @param permission      {@link String}
     * @param requestCodeSMS_PERMISSION {@link Integer}
     * @return {@link Boolean} true then the permission is granted. false then the
     * permission is not granted
     */
    public static boolean isPermissionGranted(Activity activity, String permission, Integer requestCodeSMS_PERMISSION) {
        // Returns true only when the permission is already held. Otherwise it fires a request and
        // returns false at once. The user's answer arrives later in the activity's
        // onRequestPermissionsResult under the given request code.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission);
            if (shouldShowRequest) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCodeSMS_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCodeSMS_PERMISSION);
            }
            // A false result means "requested, answer pending", not "denied". Callers that act on
            // false must wait for the result callback.
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param activity
     * @param permissionContent
     */
    public static void showPermissionSnackBar(final Activity activity, String permissionContent) {
        // Indefinite snack bar attached to the activity's content view. It stays until it is
        // dismissed or replaced, and its action opens the app-details settings screen through
        // intentToAppInfo.
        Snackbar snackbar = Snackbar.make(
                activity.findViewById(android.R.id.content),
                permissionContent,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getResources().getString(R.string.SETTINGS), new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        intentToAppInfo(activity);
                    }
                });
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(5);
        // Text is allowed up to five lines before showing, so long permission explanations are not
        // truncated.
        snackbar.show();
    }

    /**
     * @param activity
     */
    public static void intentToAppInfo(Activity activity) {
        // Opens the system app-details page for the package id from BuildMode, where the user can
        // change permissions by hand. It is started for result with request code 12, so the return
        // reaches the activity's onActivityResult under that code.
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + BuildMode.getApplicationID());
        mIntent.setData(uri);
        activity.startActivityForResult(mIntent, 12);
    }

    /**
     * @param activity
     * @return
     */
    public static Typeface getFontMedTypeFace(Activity activity) {
        // Loads the bundled lato_medium font resource in the given activity's context.
        Typeface mTypeFace = ResourcesCompat.getFont(activity, R.font.lato_medium);
        return mTypeFace;
    }

    /**
     * @param
     * @return
     */
    public static String getInvoice(int txn_count) {
        // Gives the next six-digit invoice number from a count. 0 gives "000001" and 41 gives
        // "000042" (count + 1, zero-padded by appendzero). Counts of 999999 or more give seven or
        // more digits with no padding.
        if (txn_count != 0) {
            // The increment happens before padding, so the string always names the number after
            // the count passed in.
            String txn_count_inc = appendzero(txn_count + 1);
            return txn_count_inc;
        } else {
            return "000001";
        }
    }

    /**
     * @param
     * @return
     */
    public static String getBatch(int txn_count) {
        // Same rule as getInvoice: the count is incremented and then padded, so 9 becomes
        // "000010". A count of 0 maps straight to "000001".
        if (txn_count != 0) {
            txn_count = txn_count + 1;
            String txn_count_inc = appendzero(txn_count);

            return txn_count_inc;
        } else {
            return "000001";
        }
    }

    /**
     * @return
     */
    public static String getTxnId(int txn_count) {
        // Same arithmetic as getInvoice and getBatch: 0 gives "000001", and n gives n + 1 padded
        // to six digits.
        if (txn_count != 0) {
            String txn_count_inc = appendzero(txn_count + 1);
            return txn_count_inc;
        } else {
            return "000001";
        }
    }

    /**
     * @param txn_count_inc
     * @return
     */
    public static String appendzero(int txn_count_inc) {
        // Left-pads to six digits according to length: 7 becomes "000007" and 12345 becomes
        // "012345". 1234567 keeps all seven digits, because no branch matches.
        String number = String.valueOf(txn_count_inc);
        if (number.length() == 1) {
            number = "00000" + number;
        } else if (number.length() == 2) {
            number = "0000" + number;
        } else if (number.length() == 3) {
            number = "000" + number;
        } else if (number.length() == 4) {
            number = "00" + number;
        } else if (number.length() == 5) {
            number = "0" + number;
        }

        return number;
    }

    /**
     * @param txn_count_inc
     * @return
     */
    public static String appendzero(String txn_count_inc) {

        // String form of the padding rule. Blank or null input is returned untouched, and text of
        // six or more characters is not truncated.
        if (Utils.checkStringValue(txn_count_inc)) {
            if (txn_count_inc.length() == 1) {
                txn_count_inc = "00000" + txn_count_inc;
            } else if (txn_count_inc.length() == 2) {
                txn_count_inc = "0000" + txn_count_inc;
            } else if (txn_count_inc.length() == 3) {
                txn_count_inc = "000" + txn_count_inc;
            } else if (txn_count_inc.length() == 4) {
                txn_count_inc = "00" + txn_count_inc;
            } else if (txn_count_inc.length() == 5) {
                txn_count_inc = "0" + txn_count_inc;
            }
        }
        return txn_count_inc;
    }
    /**
     * @return
     */
    public static String getDateTime() {
        // Current local time as yyyy-MM-dd HH:mm:ss, in the default locale and time zone. A new
        // formatter is built on every call, so no state is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * @return
     */
    public static String getCurrentDate() {
        // Current local date as yyyy-MM-dd, in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * @return
     */
    public static String getCurrentTime() {
        // Current local time of day as HH:mm:ss on the 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * @param args input string
     * @return "" -> enclosed by double quotes
     */
    public static String getStringFormate(String args) {
        // Wraps the text in double quotes with no escaping, so embedded quotes pass through as
        // they are. A null argument gives the word null in quotes.
        return "\"" + args + "\"";
    }

    /**
     * @param getNum
     * @return
     */
    public static String getFourDigitPan(String getNum) {
        // Keeps the last four characters when there are more than four. Shorter, blank or null
        // values are returned as given: "4111111111111111" gives "1111" and "123" stays "123".
        if (Utils.checkStringValue(getNum) && getNum.length() > 4) {
            getNum = getNum.substring(getNum.length() - 4);
        }
        return getNum;
    }

    /**
     * @param amount
     * @return
     */
    public static String getAmountWithoutDollarSign(String amount) {
        // Removes every occurrence of Constants.DOLLAR_SIGN, not just a leading one, then trims.
        // Blank or null input gives an empty string.
        String getAmount = "";
        if (Utils.checkStringValue(amount)) {
            getAmount = amount.replace(Constants.DOLLAR_SIGN, "").trim();
        }
        return getAmount;
    }

    /**
     * @param amount
     * @return
     */
    public static String getAmountWithDollarSign(String amount) {
        // Adds the sign only when it is not already the first character, so calling this twice
        // doesn't double the sign. Blank or null input gives an empty string.
        String getAmount = "";
        if (checkStringValue(amount)) {
            if (amount.startsWith(Constants.DOLLAR_SIGN)) {
                getAmount = amount;
            } else {
                getAmount = Constants.DOLLAR_SIGN + amount;
            }
        }
        return getAmount;
    }

    /**
     * for mobile log session
     *
     * @param type
     * @param msg
     */
    public static void logPrint(char type, String msg) {
        String envType = BuildMode.getBuildMode();
        // Logging is gated on the build mode: only DEV, DEBUG or UAT builds, or Constants.VIEW_LOG
        // being set, write anything. All output uses the DPLog tag, and an unrecognised type
        // character is ignored.
        if (Utils.checkStringValue(envType) && (envType.equalsIgnoreCase("DEV") || envType.equalsIgnoreCase("DEBUG") || envType.equalsIgnoreCase("UAT") || Constants.VIEW_LOG)) {
            switch (type) {
                case 'E':
                    Log.e("DPLog", msg);
                    break;
                case 'D':
                    Log.d("DPLog", msg);
                    break;
                case 'W':
                    Log.w("DPLog", msg);
                    break;
                case 'I':
                /* Prints longer logs */
                    for (int i = 0; i <= msg.length() / 1000; i++) {
                        // Info messages are split into 1000-character slices so that long entries
                        // are not cut by logcat's per-entry limit. A 2500-character message logs
                        // as slices 0-1000, 1000-2000 and 2000-2500, with the last end clamped to
                        // the message length.
                        int start = i * 1000;
                        int end = (i + 1) * 1000;
                        end = end > msg.length() ? msg.length() : end;
                        Log.i("DPLog", msg.substring(start, end));
                    }
                    break;
                case 'V':
                    Log.v("DPLog", msg);
                    break;
            }
        }
    }

    /**
     * WRITES TEXT LOG INTP FILE IN PATH
     *
     * @param text
     */
    private static void appendLog(String text) {
        // The path is relative, so it resolves against the process's working directory. The file
        // is created when missing and then opened in append mode, so each call adds one line.
        File logFile = new File("sdcard/mobilelog.txt");
        if (!logFile.exists()) {
            try {
                // A failed create is only logged; the append below will then fail as well and be
                // logged in turn.
                logFile.createNewFile();
            } catch (IOException e) {
                logPrint('E', stackTraceToString(e));
            }
        }
        try {
            // true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // The FileWriter was opened with append=true, so earlier log lines are kept.
            buf.append(text);
            buf.newLine();
            // Closing flushes the buffered text to the file.
            buf.close();
        } catch (IOException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    public static String getFormattedDate(String dateTime) {
        // Converts yyyyMMddHHmmss text to MM-dd-yyyy HH:mm:ss. After the first call it reuses the
        // cached input formatter. Parse failures give an empty string through formatDate.
        if (simpleDateFormat != null) {
            logPrint('I', "simpleDateFormat:::" + simpleDateFormat);
            return formatDate(simpleDateFormat, dateTime);
        } else {
            // The first call creates the shared English-locale input formatter that later calls
            // reuse. Both branches then go through the same formatDate call.
            simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            logPrint('I', "simpleDateFormat1:::" + simpleDateFormat);
            return formatDate(simpleDateFormat, dateTime);
        }
    }

    /**
     * Format the received date and return MM-dd-yyyy HH:mm:ss format
     *
     * @param simpleDateFormat
     * @param dateTime
     * @return
     */
    private static String formatDate(SimpleDateFormat simpleDateFormat, String dateTime) {
        try {
            // Parses with the caller's formatter, then writes with the shared MM-dd-yyyy HH:mm:ss
            // formatter, which is created on first use. A ParseException yields an empty string; a
            // null dateTime throws NullPointerException, which is not caught.
            Date d = simpleDateFormat.parse(dateTime);

            logPrint('I', "d:::" + d);
            if (outputDateFormat == null) {
                outputDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
                logPrint('I', "outputDateFormat:::" + outputDateFormat);
            }
            logPrint('I', "outputDateFormat.format(d):::" + outputDateFormat.format(d));
            return outputDateFormat.format(d);
        } catch (ParseException e) {
            logPrint('E', stackTraceToString(e));
        }

        return "";
    }

    /**
     * @param dateTime
     * @return
     */
    public static String formatDateMMDDYYYY(String dateTime) {
        // Reformats yyyy-MM-dd HH:mm:ss into MM-dd-yyyy HH:mm:ss using the shared cached
        // formatters. The time part is kept and only the date fields move. Unparseable text
        // returns an empty string.
        try {
            if (simpleDateFormatF == null) {
                simpleDateFormatF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            }

            Date d = simpleDateFormatF.parse(dateTime);

            if (outputDateFormat == null) {
                outputDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
            }

            // The English locale on both formatters keeps digits and separators fixed, whatever
            // the device language.
            return outputDateFormat.format(d);
        } catch (ParseException e) {
            logPrint('E', stackTraceToString(e));
        }
        return "";
    }

    /**
     * Same conversion and failure handling as formatDateMMDDYYYY, sharing the same two cached
     * formatters.
     */
    public static String formatPreSaleDateMMDDYYYY(String dateTime) {
        try {
            if (simpleDateFormatF == null) {
                simpleDateFormatF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            }

            Date d = simpleDateFormatF.parse(dateTime);

            if (outputDateFormat == null) {
                outputDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
            }

            return outputDateFormat.format(d);
        } catch (ParseException e) {
            logPrint('E', stackTraceToString(e));
        }
        return "";
    }

    /**
     * @param dateTime
     * @return
     */
    public static String getPrinterFormatDate(String dateTime) {
        // Reads dd-MM-yyyy HH:mm:ss and returns only the date part as yyyy-MM-dd, dropping the
        // time. The input formatter is built fresh on each call; the output formatter is cached in
        // printerDateFormat.
        try {
            String format = "dd-MM-yyyy HH:mm:ss";

            Utils.logPrint('I', "datetime::::" + dateTime);
            Date d = new SimpleDateFormat(format, Locale.ENGLISH).parse(dateTime);
            Utils.logPrint('I', "date::::" + d);

            if (printerDateFormat == null) {
                printerDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            }
            Utils.logPrint('I', "printerDateFormat.format(d)::::" + printerDateFormat.format(d));
            // A parse failure skips this and returns an empty string below.
            return printerDateFormat.format(d);
        } catch (ParseException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return "";
    }

    /**
     * set error
     *
     * @param editText
     * @param errorMsg
     */
    public static void setError(AppCompatEditText editText, String errorMsg) {
        // Both arguments must be non-null. The error text is shown on the field and focus moves
        // there, so the failing field is the one the user sees.
        if (editText != null && errorMsg != null) {
            editText.setError(errorMsg);
            editText.requestFocus();
        }
    }

    /**
     * @return
     */
    public static String getOsVersion() {
        // These getters return android.os.Build constants, which are fixed for the device and do
        // not change at runtime.
        return Build.VERSION.RELEASE;
    }

    /**
     * @return
     */
    public static String getBuildVersionCodeName() {
        return Build.VERSION.CODENAME;
    }

    /**
     * @return
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @return
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * @return
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * @return
     */
    public static String getDisplay() {
        return Build.DISPLAY;
    }

    /**
     * @return
     */
    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * get Serial Number
     *
     * @return -> return serialNumber
     */
    public static String getDeviceSerialNumber(String deviceModel) {
        // Returns the trimmed serial from getDeviceSerialNumberForOtherDevices, or "unknown" when
        // that lookup is blank or throws.
        String serialNumber = "unknown";
        try {
            String otherDeviceSerialNumber = getDeviceSerialNumberForOtherDevices();
            if (Utils.checkStringValue(otherDeviceSerialNumber)) {
                serialNumber = otherDeviceSerialNumber.trim();
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return serialNumber;
    }

    /**
     * Reads the model from Build on every call rather than taking it as an argument. Only the
     * first two branches log the chosen value.
     */
    public static int getDefaultdefaultInterval() {
        String deviceModel = Utils.getModel();
        try {
            // Tordedex is tested first. Only WizarPOS models get 750; every other case, including an
            // exception, gets 250.
            if (Utils.isTordedexPOSModel(deviceModel)) {
                Utils.logPrint('I', "Device Model-" + deviceModel + "defaultInterval-" + 250);
                return 250;

            } else if (Utils.isWizorPOSModel(deviceModel)) {
                Utils.logPrint('I', "Device Model-" + deviceModel + "defaultInterval-" + 750);
                return 750;

            } else {
                return 250;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return 250;
        }
    }

    /**
     * Serial lookup with two fallbacks: Build.SERIAL first, then the Settings.Secure ANDROID_ID,
     * and finally the literal "unknown" when neither gives usable text or anything throws.
     */
    public static String getDeviceSerialNumberForOtherDevices() {
        String serialNumber = "unknown";
        try {
            serialNumber = getSerialNumber();
            // Build.SERIAL reports the literal "unknown" when the serial can't be read, which is
            // why that string triggers the fallback.
            if (serialNumber.equals("unknown")) {
                // MyApplication.getInstance() supplies the context, so no caller context is
                // needed.
                serialNumber = getAndroidID(MyApplication.getInstance());
                if (!Utils.checkStringValue(serialNumber)) {
                    serialNumber = "unknown";
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            serialNumber = "unknown";
        }

        return serialNumber;
    }

    /**
     * get android id, if serial number is unknown
     *
     * @param context
     * @return
     */
    private static String getAndroidID(Context context) {
        // Reads the per-device ANDROID_ID. Any exception is logged and maps to "unknown". A null
        // result from Settings is passed through and caught by the caller's checkStringValue test.
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return "unknown";
    }

    /**
     * Raw Build.SERIAL, with no fallback.
     */
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Returns the value held in the static ToPService.assignBuildNumber, logging it first. It may
     * be null if that field was never set.
     */
    public static String getCustomBuildNumber() {
        Utils.logPrint('I', "BUILD NUMBERRR  "+ ToPService.assignBuildNumber);
        return ToPService.assignBuildNumber;
    }

    /**
     * Reads the "datetime" field from a JSON response and reformats it through getFormattedDate,
     * from yyyyMMddHHmmss to MM-dd-yyyy HH:mm:ss. Bad JSON, a missing key or a parse failure all
     * give an empty string.
     */
    public static String getDateAndTimeFromTrnData(String trnResponse) {
        String dateTime = "";

        try {
            JSONObject jsonObject = new JSONObject(trnResponse);
            String trnDateTime = jsonObject.getString("datetime");
            dateTime = Utils.getFormattedDate(trnDateTime);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return dateTime;
    }

    /**
     * get card type from card number
     *
     * @param cardNum
     * @return
     */
    public static String getCardType(String cardNum) {
        Utils.logPrint('I', "cardNum:::" + cardNum);
        // Classifies first by length, then by the first six digits, which are tested against the
        // private binRange helpers in a fixed order. The first helper that matches wins, so the
        // order decides any overlapping ranges.
        if (Utils.checkStringValue(cardNum)) {
            boolean flag = Utils.isNumeric(cardNum);
            if (flag) {
                // The six-digit prefix is parsed before any length check, so a numeric string
                // shorter than six characters throws StringIndexOutOfBoundsException.
                int bin = Integer.parseInt(cardNum.substring(0, 6));
                // 16 and 19 digits test five helpers in the same order. 15 digits test only
                // binRangeAE, 13 only binRangeVisa, and 14 tests binRangeDiscover and then
                // binRangeDCI.
                if (cardNum.length() == 16) {
                    if (binRangeVisa(bin)) {
                        return "VISA";
                    } else if (binRangeMaster(bin)) {
                        return "MASTERCARD";
                    } else if (binRangeDiscover(bin)) {
                        return "DISCOVER";
                    } else if (binRangeUnionPay(bin)) {
                        return "Union Pay";
                    } else if (binRangeJcb(bin)) {
                        return "JCB";
                    } else {
                        return "";
                    }
                } else if (cardNum.length() == 15) {
                    if (binRangeAE(bin)) {
                        return "AMERICAN EXPRESS";
                    } else {
                        return "";
                    }
                } else if (cardNum.length() == 13) {
                    if (binRangeVisa(bin)) {
                        return "VISA";
                    } else {
                        return "";
                    }
                } else if (cardNum.length() == 19) {
                    if (binRangeVisa(bin)) {
                        return "VISA";
                    } else if (binRangeMaster(bin)) {
                        return "MASTERCARD";
                    } else if (binRangeDiscover(bin)) {
                        return "DISCOVER";
                    } else if (binRangeUnionPay(bin)) {
                        return "Union Pay";
                    } else if (binRangeJcb(bin)) {
                        return "JCB";
                    } else {
                        return "";
                    }
                } else if (cardNum.length() == 14) {
                    // A 14-digit number that matches neither helper falls out of this block to the
                    // final empty result.
                    if (binRangeDiscover(bin)) {
                        return "DISCOVER";
                    } else if (binRangeDCI(bin)) {
                        return "Diner's Club";
                    }
                }
            }
        }
        // Non-numeric, blank or null input, and unlisted lengths such as 17 digits, all give an
        // empty string.
        return "";
    }

    /**
     * get Card Type Image
     *
     * @param cardType
     * @return
     */
    public static Integer getCardTypeImage(String cardType) {
        // Maps a brand label to a drawable. Labels are compared ignoring case, except the all-caps
        // short label in the third test, which uses equals. Unknown, blank or null labels get the
        // generic card icon, as does the one label that maps to it explicitly.
        if (checkStringValue(cardType)) {
            if (cardType.equalsIgnoreCase("VISA")) {
                return R.drawable.ic_visa;
            } else if (cardType.equalsIgnoreCase("DISCOVER")) {
                return R.drawable.ic_discover;
            } else if (cardType.equalsIgnoreCase("American Express") || cardType.equals("AMEX")) {
                return R.drawable.ic_american_express;
            } else if (cardType.equalsIgnoreCase("JCB")) {
                return R.mipmap.jcblogo;
            } else if (cardType.equalsIgnoreCase("MasterCard")) {
                return R.drawable.ic_mastercard;
            } else if (cardType.equalsIgnoreCase("Diner's Club")) {
                return R.drawable.ic_dinners_club;
            } else if (cardType.equalsIgnoreCase("Union Pay")) {
                return R.mipmap.ic_unionpay;
            } else if (cardType.equalsIgnoreCase("Carte Blanche")) {
                return R.drawable.ic_credit_card;
            } else {
                return R.drawable.ic_credit_card;
            }
        }
        return R.drawable.ic_credit_card;
    }

    /**
     * remove a leading "0" from the amount
     *
     * @param amount
     * @return
     */
    public static String removePrefixZeroFromAmount(String amount) {
        // Drops only one leading zero: "0.50" becomes ".50" and "007" becomes "07". Other values
        // are unchanged.
        if (checkStringValue(amount)) {
            if (amount.startsWith("0")) {
                amount = amount.substring(1);
            }
        }
        return amount;
    }

    /**
     * @param deviceModel
     * @return
     */
    public static boolean isPrinterHardwareEnabled(String deviceModel) {
        // This list is kept separately from isWizorPOSModel and isTordedexPOSModel. QD5, Q3, P5 and
        // L200 are not in it.
        return Utils.checkStringValue(deviceModel) && (deviceModel.equalsIgnoreCase("WIZARPOS Q2") || deviceModel.equalsIgnoreCase("WIZARPOS Q2(Q2)") || deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD2)")
                || deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD4)") || deviceModel.equalsIgnoreCase("P3") || deviceModel.equalsIgnoreCase("P1") || deviceModel.equalsIgnoreCase("P8"));
    }

    public static boolean isWizorPOSModel(String deviceModel) {
        // Matches the exact model strings ignoring case, plus any model that contains the listed
        // substring, which is matched case-sensitively. A null model throws NullPointerException,
        // unlike isTordedexPOSModel, which checks first.
        return deviceModel.equalsIgnoreCase("WIZARPOS Q2") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q2(Q2)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD2)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD5)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD4)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q3(QD3)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q3") ||
                deviceModel.equalsIgnoreCase("TA") || deviceModel.contains("WIZORPOS");
    }

    public static boolean isWizorPOSQD2Model(String deviceModel) {
        // A subset of isWizorPOSModel. Null input throws.
        return (deviceModel.equalsIgnoreCase("WIZARPOS Q2") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q2(Q2)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD2)"));
    }

    public static boolean isWizorPOSQD3Model(String deviceModel) {
        // Accepts one string that isWizorPOSModel does not list, so a model can pass this test and
        // fail that one. Null input throws.
        return (deviceModel.equalsIgnoreCase("WIZARPOS Q3(QD3)") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q3") ||
                deviceModel.equalsIgnoreCase("WIZARPOS Q3(Q3)"));
    }
    public static boolean isWizorPOSModelQD4(String deviceModel) {
        // A single exact model, ignoring case. Null input throws.
        return deviceModel.equalsIgnoreCase("WIZARPOS Q2(QD4)");
    }

    /**
     * @param deviceModel
     * @return
     */
    public static boolean isTordedexPOSModel(String deviceModel) {
        // Null-safe: blank or null models give false before any comparison.
        return Utils.checkStringValue(deviceModel) && (deviceModel.equalsIgnoreCase("P3") ||
                deviceModel.equalsIgnoreCase("P1") ||
                deviceModel.equalsIgnoreCase("P5") ||
                deviceModel.equalsIgnoreCase("L200") ||
                deviceModel.equalsIgnoreCase("P8"));
    }

    public static boolean isTordedexP3Model(String deviceModel) {
        // Excludes P5 and L200 from the Tordedex set.
        return Utils.checkStringValue(deviceModel) && (deviceModel.equalsIgnoreCase("P3") ||
                deviceModel.equalsIgnoreCase("P1") ||
                deviceModel.equalsIgnoreCase("P8"));
    }

    public static boolean isTordedexP3ModelPin(String deviceModel) {
        // Narrower still: P3 and P1 only.
        return Utils.checkStringValue(deviceModel) && (deviceModel.equalsIgnoreCase("P3") || deviceModel.equalsIgnoreCase("P1"));
    }

    public static boolean isTordedexP1Model(String deviceModel) {
        // Null-safe single-model check.
        if (Utils.checkStringValue(deviceModel)) {
            return deviceModel.equalsIgnoreCase("P1");
        } else {
            return false;
        }
    }

    /**
     * @param deviceModel
     * @return
     */
    public static boolean isTordedexPOSP5Model(String deviceModel) {
        // No null check here, unlike isTordedexPOSModel, so a null model throws.
        return deviceModel.equalsIgnoreCase("P5") ||
                deviceModel.equalsIgnoreCase("L200");
    }

    /**
     * @param deviceModel
     * @return
     */
    public static String getDeviceManufacturerShortName(String deviceModel) {
        if (Utils.checkStringValue(deviceModel)) {
            // WizarPOS is tested before Tordedex.
            if (Utils.isWizorPOSModel(deviceModel)) {
                return "WizardPOS";
            } else if (Utils.isTordedexPOSModel(deviceModel)) {
                return "Tordedex";
            } else {
                return "Android Phone";
            }
        } else {
            return "unknown";
        }
    }

    /**
     * get device model short name
     *
     * @param deviceModel
     * @return
     */
    public static String getDeviceModelShortName(String deviceModel) {
        if (Utils.checkStringValue(deviceModel)) {
            // The switch is exact and case-sensitive, unlike the model helpers, so lower-case
            // input and models such as "P1" and "P8" reach the default. Any default model without
            // the listed substring is reported as "Tap On Phone".
            switch (deviceModel) {
                case "WIZARPOS Q2(Q2)":
                case "WIZARPOS Q2":
                    return "QD2";
                case "WIZARPOS Q2(QD2)":
                    return "QD2";
                case "WIZARPOS Q2(QD5)":
                    return "QD5";
                case "WIZARPOS Q2(QD4)":
                    return "QD4";
                case "WIZARPOS Q3(QD3)":
                    return "QD3";
                case "P3":
                    return "P3";
                case "P5":
                case "L200":
                    return "P5";
                default:
                    if (deviceModel.contains("WIZORPOS")) {
                        return "QD2";
                    } else {
                        return "Tap On Phone";
                    }
            }
        } else {
            return "unknown";
        }
    }

    /**
     * remove decimal part from double string - 2000.00 => 200000
     *
     * @param amount
     * @return
     */
    public static String removeDecimalFromAmount(String amount) {
        // Removes every dot, so this scales by 100 only when the amount has exactly two decimals:
        // "2000.5" becomes "20005".
        return amount.replaceAll("\\.", "").trim();
    }

    /**
     * crash log
     *
     * @param e
     * @return
     */
    public static String stackTraceToString(Throwable e) {
        // Uses the same build-mode gate as logPrint. In other builds it returns an empty string,
        // so the traces passed to logPrint are empty there.
        String envType = BuildMode.getBuildMode();
        if (Utils.checkStringValue(envType) && (envType.equalsIgnoreCase("DEV") || envType.equalsIgnoreCase("DEBUG") || envType.equalsIgnoreCase("UAT") || Constants.VIEW_LOG)) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        } else {
            return "";
        }
    }

    /**
     * validate email format
     *
     * @param email email string to be validated
     * @return valid email := true and invalid email = false
     */

    public static boolean isValidEmail(String email) {
        String regex = "^[A-Za-z0-9+_.-]+@(.+)$";
        Pattern pattern = Pattern.compile(regex);
        // Validity is decided by android.util.Patterns.EMAIL_ADDRESS over the whole string. Null
        // and empty strings give false before the match.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * compare the max tip percentage And tip Percentage(ie user entered or the default percentage's value)
     *
     * @param maxTipLimit        value of the MAX tip percentage
     * @param tipPercentageValue value user  has entered or selected the default percentage
     * @return it returns true if the tipPercentageValue is less than or equal to (ie maxTipLimit) else,
     * returns false
     */
    public static boolean compareTwoValues(String maxTipLimit, String tipPercentageValue) {
        //Max
        double f1 = Double.parseDouble(maxTipLimit);

        //tip, other
        double f2 = Double.parseDouble(tipPercentageValue);

        // True when the max is greater than or equal to the tip: ("20", "15") and ("20", "20")
        // give true, and ("20", "25") gives false. Both strings must parse as doubles, or the call
        // throws.
        int result = Double.compare(f1, f2);

        Utils.logPrint('E', "max" + " " + f1 + " tip" + " " + f2);
        if (result > 0) {
            Utils.logPrint('E', "f1 is greater than f2");
            return true;
        } else if (result < 0) {
            Utils.logPrint('E', "f1 is less than f2");
            return false;
        } else {
            Utils.logPrint('E', "f1 is equal to f2");
            return true;
        }
    }

    public static Double maxOfTwoValues(String maxTipLimit, String tipPercentageValue) {
        //Max
        double f1 = Double.parseDouble(maxTipLimit);

        //tip, other
        double f2 = Double.parseDouble(tipPercentageValue);

        // Returns the larger value, or the tip value on a tie, so ("20", "25") gives 25.0.
        // Unparseable text throws.
        int result = Double.compare(f1, f2);

        Utils.logPrint('E', "max" + " " + f1 + " tip" + " " + f2);
        if (result > 0) {
            Utils.logPrint('E', "f1 is greater than f2");
            return f1;
        } else if (result < 0) {
            Utils.logPrint('E', "f1 is less than f2");
            return f2;
        } else {
            Utils.logPrint('E', "f1 is equal to f2");
            return f2;
        }
    }

    /**
     * get only amount from sub cents
     *
     * @param amount
     * @return
     */
    public static int getOnlyAmount(String amount) {
        if (checkStringValue(amount)) {
            // The integer part before the first dot: "12.34" gives 12 and "12" gives 12. Any
            // non-digit text, such as a currency sign, makes parseInt throw.
            return Integer.parseInt(amount.split("\\.")[0]);
        }
        return 0;
    }

    /**
     * get only cents from sub cents
     *
     * @param amount
     * @return
     */
    public static int getOnlyCents(String amount) {
        if (checkStringValue(amount)) {
            // The digits after the first dot, parsed as an int, so "12.34" gives 34 and "12.05"
            // gives 5. A value without a dot has no index 1 and throws
            // ArrayIndexOutOfBoundsException.
            return Integer.parseInt(amount.split("\\.")[1]);
        }
        return 0;
    }

    public static String signatureFileName(int txnType, String referenceId) {
        String imageName = "sale_";
        // Maps type codes 1, 3, 4 and 5 to a file prefix; any other code keeps "sale_". For
        // example, (3, "R7") gives "refund_R7.png".
        switch (txnType) {
            case 1:
                imageName = "sale_";
                break;
            case 3:
                imageName = "refund_";
                break;
            case 4:
                imageName = "preAuth_";
                break;
            case 5:
                imageName = "ticket_";
                break;
        }
        String signatureFileName = imageName + referenceId + ".png";
        return signatureFileName;
    }

    /**
     * Delete file from specified folder
     *
     * @param filePAth file path
     */
    public static void deleteFile(String filePAth) {
        // Deletes only if the file exists. The boolean from delete is not checked, and a directory
        // that has contents is not removed.
        File document = new File(filePAth);
        if (document.exists()) {
            document.delete();
        }
    }

    /**
     * delete the signature directory
     *
     * @param
     */
    public synchronized static void deleteSignDirectory(Context context) {
        Utils.logPrint('I', "syn-------------------------14");
        // Skipped entirely in wallet mode. Otherwise it removes the Signatures folder tree under
        // the app's external files directory. Any exception is logged and swallowed, so callers
        // never see a failure.
        try {
            if (!BaseActivity.isWalletMode()) {
                File folder = new File(context.getExternalFilesDir(null), "/IPosGo/Signatures/");
                deleteDirectory(folder);
            }
        } catch (Exception e) {
            Utils.logPrint('I', "deleteReversalTxn deleteSignDirectory Exception" + e.getLocalizedMessage());
        }
    }

    /**
     * recursively deletes directory
     */
    public static void deleteDirectory(File fileOrDirectory) {
        // Depth-first: children are deleted before their parent, because File.delete fails on a
        // non-empty directory. A directory whose listing returns null makes requireNonNull throw
        // NullPointerException.
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory())
                for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                    deleteDirectory(child);
            // The result of each delete is only logged; a failure here does not stop the sibling
            // deletions.
            boolean b = fileOrDirectory.delete();
            Utils.logPrint('I', "SignCheck Utils fileOrDirectory : " + fileOrDirectory + " Deleted : " + b);
        }
    }

    /**
     * Bracketed Text
     *
     * @param textToBracket
     * @return
     */
    public static String getBracketedTxt(String textToBracket) {
        // Wraps text in parentheses, so "5" becomes "(5)" and null becomes "(null)".
        return "(" + textToBracket + ")";
    }

    /**
     * Converting dp to pixel
     *
     * @param dp
     * @param context
     * @return
     */
    public static float dpToPixels(int dp, Context context) {
        Resources r = context.getResources();
        // Scales by the display density: 16 dp on a density-2.0 screen gives 32.0 px. The result
        // is not rounded.
        float px = dp * (r.getDisplayMetrics().density);
        return px;
    }

    public static long getAmount(String amount) {
        // Strips the sign and every dot, then parses the remaining digits, so "$12.34" gives 1234
        // and "12.5" gives 125. The scale therefore depends on the input already having two
        // decimals. Any other leftover text, such as a comma, makes parseLong throw.
        String sAmount = amount.replace(Constants.DOLLAR_SIGN, "").replace(".", "").trim();
        if (Utils.checkStringValue(sAmount)) {
            return Long.parseLong(sAmount);
        } else {
            return 00L;
        }
    }

    public static String getPreSaleAmount(String amount) {
        // Same stripping as getAmount, but returns the digit text without parsing it.
        return amount.replace(Constants.DOLLAR_SIGN, "").replace(".", "").trim();
    }

    /**
     * Hex to ascii in java
     *
     * @param txtInHex - txt in hex
     */
    public static String hexToString(String txtInHex) {
        // Two hex characters make one byte, 00 to FF. An odd length throws. Bytes are decoded with
        // the default charset.
        byte[] txtInByte = new byte[txtInHex.length() / 2];
        int j = 0;
        for (int i = 0; i < txtInHex.length(); i += 2) {
            // Each pair of hex digits becomes one byte at index j, so "41" gives the single byte
            // 0x41, which decodes to "A".
            txtInByte[j++] = (byte) Integer.parseInt(txtInHex.substring(i, i + 2), 16);
        }
        return new String(txtInByte);
    }

    /**
     * @param data
     * @return
     */
    public static String getStringFromHex(String data) {
        // Each pair of hex digits becomes one char by code value, so "414243" gives "ABC". An odd
        // length throws ArrayIndexOutOfBoundsException on the missing second digit.
        String output = "";
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i = i + 2) {
            output = output + (char) Integer.parseInt(chars[i] + "" + chars[i + 1], 16);
        }
        return output;
    }

    public static String getCurrentBatchDate() {
        //Get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        // Returns tomorrow's date as yyyy-MM-dd: the calendar is moved forward one day before
        // formatting.
        if (formatter == null) {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
        cal.add(Calendar.DATE, 1);
        return formatter.format(cal.getTime());
    }

    public static String getBatchLimitDate() {
        //Get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        if (formatter == null) {
            formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
        // Thirty days before today, as yyyy-MM-dd. Calendar.add rolls the month and year as
        // needed.
        cal.add(Calendar.DATE, -30);
        return formatter.format(cal.getTime());

    }

    /**
     * Return true if card number is valid
     *
     * @param newCardNumber
     * @return
     */
    public static boolean isValidcNumber(long newCardNumber) {
        // Three tests must all pass: 13 to 19 digits, a leading 2, 3, 4, 5 or 6 (or 37), and the
        // Luhn check, where doubled even-place digits plus odd-place digits sum to a multiple of
        // 10. Worked: 4111111111111111 gives 22 and 8, a total of 30, so it passes.
        return (getSize(newCardNumber) >= 13 &&
                getSize(newCardNumber) <= 19) &&
                (prefixMatched(newCardNumber, 4) ||
                        prefixMatched(newCardNumber, 5) ||
                        prefixMatched(newCardNumber, 37) ||
                        prefixMatched(newCardNumber, 2) ||
                        prefixMatched(newCardNumber, 3) ||
                        prefixMatched(newCardNumber, 6)) &&
                ((sumOfDoubleEvenPlace(newCardNumber) +
                        sumOfOddPlace(newCardNumber)) % 10 == 0);
    }

    /** Return sum of the doubled even-place digits */
    public static int sumOfDoubleEvenPlace(long number) {
        // Walks leftwards from the second-to-last digit in steps of two, doubling each digit and
        // folding two-digit results through getDigit, so a 7 doubles to 14 and adds 5.
        int sum = 0;
        String num = number + "";
        // The index is computed from the digit count, so the rightmost digit is always at an odd
        // place, whatever the length.
        for (int i = getSize(number) - 2; i >= 0; i -= 2) {
            sum += getDigit(Integer.parseInt(num.charAt(i) + "") * 2);
        }
        return sum;
    }

    /**
     * Return this number if it is a single digit, otherwise, return the sum of the two digits
     *
     * @param number
     * @return
     */
    public static int getDigit(int number) {
        // Folds a doubled digit: 14 gives 1 + 4 = 5 and 18 gives 9. Inputs below 9 come back as
        // they are, and 9 itself also gives 9 through the fold.
        if (number < 9)
            return number;
        return number / 10 + number % 10;
    }

    /**
     * Return sum of odd-place digits in number
     *
     * @param number
     * @return
     */
    public static int sumOfOddPlace(long number) {
        // Sums every second digit, starting from the last one, without doubling.
        int sum = 0;
        String num = number + "";
        for (int i = getSize(number) - 1; i >= 0; i -= 2)
            sum += Integer.parseInt(num.charAt(i) + "");
        return sum;
    }

    /**
     * Return true if the digit d is a prefix for number
     *
     * @param number
     * @param d
     * @return
     */
    public static boolean prefixMatched(long number, int d) {
        // Compares the first n digits of number with d, where n is the digit count of d:
        // prefixMatched(4111..., 4) is true, and so is prefixMatched(3712..., 37).
        return getPrefix(number, getSize(d)) == d;
    }

    /**
     * Return the number of digits in d
     *
     * @param d
     * @return
     */
    public static int getSize(long d) {
        // Counts digits through the decimal string, so a negative number also counts its minus
        // sign.
        String num = d + "";
        return num.length();
    }

    /**
     * Return the first k number of digits from
     *
     * @param number
     * @param k
     * @return
     */
    public static long getPrefix(long number, int k) {
        // A number with k or fewer digits is returned whole, so getPrefix(42, 3) gives 42.
        if (getSize(number) > k) {
            String num = number + "";
            return Long.parseLong(num.substring(0, k));
        }
        return number;
    }

    public static String getCardTypeFromcNumber (String number){
        if(number != null)
        {
            // The tests run in this order and the first hit wins: 13 to 16 digits with a leading
            // 4; 16 digits with 51 to 55; 16 with 6011; 15 with 34 or 37; and finally 16 digits
            // starting with 3, or 15 starting with 2131 or 1800.
            if(number.length() >= 13 && number.length() <= 16 && number.startsWith("4"))
                return "VISA";
            //MasterCard	MAESTRO/MASTER CARD	5 - contains any digits 16
            if(number.length() == 16){
                // Reached only for 16-digit numbers. A non-digit in the first two characters makes
                // parseInt throw.
                int first2digits = Integer.parseInt(number.substring(0, 2));
                if(first2digits >= 51 && first2digits <= 55)
                    return "MASTERCARD";
            }
            //Discover	DISCOVERS CARD	Starts with 6011 16
            if(number.length() == 16 && number.startsWith("6011"))
                return "DISCOVER";
            //American Express	AMEX CARD	Starts with 34 or 37 15
            else if(number.length() == 15 && (number.startsWith("34") || number.startsWith("37")))
                return "AMERICAN EXPRESS";
            //JCB	JCB CARD	Starts with 3 16 and Starts with 2131 or 1800 15
            else if((number.length() == 16 && number.startsWith("3")) ||
                    (number.length() == 15 && (number.startsWith("2131") || number.startsWith("1800"))))
                return "JCB";
        } //number != null

        // Unmatched patterns and null input return null, not an empty string as getCardType does.
        return null;
    }

    public static int getCardTypeImageDrawable (String type){
        if(checkStringValue(type)){
            // Compares on the English upper-cased label, so any case works. It has no entry for
            // the label that getCardTypeImage maps to ic_unionpay, so that label gets the generic
            // icon here.
            switch (type.toUpperCase(Locale.ENGLISH)){
                case "VISA":
                    return R.drawable.ic_visa;
                case "DISCOVER":
                    return R.drawable.ic_discover;
                case "AMERICAN EXPRESS":
                case "AMEX":
                    return R.drawable.ic_american_express;
                case "JCB":
                    return R.mipmap.jcblogo;
                case "MASTERCARD":
                    return R.drawable.ic_mastercard;
                case "DINER'S CLUB":
                    return R.drawable.ic_dinners_club;
                case "CARTE BLANCHE":
                    return R.drawable.ic_credit_card;
                default:
                    return R.drawable.ic_credit_card;
            }
        }
        return R.drawable.ic_credit_card;
    }

    /**
     * @param txnTitle
     * @return always false, no transaction is restricted to the local point
     */
    public static boolean isLocalTransaction(String txnTitle) {
        // Returns false whatever title is passed.
        return false;
    }

    public static boolean isAllowTransactionForVoid(String txnType) {
        // Blank or null types are never voidable.
        if (!checkStringValue(txnType)) {
            return false;
        }
        // Case-sensitive match on exact labels: the listed gift, EBT inquiry, cash and void types
        // return false, and anything else, in any spelling, returns true.
        switch (txnType) {
            case "Redeem":
            case "Replace":
            case "Balance inquiry":
            case "Add points":
            case "EBT BALANCE INQUIRY":
            case "Activation":
            case "CASH":
            case "Void":
            case "Use points":
            case "Add value":
            case "Deactivate card":
                return false;
            default:
                return true;
        }
    }

    public static boolean isAllowTransactionForTipAdjust(Transaction transaction) {
        // A voided transaction can't be tip-adjusted. Otherwise only SALE and TICKET titles
        // qualify, ignoring case. A null title throws NullPointerException.
        if(transaction.isVoided()){
            return false;
        }
        return transaction.getTransactionTitle().equalsIgnoreCase("SALE")
                || transaction.getTransactionTitle().equalsIgnoreCase("TICKET");
    }

    public static boolean isAllowToReprint(String type) {
        if (checkStringValue(type)) {
            // Only the exact, case-sensitive "CASH" blocks a reprint, so "cash" is allowed. Blank
            // or null types return false.
            if ("CASH".equals(type)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    public static String getTransactionTitlePrefix(String title) {
        // Maps a title to a two-letter code, or "-" when the title is blank or unknown. Matching
        // is case-sensitive, and some codes are shared: "VA" for VOID PREAUTH, VOID ADDVALUE and
        // VOID PRE-AUTH, "VR" for DEBIT REFUND and VOID REFUND, and "VT" for VOID TICKET and VOID
        // ACTIVATION. A code alone therefore does not identify the title.
        String prefix = "-";
        if (checkStringValue(title)) {
            switch (title) {
                case "SALE":
                case "EBT CASH":
                case "EBT FOOD":
                    prefix = "SL";
                    break;
                case "REFUND":
                case "EBT REFUND":
                    prefix = "RT";
                    break;
                case "PREAUTH":
                case "PRE-AUTH":
                    prefix = "AU";
                    break;
                case "TICKET":
                    prefix = "TK";
                    break;
                case "VOID":
                    prefix = "VD";
                    break;
                case "DEBIT SALE":
                    prefix = "DS";
                    break;
                case "DEBIT REFUND":
                    prefix = "VR";
                    break;
                case "Store Credit":
                case "STORE CREDIT":
                    prefix = "SC";
                    break;
                case "GIFT":
                    prefix = "GF";
                    break;
                case "CASH":
                    prefix = "CS";
                    break;
                case "VOID PREAUTH":
                    prefix = "VA";
                    break;
                case "VOID SALE":
                    prefix = "VS";
                    break;
                case "VOID REFUND":
                    prefix = "VR";
                    break;
                case "TRANSFER":
                    prefix = "RF";
                    break;
                case "VOID TICKET":
                    prefix = "VT";
                    break;
                case "ACTIVATION":
                    prefix = "AT";
                    break;
                case "CARD ISSUANCE":
                case "CARD_ISSURANCE":
                    prefix = "CI";
                    break;
                case "VOID_CARD_ISSURANCE":
                case "VOID CARD ISSUANCE":
                    prefix = "IV";
                    break;
                case "BALANCE_INQ":
                case "BALANCE INQUIRY":
                case "BALANCE ENQ":
                    prefix = "BI";
                    break;
                case "REDEMPTION":
                    prefix = "RD";
                    break;
                case "WALLET":
                    prefix = "SP";
                    break;
                case "REPLACE":
                    prefix = "GR";
                    break;
                case "VOID REDEMPTION":
                    prefix = "RV";
                    break;
                case "ADD VALUE":
                case "ADD_VALUE":
                case "ADDVALUE":
                    prefix = "AV";
                    break;
                case "VOID ADDVALUE":
                    prefix = "VA";
                    break;
                case "ADD_POINTS":
                case "ADD POINTS":
                case "ADDPOINTS":
                    prefix = "AP";
                    break;
                case "VOID PRE-AUTH":
                    prefix = "VA";
                    break;
                case "VOID ACTIVATION":
                    prefix = "VT";
                    break;
            }
        }
        return prefix;
    }

    public static int getTransactionTitleCode(String title) {
        // Numeric type code for a title, or 0 when the title is blank or unknown. Several titles
        // share a code: the four sale titles give 1, and the three refund titles give 3, as does
        // "EBT".
        int code = 0;
        if (checkStringValue(title)) {
            switch (title) {
                case "SALE":
                case "DEBIT SALE":
                case "EBT CASH":
                case "EBT FOOD":
                    code = 1;// Sale
                    break;
                case "VOID":
                    code = 2;// Void
                    break;
                case "REFUND":
                case "DEBIT REFUND":
                case "EBT REFUND":
                    code = 3;// Refund
                    break;
                case "CASH":
                case "PREAUTH":
                case "PRE-AUTH":
                    code = 4;// Preauth
                    break;
                case "EBT":
                    code = 3;
                    break;
                case "TICKET":
                    code = 5;// Ticket
                    break;
                case "GIFT":
                    code = 7;
                    break;
            }
        }
        return code;
    }

    public static String getCardTypePrefix(String type) {
        // Three-character print code per brand label, matched on the English upper-cased label.
        // Unlisted labels give "-".
        String cartType = "-";
        if (checkStringValue(type)) {
            switch (type.toUpperCase(Locale.ENGLISH)) {
                case "VISA":
                    cartType = "VIS";
                    break;
                case "DISCOVER":
                    cartType = "DIS";
                    break;
                case "AMERICAN EXPRESS":
                case "AMEX":
                    cartType = "AMX";
                    break;
                case "JCB":
                    cartType = "JCB";
                    break;
                case "MASTERCARD":
                    cartType = "M/C";
                    break;
                case "DINER'S CLUB":
                    cartType = "DCI";
                    break;
                case "UNION PAY":
                    cartType = "U/P";
                    break;
                case "CARTE BLANCHE":
                    cartType = "CB";
                    break;
                case "DEBIT":
                    cartType = "DBT";
                    break;
                case "EBT":
                    cartType = "EBT";
                    break;
            }
        }
        return cartType;
    }

    public static String getCardTypeForPrinter(String type) {
        // Lower-case printer key per brand label, using the same label set as getCardTypePrefix.
        // Unlisted labels give "-".
        String cartType = "-";
        if (checkStringValue(type)) {
            switch (type.toUpperCase(Locale.ENGLISH)) {
                case "VISA":
                    cartType = "visa";
                    break;
                case "DISCOVER":
                    cartType = "discover";
                    break;
                case "AMERICAN EXPRESS":
                case "AMEX":
                    cartType = "amex";
                    break;
                case "JCB":
                    cartType = "jcb";
                    break;
                case "MASTERCARD":
                    cartType = "master";
                    break;
                case "DINER'S CLUB":
                    cartType = "dinerclub";
                    break;
                case "UNION PAY":
                    cartType = "unionpay";
                    break;
                case "CARTE BLANCHE":
                    cartType = "carteblanche";
                    break;
                case "DEBIT":
                    cartType = "debit";
                    break;
                case "EBT":
                    cartType = "ebt";
                    break;
            }
        }
        return cartType;
    }

    public static String getCardLast4Digits(String panNumber) {
        // The last four characters for values of five or more. Values of one to four characters
        // come back unchanged, and blank or null gives "-".
        if (Utils.checkStringValue(panNumber)) {
            if (panNumber.length() >= 5) {
                int len = panNumber.length();
                panNumber = panNumber.substring(len - 4);
            }
        } else {
            panNumber = "-";
        }
        return panNumber;
    }

    public static String getCardMaskPAN(String panNumber) {
        if (Utils.checkStringValue(panNumber)) {
            // Keeps the first six and last four characters joined directly, with no mask
            // characters between them, so "4111111111111111" gives "4111111111". Values under ten
            // characters are returned whole, and blank or null gives an empty string.
            if (panNumber.length() >= 10) {
                int len = panNumber.length();
                panNumber = panNumber.substring(0, 6) + panNumber.substring(len - 4);
            }
        } else {
            panNumber = "";
        }
        return panNumber;
    }

    /**
     * Format the amount with 2 decimals, empty string on failure
     *
     * @param sumAmount
     * @return
     */
    public static String getFormattedDoubleNumber(double sumAmount) {
        String getAmount = "";
        try {
            // NaN skips formatting and returns the empty default. Infinite values make BigDecimal
            // throw, and the empty catch turns that into the same empty result.
            if (!Double.isNaN(sumAmount)) {
                // String.valueOf may produce exponent form such as "1.0E7", which BigDecimal
                // accepts; the result is then "10000000.00".
                getAmount = convertData(String.valueOf(sumAmount));
            }
        } catch (Exception e) {
        }
        return getAmount;
    }

    /**
     * Format the amount with 2 decimals, "0.0" on failure
     *
     * @param sumAmount
     * @return
     */
    public static String getFormattedStringNumber(String sumAmount) {
        try {
            // Blank or null gives "", text BigDecimal can't parse gives "0.0", and anything else
            // becomes a two-decimal string: "2.345" gives "2.35" and "7" gives "7.00".
            return checkStringValue(sumAmount) ? convertData(sumAmount) : "";
        } catch (Exception e) {
            return "0.0";
        }
    }

    public static String convertData(String sumAmount) {
        // Parses the decimal text exactly, so no binary floating-point error enters the rounding.
        // HALF_UP rounds 0.125 to "0.13" and -0.125 to "-0.13", away from zero.
        BigDecimal bd = new BigDecimal(sumAmount);

        // round to 2 decimals with HALF_UP
        BigDecimal rounded = bd.setScale(2, RoundingMode.HALF_UP);

        return rounded.toString();
    }

    public static String checkAmountIsNegativeSign(String sumAmount) {
        try {
            // Negative values are shown in parentheses and formatted to two decimals, so "-5"
            // gives "(" + sign + "5.00)". Non-negative values keep the caller's text, so "5" gives
            // sign + "5". Unparseable text also just gets the sign prefix.
            double sum = Double.parseDouble(sumAmount);
            String amount = "";
            // Math.abs runs before formatting, so the minus sign never appears inside the
            // parentheses.
            if (sum < 0) {
                sum = Math.abs(sum);
                amount = "(" + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(sum) + ")";
            } else {
                amount = Constants.DOLLAR_SIGN + sumAmount;
            }

            return amount;
        } catch (NumberFormatException el) {
            return Constants.DOLLAR_SIGN + sumAmount;
        }
    }

    public static String checkIfTipAdjustedToTransaction(String sumAmount, String tipAmount) {
        String getAmount = "";
        if (checkStringValue(tipAmount)) {
            try {
                // With a non-blank tip, the two values are added and formatted to two decimals, so
                // "10.00" and "1.5" give sign + "11.50". A blank tip returns the sale text with
                // the sign, unformatted. A parse failure returns Constants.DEFAULT_AMOUNT.
                double sum = Double.parseDouble(sumAmount) + Double.parseDouble(tipAmount);
                getAmount = Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(sum);
            } catch (NumberFormatException e) {
                getAmount = Constants.DEFAULT_AMOUNT;
            }
        } else {
            getAmount = Constants.DOLLAR_SIGN + sumAmount;
        }

        return getAmount;
    }

    public static String formatAmountForPrinter(String totalAmount) {
        if (checkStringValue(totalAmount)) {
            // Removes every minus sign, scales to cents and rounds, so "-12.34" gives "1234".
            // Math.round absorbs small floating-point error in the product. Blank or null gives
            // "0000", and text that doesn't parse throws.
            double am = Double.parseDouble(totalAmount.replaceAll("\\-", "").trim()) * 100;
            long amt = Math.round(am);
            return String.valueOf(amt);
        } else {
            return "0000";
        }
    }

    /**
     * Get Device Name To Printdevice
     *
     * @param deviceModel
     * @return
     */
    public static String getDeviceNameToPrint(String deviceModel) {
        // Short print label for the device maker, or empty for other models. A null model throws
        // inside isWizorPOSModel.
        if (Utils.isWizorPOSModel(deviceModel)) {
            return "WIZAR";
        } else if (Utils.isTordedexPOSModel(deviceModel)) {
            return "KOZAN";
        } else {
            return "";
        }
    }

    /**
     * get formated serial number
     *
     * @param context
     * @param serialNumber
     * @return
     */
    public static String getFormattedSerialNumber(Context context, String serialNumber) {
        String serialNo = "";
        // Blank, null and the literal "unknown" produced by the serial lookups all show the
        // localized not_available text.
        if (Utils.checkStringValue(serialNumber)) {
            if (serialNumber.equalsIgnoreCase("unknown")) {
                serialNo = context.getResources().getString(R.string.not_available);
            } else {
                serialNo = serialNumber;
            }
        } else {
            serialNo = context.getResources().getString(R.string.not_available);
        }
        return serialNo;
    }

    /**
     * @param domainName
     * @return
     */
    public static String checkAddress(String domainName) {
        // The lookup runs on a new thread, because Android does not allow network calls on the
        // main thread. The method returns an empty string straight away without waiting for the
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://" + domainName + "/");

                    InetAddress address = InetAddress.getByName(url.getHost());

                    String ip = address.getHostAddress();
                } catch (UnknownHostException | MalformedURLException e) {
                    System.out.println("Invalid URL");
                }
            }
        });
        thread.start();

        return "";
    }

    /**
     * check for network is available or not
     */
    public static boolean isNetWorkConnected() {
        boolean isWebConnected = false;
        try {
            // Uses the legacy NetworkInfo API through the application context. The result is true
            // only when an active network is both available and connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, and it yields false. Any
            // exception is logged and also treated as offline.
            isWebConnected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception e) {
            Utils.logPrint('E', "Connectivity Exception" + e.getMessage());
            isWebConnected = false;
        }
        return isWebConnected;
    }


    /**
     * Check Network And Show Alrt
     *
     * @param context
     */
    public static void showNetWorkNotAvailableAlert(final Context context) {
        // The context must be an Activity, because it is cast for PopUpDialog. The dialog can't be
        // cancelled and has a single OK button, and its button listeners do nothing here.
        PopUpDialog mPopUpDialog = new PopUpDialog((Activity) context);
        // The title bar and background use the theme's colorPrimary, resolved through
        // getColorCodeFromAttr.
        Integer colorBlue = getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        mPopUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), colorBlue);
        mPopUpDialog.setContent(context.getResources().getString(R.string.please_check_network_and_try_again), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        mPopUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        mPopUpDialog.setAlertBackgroundColor(colorBlue);
        mPopUpDialog.setHighLightNeutralBtn(true);
        mPopUpDialog.setButtonPosition(1001);
        mPopUpDialog.setCancellable(false);
        mPopUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNeutralButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onPositiveButtonClicked() {

            }
        });

        // The dialog is shown only for a live activity; a finishing or destroyed one gets a short
        // toast instead. The cast happens before this check, so the context must already be an
        // Activity.
        if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            mPopUpDialog.showPopUpDialog();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check Network And Show Alrt
     *
     * @param context
     */
    public static void showNetWorkNotAvailableAlert(Context context, NetworkListner pv) {
        // Same dialog as the single-argument version, with a 5000 ms lifetime and a callback:
        // pv.onNetworkNotAvailable is wired both to the lifetime listener and to the OK button. No
        // finishing or destroyed check is made before showing.
        PopUpDialog mPopUpDialog = new PopUpDialog((Activity) context);
        Integer colorBlue = getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        mPopUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), colorBlue);
        mPopUpDialog.setContent(context.getResources().getString(R.string.please_check_network_and_try_again), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        mPopUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        mPopUpDialog.setAlertBackgroundColor(colorBlue);
        mPopUpDialog.setHighLightNeutralBtn(true);
        mPopUpDialog.setButtonPosition(1001);
        mPopUpDialog.setCancellable(false);
        mPopUpDialog.setAlertLifeTime(5000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                // Runs whatever status the lifetime listener reports; the status value is not
                // read.
                pv.onNetworkNotAvailable();
            }
        });
        mPopUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNeutralButtonClicked() {
                pv.onNetworkNotAvailable();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onPositiveButtonClicked() {

            }
        });
        mPopUpDialog.showPopUpDialog();
    }

    public static boolean appInForeground(Context context) {
        try {
            // Scans the running processes for one whose name equals the package name and whose
            // importance is foreground or visible.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
            if (services == null) {
                Utils.logPrint('E', "app--ground--null");
                return false;
            }
            // A null process list returns false above, and any exception while scanning is
            // swallowed and also gives false.
            for (ActivityManager.RunningAppProcessInfo runningServiceInfo : services) {
                if (runningServiceInfo.processName.equals(context.getPackageName())
                        && (runningServiceInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        runningServiceInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isSleepState(Context context) {

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // True when the keyguard is showing or the screen is not interactive, so a lit lock screen
        // also counts as asleep.
        return km.isKeyguardLocked() || !pm.isInteractive();
    }

    /**
     * Returns Settings.System.canWrite directly, which is true when the app already holds the
     * write-settings permission.
     */
    public static boolean isSystemSettingPermissionRequired(Context context) {
        // for checking and get permissions
        return Settings.System.canWrite(context);
    }

    /**
     * restart the app and return to the sart activity
     *
     * @param context
     */
    public static void reStartApp(Context context) {
        // The context must be an Activity. The splash screen starts in a new task with the old
        // task cleared, and finishAffinity then ends this activity and the ones below it in its
        // task.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, UISplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        activity.finishAffinity();

        Utils.logPrint('E', "RestartApp:::Splash Screen Launched");
    }

    /*
     * return IP address of the application
     */
    public static String getIpAddress(Context context) {
        Utils.logPrint('I', "getDeviceNetworkMode::::" + BaseActivity.getDeviceNetworkMode());
        // The Wi-Fi path is skipped when BaseActivity reports ETHERNET mode. Otherwise, with Wi-Fi
        // switched on, the Wi-Fi address is returned even if it is empty, and the interface scan
        // below is never reached.
        if (!(checkStringValue(BaseActivity.getDeviceNetworkMode()) && BaseActivity.getDeviceNetworkMode().equalsIgnoreCase("ETHERNET"))) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                int ip = wifiInfo.getIpAddress();
                String ipAddress = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));

                // An unset Wi-Fi address prints as all zeros and is turned into an empty string.
                if (ipAddress.equalsIgnoreCase("0.0.0.0")) {
                    ipAddress = "";
                }
                return ipAddress;
            }
        }

        try {
            // Fallback: the first non-loopback IPv4 address on any interface, in enumeration
            // order. IPv6 addresses are skipped. No match, or an error, gives an empty string.
            for (
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress =
                     networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    // Only IPv4 counts, so an interface that has only IPv6 addresses contributes
                    // nothing.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        if (inetAddress.getHostAddress().equalsIgnoreCase("0.0.0.0")) {
                            ip = "";
                        }
                        return ip;
                    }
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', "Error:" + Utils.stackTraceToString(e));
        }
        return "";
    }

    /**
     * Get color from them attr
     *
     * @param context
     * @param id      attr resource id
     * @return color
     */
    public static Integer getColorCodeFromAttr(Context context, Integer id) {
        // Resolves the theme attribute and then loads its resourceId, so the attribute must point
        // at a color resource. A literal color value leaves resourceId at 0, and getColor then
        // throws Resources.NotFoundException.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(id, typedValue, true);
        Integer colorResource = typedValue.resourceId;
        return ContextCompat.getColor(context, colorResource);
    }


    /**
     * Get the current batch no
     *
     * @param batchNumber
     * @return
     */
    public static String getBatchNumber(BatchNumber batchNumber) {
        // Defaults to "1" when the row is null or its batch number is blank.
        String batchNo = "1";
        if (batchNumber != null && Utils.checkStringValue(batchNumber.getBatchNumber())) {
            batchNo = batchNumber.getBatchNumber();
        }
        return batchNo;
    }

    /**
     * @param batchNo
     * @return
     */
    public static String getBatchNumber(String batchNo) {
        // Blank, null or literal "null" text gives "1".
        if (batchNo == null || !Utils.checkStringValue(batchNo)) {
            return "1";
        }
        return batchNo;
    }

    /**
     * Get status of current build no
     *
     * @param context
     * @return true If Build No is less than Q version
     */
    public static boolean isLowerThanAndroidQ(Context context) {
        // True if either the app's target SDK or the device's SDK is below Q (API 29).
        return getAppTargetSdkVersion(context) < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Get The apk target sdk version
     *
     * @param context
     * @return
     */
    public static int getAppTargetSdkVersion(Context context) {
        // Starts from Q, so a null context, a missing PackageManager or a failed lookup all report
        // Q.
        int targetSdkVersion = Build.VERSION_CODES.Q;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    if (applicationInfo != null) {
                        targetSdkVersion = applicationInfo.targetSdkVersion;
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', "exception--" + e.getMessage());
                }
            }
        }

        return targetSdkVersion;
    }


    /**
     * Check a String has only numbers
     *
     * @param stringNumber
     * @return
     */

    public static boolean isNumeric(String stringNumber) {
        if (TextUtils.isEmpty(stringNumber)) {
            return false;
        } else {
            // An optional sign, optional integer digits, an optional dot, then at least one digit:
            // "-1.5" and ".5" match, while "1." and "1e3" don't. Null and empty return false
            // before the regex runs.
            return stringNumber.matches("[-+]?\\d*\\.?\\d+");
        }

    }

    //check if the string value is empty or not
    public static boolean isEmpty(String value) {
        // True only for null or zero length; unlike checkStringValue, whitespace counts as
        // content.
        if (value == null || value.length() == 0 || value.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    //Converting string into list
    public static List<String> convertList(String string){
        // Strips every bracket and splits on commas without trimming: "[1, 2]" gives "1" and " 2",
        // and "[]" gives a list holding one empty string. Null input throws.
        String obj_string = string.replace("[","").replace("]","");
        List<String> elephantList = new ArrayList<String>(Arrays.asList(obj_string.split(",")));
        return elephantList;
    }

    //To find the cardType
    public static boolean findCardType(List<String> cardSchemeList, int cardType){
        // Compares each entry, with quotes removed and whitespace trimmed, against the decimal
        // form of cardType, ignoring case. This suits convertList output, where entries may carry
        // quotes and leading spaces.
        String cType = String.valueOf(cardType);
        for(int i=0;i<cardSchemeList.size();i++){
            // Removing the quotes first lets JSON-style entries such as a quoted 1 match the int
            // 1.
            String replacedString = cardSchemeList.get(i).replace("\"","");
            if(replacedString.trim().equalsIgnoreCase(cType)){
                return true;
            }
        }
        return false;
    }

    /**
     * @param currentTxnKey
     * @param alltransactioninvoiceDAO
     */
    public static void insertInvoice(int currentTxnKey, DAO alltransactioninvoiceDAO) {
        // Stores currentTxnKey + 1 as the invoice text, without padding, so 41 becomes "42".
        Alltransactioninvoice invoice = new Alltransactioninvoice();
        invoice.setInvoice(String.valueOf(currentTxnKey + 1));
        if (alltransactioninvoiceDAO != null) {
            // A null DAO skips the insert silently, so the caller gets no sign that nothing was
            // stored.
            alltransactioninvoiceDAO.insertInvoice(invoice);
        }
    }

    public static int getTxnTitleColor(Context context, String txn) {
        // Colors by exact, case-sensitive title. Unknown, blank or null titles use the primary
        // color.
        if (checkStringValue(txn)) {
            switch (txn) {
                case "REFUND":
                case "DEBIT REFUND":
                case "EBT REFUND":
                    return context.getResources().getColor(R.color.red);
                case "TICKET":
                    return context.getResources().getColor(R.color.green_light);
                case "PRE-AUTH":
                    return context.getResources().getColor(R.color.blue_dark1);
                case "VOID SALE":
                case "VOID PREAUTH":
                case "VOID PRE AUTH":
                case "VOID PRE-AUTH":
                case "VOID":
                case "VOID TICKET":
                case "VOID REDEMPTION":
                case "VOID REFUND":
                    return context.getResources().getColor(R.color.orange_dark1);
                default:
                    return context.getResources().getColor(R.color.primary);
            }
        }
        return context.getResources().getColor(R.color.primary);
    }

    public static int getTxnAmountColor(Context context, String txn, boolean isCustomerCopy) {
        // There is no blank check before the switch, so a null title throws NullPointerException.
        // Unlisted titles use black on the customer copy and green_light otherwise.
        switch (txn) {
            case "REFUND":
            case "DEBIT REFUND":
            case "EBT REFUND":
                return context.getResources().getColor(R.color.red);
            case "TICKET":
                return context.getResources().getColor(R.color.green_light);
            case "PRE-AUTH":
                return context.getResources().getColor(R.color.blue_dark1);
            case "VOID SALE":
            case "VOID PREAUTH":
            case "VOID PRE AUTH":
            case "VOID PRE-AUTH":
            case "VOID":
            case "VOID TICKET":
            case "VOID REDEMPTION":
            case "VOID REFUND":
                return context.getResources().getColor(R.color.orange_dark1);
            default:
                if (isCustomerCopy)
                    return context.getResources().getColor(R.color.black);
                else
                    return context.getResources().getColor(R.color.green_light);
        }
    }

    public static String getTxnTitleName(Context context, String name) {
        // This default is used only for a blank or null name. Unmatched non-blank names fall
        // through to the separate SALE string at the end of the chain.
        String title = context.getString(R.string.sale);
        if (checkStringValue(name)) {
            // The tests run in order, all ignoring case, and the first match wins. "VOID" is
            // mapped early only outside gift mode; in gift mode it passes on to the GiftManger
            // tests before reaching the later "Void" test. The GiftManger predicates are reached
            // only when none of the fixed titles above them match.
            if (name.equalsIgnoreCase("REFUND"))
                return context.getResources().getString(R.string.REFUND);
            else if (name.equalsIgnoreCase("PRE-AUTH") || name.equalsIgnoreCase("PRE AUTH") || name.equalsIgnoreCase("PREAUTH"))
                return context.getResources().getString(R.string.PRE_AUTH);
            else if (name.equalsIgnoreCase("TICKET"))
                return context.getResources().getString(R.string.TICKET);
            else if (name.equalsIgnoreCase("DEBIT SALE"))
                return context.getResources().getString(R.string.debit_sale);
            else if (name.equalsIgnoreCase("DEBIT REFUND"))
                return context.getResources().getString(R.string.debit_refund);
            else if (name.equalsIgnoreCase("EBT CASH"))
                return context.getResources().getString(R.string.EBT_CASH);
            else if (name.equalsIgnoreCase("EBT FOOD"))
                return context.getResources().getString(R.string.EBT_FOOD);
            else if (name.equalsIgnoreCase("EBT REFUND"))
                return context.getResources().getString(R.string.EBT_REFUND);
            else if (name.equalsIgnoreCase("EBT BALANCE INQUIRY"))
                return context.getResources().getString(R.string.ebt_balance_inquiry);
            else if (name.equalsIgnoreCase("CASH"))
                return context.getString(R.string.cash);
            else if (!BaseActivity.isGiftMode() && name.equalsIgnoreCase("VOID"))
                    return context.getString(R.string.VOID);
            else if (name.equalsIgnoreCase("VOID SALE"))
                return context.getString(R.string.VOID_SALE);
            else if (name.equalsIgnoreCase("VOID TICKET"))
                return context.getString(R.string.VOID_TICKET);
            else if (name.equalsIgnoreCase("VOID REFUND"))
                return context.getString(R.string.VOID_REFUND);
            else if (name.equalsIgnoreCase("VOID DEBIT REFUND"))
                return context.getString(R.string.VOID_DEBIT_REFUND);
            else if (name.equalsIgnoreCase("TIP ADJUST"))
                return context.getString(R.string.TIP_ADJUST);
            else if (name.equalsIgnoreCase("VOID PRE-AUTH") || name.equalsIgnoreCase("VOID PREAUTH") || name.equalsIgnoreCase("VOID PRE AUTH"))
                return context.getResources().getString(R.string.VOID_PRE_AUTH);
            else if (GiftManger.isActivation(name))
                return context.getResources().getString(R.string.activation);
            else if (GiftManger.isRedeem(name))
                return context.getResources().getString(R.string.redeem);
            else if (GiftManger.isIssue(name))
                return context.getResources().getString(R.string.CARD_ISSUANCE);
            else if (GiftManger.isInquiry(name))
                return context.getResources().getString(R.string.balance_inquiry);
            else if (GiftManger.isCredit(name))
                return context.getResources().getString(R.string.credit);
            else if (GiftManger.isClose(name))
                return context.getResources().getString(R.string.deactivate_card);
            else if ("Add points".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.add_points);
            else if ("Use points".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.use_points);
            else if ("Void".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.VOID);
            else if ("Replace".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.replace);
            else if ("Add value".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.add_value);
            else if ("Return".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.return_title);
            else if ("VOID REDEMPTION".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.VOID_REDEMPTION);
            else if ("VOID CARD ISSUANCE".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.VOID_CARD_ISSUANCE);
            else if ("Store Credit".equalsIgnoreCase(name))
                return context.getResources().getString(R.string.STORE_CREDIT);
            else
                return context.getResources().getString(R.string.SALE);
        } else
            return title;
    }

    //Get demo video title
    public static String getDemoVideoTitleName(Context context, String txnTitle) {

        if (checkStringValue(txnTitle)) {
            // Maps the known demo keys from Constants to localized titles, ignoring case.
            // Unmatched or blank input is returned as given.
            if (txnTitle.equalsIgnoreCase(Constants.sale_txn))
                return context.getResources().getString(R.string.Sale_Transaction);
            else if (txnTitle.equalsIgnoreCase(Constants.sale_with_tip))
                return context.getResources().getString(R.string.Sale_with_Tip);
            else if (txnTitle.equalsIgnoreCase(Constants.sale_with_fee))
                return context.getResources().getString(R.string.Sale_with_Fee);
            else if (txnTitle.equalsIgnoreCase(Constants.void_txn))
                return context.getResources().getString(R.string.Void_Transaction);
            else if (txnTitle.equalsIgnoreCase(Constants.refund_txn))
                return context.getResources().getString(R.string.Refund_Transaction);
            else if (txnTitle.equalsIgnoreCase(Constants.ticket_txn))
                return context.getResources().getString(R.string.Ticket_Transaction);
            else if (txnTitle.equalsIgnoreCase(Constants.tip_adjust))
                return context.getResources().getString(R.string.Tip_Adjust);
            else if (txnTitle.equalsIgnoreCase(Constants.batch_settlement))
                return context.getResources().getString(R.string.Batch_settlement);
            else if (txnTitle.equalsIgnoreCase(Constants.QR_TRANSACTION))
                return context.getResources().getString(R.string.tap_qr_txn);
            else if (txnTitle.equalsIgnoreCase(Constants.SPOT_NFC_ZONE))
                return context.getResources().getString(R.string.tap_spot_nfc);
        }
        return txnTitle;
    }

    public static String getDiagnosisItemName(Context context, String name) {
        if (Utils.checkStringValue(name)) {
            // Fixed test names map to localized labels, ignoring case. Anything else, including
            // blank or null, shows the generic hardware-diagnosis title.
            if (name.equalsIgnoreCase("SWIPE TEST"))
                return context.getResources().getString(R.string.swipe_test);
            else if (name.equalsIgnoreCase("EMV TEST"))
                return context.getResources().getString(R.string.emv_test);
            else if (name.equalsIgnoreCase("NFC TEST"))
                return context.getResources().getString(R.string.nfc_test);
            else if (name.equalsIgnoreCase("PRINTER TEST"))
                return context.getResources().getString(R.string.printer_test);
            else if (name.equalsIgnoreCase("KEYPAD TEST"))
                return context.getResources().getString(R.string.keypad_test);
            else
                return context.getResources().getString(R.string.hardwarediagnosis);
        } else
            return context.getResources().getString(R.string.hardwarediagnosis);
    }

    public static String getSupportItemName(Context context, String name) {
        if (Utils.checkStringValue(name)) {
            // Same pattern for support topics: unmatched and blank names fall back to the
            // help_support label.
            if (name.equalsIgnoreCase("Paper Roll"))
                return context.getResources().getString(R.string.paper_roll);
            else if (name.equalsIgnoreCase("Help/Support"))
                return context.getResources().getString(R.string.help_support);
            else if (name.equalsIgnoreCase("Demo Required"))
                return context.getResources().getString(R.string.demo_required);
            else if (name.equalsIgnoreCase("Battery Issue"))
                return context.getResources().getString(R.string.battery_issue);
            else if (name.equalsIgnoreCase("Charger Issue"))
                return context.getResources().getString(R.string.charger_issue);
            else if (name.equalsIgnoreCase("Printer Issue"))
                return context.getResources().getString(R.string.printer_issue);
            else if (name.equalsIgnoreCase("Network / Sim Issue"))
                return context.getResources().getString(R.string.network_sim_issue);
            else if (name.equalsIgnoreCase("Card Issue"))
                return context.getResources().getString(R.string.card_issue);
            else if (name.equalsIgnoreCase("Settlement Issue"))
                return context.getResources().getString(R.string.settlement_issue);
            else
                return context.getResources().getString(R.string.help_support);
        } else
            return context.getResources().getString(R.string.help_support);
    }

    //new method for getting current date
    public static String getRequestCurrentDateTime() {
        // Same output as getDateTime: local time as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * Check the service is running or not
     *
     * @param activity
     * @param serviceClass
     * @return
     */
    public static boolean isMyServiceRunning(Activity activity, Class<?> serviceClass) {
        // Compares class names against the running-service list from ActivityManager. On newer
        // Android versions that list covers only the caller's own services.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param ip
     * @return
     */
    public static String getFormattedIPAddress(int ip) {
        try {
            return String.format("%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
        } catch (Exception e) {
            logPrint('E', stackTraceToString(e));
        }
        return "0.0.0.0";
    }

    public static void setBackgroundDrawableColor(View view, int color) {
        // A color of 0 removes the background. Otherwise the rounded drawable is set and tinted;
        // mutate gives this view its own drawable state, so the tint doesn't spread to other views
        // that share the resource.
        if (color != 0) {
            view.setBackgroundResource(R.drawable.rounded_btn_plain);
            DrawableCompat.setTint(
                    DrawableCompat.wrap(view.getBackground().mutate()),
                    color);
        } else {
            view.setBackground(null);
        }
    }

    public void saveBitmap(Bitmap imageBitmap) {

        try {
            // Writes to a fixed file name under DCIM/Camera on shared storage, so each call
            // overwrites the previous file. Any failure, including missing storage permission, is
            // logged and swallowed.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
            String file_name = "signature.png";
            String file_path = path + file_name;

            FileOutputStream out = new FileOutputStream(file_path);
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            Utils.logPrint('E', "Could not save" + e.toString());
        }
    }

    public static void turnOnScreen(Context context) {
        // turn on screen
        KeyguardManager.KeyguardLock kl = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("MyKeyguardLock");
        // Disables the keyguard through the legacy KeyguardLock API. It stays disabled after this
        // method returns, because nothing here re-enables it.
        kl.disableKeyguard();

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // briefly after the immediate release below, so the two-minute timeout only caps the hold.
        PowerManager.WakeLock wl =
                ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        wl.acquire(2 * 60 * 1000L);  //2 minutes
        wl.release();
    }

    /**
     * To show Loading Dialog
     *
     * @param activity
     */
    public static AlertDialog showLoader(Activity activity, String title, String message) {

        // Builds a loader from dialog_loader, hiding the title and message views when their text
        // is blank. The dialog is shown only if the activity is not finishing, and it is returned
        // either way so the caller can dismiss it.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, because the view is attached later through setView.
        View dialogView = inflater.inflate(R.layout.dialog_loader, null);

        AppCompatTextView loadingTitle = (AppCompatTextView) dialogView.findViewById(R.id.textViewTitle);
        AppCompatTextView loadingMsg = (AppCompatTextView) dialogView.findViewById(R.id.textViewMessage);

        if (Utils.checkStringValue(title)) {
            loadingTitle.setVisibility(View.VISIBLE);
            loadingTitle.setText(title);
        } else {
            loadingTitle.setVisibility(View.GONE);
        }

        if (Utils.checkStringValue(message)) {
            loadingMsg.setVisibility(View.VISIBLE);
            loadingMsg.setText(message);
        } else {
            loadingMsg.setVisibility(View.GONE);
        }


        // The dialog is created first, and its view and window settings are then applied to that
        // instance.
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.setView(dialogView);
        alertDialog.setCanceledOnTouchOutside(false);
        mBuilder.setCancelable(false);
        // The window animation and transparent background are set before show, so they apply to
        // the first appearance.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode,
                                 final KeyEvent event) {
                // When the back key is released, the dialog is marked not cancellable. Returning
                // false leaves the key to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    alertDialog.setCancelable(false);
                }
                return false;
            }
        });

        // The isShowing check guards this new instance; it does not stop two loaders from
        // different calls being shown together.
        if (!activity.isFinishing() && !alertDialog.isShowing()) {
            alertDialog.show();
        }

        return alertDialog;
    }

    /**
     * Set progress dialog loader
     *
     * @param context
     * @param loaderGifImg
     * @param loaderGif
     */
    public static void setGlide(Context context, AppCompatImageView loaderGifImg, int loaderGif) {
        // Loads an animated resource as a GIF, circle-cropped and decoded as RGB_565, which uses
        // two bytes per pixel instead of four. Both the memory and disk caches are skipped, so
        // each call decodes the resource again.
        if (context != null) {
            if (loaderGifImg != null) {
                // The application context ties the request to the app rather than to an activity's
                // lifecycle.
                Glide.with(context.getApplicationContext()).asGif().load(loaderGif).circleCrop().
                        apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                        .apply(RequestOptions.circleCropTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .into(loaderGifImg);
            }
        }
    }

    public static void setGlideCard(Activity activity,Context context, AppCompatImageView loaderGifImg, int loaderGif) {
        // Same request as setGlide, but posted on the activity's UI thread so callers on
        // background threads can use it, since Glide's into must run on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    if (loaderGifImg != null) {
                        loaderGifImg.clearFocus();
                        Glide.with(context.getApplicationContext()).asGif().load(loaderGif).circleCrop().
                                        apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                                .apply(RequestOptions.circleCropTransform())
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .into(loaderGifImg);
                    }
                }
            }
        });
    }

    /**
     * @param context
     * @param loaderGifImg
     * @param loaderGif
     */
    public static void setGlideImg(Context context, AppCompatImageView loaderGifImg, Drawable loaderGif) {
         // Loads a ready Drawable through the given context with caching off. Unlike setGlide, it
         // does not crop and does not use the application context.
         if (context != null) {
            if (loaderGifImg != null) {
                loaderGifImg.clearFocus();
                Glide.with(context).load(loaderGif)
                        .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(loaderGifImg);
            }
        }
    }

    /**
     * @param activity
     * @param statusCallBack
     */
    public static void choiceAlertForVoid(Activity activity, StatusCallBack statusCallBack) {
        // Two-button chooser from alert_type_of_void: buttonTxn reports "VoidTxn" and buttonWallet
        // reports "WalletTxn" through statusCallBack.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_type_of_void, null);
        AppCompatButton Settlement = (AppCompatButton) dialogView.findViewById(R.id.buttonTxn);
        AppCompatButton Print = (AppCompatButton) dialogView.findViewById(R.id.buttonWallet);

        AlertDialog alertDialog = mBuilder.create();
        // The callback fires before dismiss, so it runs even if the dismiss fails; a failed
        // dismiss is only logged.
        Settlement.setOnClickListener(v -> {
            statusCallBack.getStatus("VoidTxn");
            try {
                alertDialog.dismiss();
            } catch (Exception ee) {
                Utils.logPrint('E', stackTraceToString(ee));
            }
        });

        Print.setOnClickListener(v -> {

            statusCallBack.getStatus("WalletTxn");

            try {
                alertDialog.dismiss();
            } catch (Exception ee) {
                Utils.logPrint('E', stackTraceToString(ee));
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is shown only for a live activity, and it is not returned, so the caller
        // can't dismiss it directly.
        if (!activity.isFinishing() && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Generates Random Number For Transaction Use
     *
     * @return
     */
    public static String generateRandomNumber() {

        // Builds a 24-digit string: one year digit, three day-of-year digits and two hour digits
        // (six in all), followed by three six-digit values from SecureRandom.
        GregorianCalendar gc = new GregorianCalendar();

        // set beginning of Julian calender
        gc.setGregorianChange(new Date(Long.MAX_VALUE));

        Date trialTime = gc.getTime();

        Date date = new Date();

        // The DDD pattern formats the day of the year with at least three digits, so day 5 appears
        // as "005"; the formatter uses its own default calendar for this.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("DDD");
        String julianDate = simpleDateFormat.format(trialTime);
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date.getTime());

        Random rand = new SecureRandom();

        // nextInt(900000) + 100000 gives 100000 to 999999, so each part always has six digits and
        // the total length is fixed.
        int n1 = rand.nextInt(900000) + 100000;
        int n2 = rand.nextInt(900000) + 100000;
        int n3 = rand.nextInt(900000) + 100000;

        // In the yyyyMMddHHmmss string, index 3 is the last digit of the year and indices 8 to 9
        // are the hour.
        String p37 = dateTime.substring(3, 4) + julianDate + dateTime.substring(8, 10);

        // Numbers are concatenated as decimal text, so the result is the 6-character prefix
        // followed by 18 random digits.
        String random9Digit = p37 + n1 + n2 + n3;

        Utils.logPrint('I', "p37:::" + p37);
        Utils.logPrint('I', "n1:::" + n1);
        Utils.logPrint('I', "n2:::" + n2);
        Utils.logPrint('I', "n3:::" + n3);
        Utils.logPrint('I', "random num:::" + random9Digit);

        return random9Digit;
    }

    public static boolean isValidIPAddress(String ip) {
        String ZERO_TO_255 =
                "(\\d{1,2}|(0|1)\\" +
                        "d{2}|2[0-4]\\d|25[0-5])";

        String regex = ZERO_TO_255 + "\\." + ZERO_TO_255 + "\\." + ZERO_TO_255 + "\\." + ZERO_TO_255;
        Pattern p = Pattern.compile(regex);
        // Null is rejected before matching, and matches requires the whole string to consist of
        // the four octets.
        if (ip == null) {
            return false;
        }
        Matcher m = p.matcher(ip);
        return m.matches();
    }


    /**
     * @param context
     */
    public static void showPinPadDisconnPrompt(Context context) {
        // The context must be an Activity. Two highlighted buttons, continue pairing and skip for
        // now, are added, and both have empty listeners here.
        PopUpDialog mPopUpDialog = new PopUpDialog((Activity) context);
        Integer colorBlue = getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        mPopUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), colorBlue);
        mPopUpDialog.setContent(context.getResources().getString(R.string.pinpadconnreset), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        mPopUpDialog.setPosButtonTxt(context.getResources().getString(R.string.continuepairing), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        mPopUpDialog.setNegButtonTxt(context.getResources().getString(R.string.skipfornow), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.red));
        mPopUpDialog.setAlertBackgroundColor(colorBlue);
        mPopUpDialog.setHighLightPositiveBtn(true);
        mPopUpDialog.setHighLightNegativeBtn(true);
        mPopUpDialog.setButtonPosition(1001);
        mPopUpDialog.setCancellable(false);
        mPopUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNeutralButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onPositiveButtonClicked() {

            }
        });

        mPopUpDialog.showPopUpDialog();
    }


    //UTC to local
    public static String uTCToLocal(String dateFormatInPut, String dateFormatOutPut, String datesToConvert) {

        // The input text is returned unchanged when parsing fails. The input is read as UTC and
        // written in the device's default zone, so with a zone of UTC+2 a time part of 10:00:00
        // becomes 12:00:00.
        String dateToReturn = datesToConvert;

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatInPut);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat outputFmt = new SimpleDateFormat(dateFormatOutPut);
        outputFmt.setTimeZone(TimeZone.getDefault());

        Date date = null;
        try {
            date = sdf.parse(datesToConvert);
            // A null date is guarded even though parse normally throws rather than returning null,
            // so either way the input comes back.
            if (date != null)
                dateToReturn = outputFmt.format(date);
        } catch (Exception e) {
            Utils.logPrint('E', stackTraceToString(e));
        }

        return dateToReturn;
    }

    /**
     * Fixed-pattern version of the three-argument overload, using yyyy-MM-dd HH:mm:ss on both
     * sides.
     */
    public static String uTCToLocal(String datesToConvert) {

        String dateToReturn = datesToConvert;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFmt.setTimeZone(TimeZone.getDefault());

        Date date = null;
        try {
            date = sdf.parse(datesToConvert);
            if (date != null)
                dateToReturn = outputFmt.format(date);
        } catch (Exception e) {
            Utils.logPrint('E', stackTraceToString(e));
        }

        return dateToReturn;
    }

    /**
     * Inverse of uTCToLocal: local yyyy-MM-dd HH:mm:ss becomes UTC, so with a zone of UTC+2,
     * 12:00:00 becomes 10:00:00. Unparseable input is returned as given.
     */
    public static String localToUtc(String datesToConvert) {

        String dateToReturn = datesToConvert;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = sdf.parse(datesToConvert);
            if (date != null)
                dateToReturn = outputFmt.format(date);
        } catch (Exception e) {
            Utils.logPrint('E', stackTraceToString(e));
        }

        return dateToReturn;
    }

    /**
     * @param datesToConvert
     * @return
     */
    public static String gmtToLocal(String datesToConvert) {

        String dateToReturn = datesToConvert;

        // Reads text made of a day name, a day, a month name, a year, a time and a zone
        // abbreviation. The names are matched in the default locale, so with a non-English locale,
        // English names can fail to parse and the input is returned unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Output is written in the device's default zone in the app's usual yyyy-MM-dd HH:mm:ss
        // form.
        SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        outputFmt.setTimeZone(TimeZone.getDefault());

        Utils.logPrint('E', "sdf:: " + sdf.getTimeZone());
        Utils.logPrint('E', "sdf output:: " + outputFmt.getTimeZone());

        Date date = null;
        try {
            date = sdf.parse(datesToConvert);
            if (date != null)
                dateToReturn = outputFmt.format(date);
        } catch (Exception e) {
            Utils.logPrint('E', stackTraceToString(e));
        }

        return dateToReturn;
    }

    /**
     * @param dataToCheck
     * @return
     */
    public static boolean checkNumberString(String dataToCheck) {
        // An optional minus, digits, and an optional dot followed by digits: "12" and "-1.5" pass,
        // while "+1", ".5" and "1." fail. Null throws NullPointerException.
        return dataToCheck.matches("-?\\d+(\\.\\d+)?");  //regEX
    }

    /**
     * @param millis_until_finished
     * @return
     */
    public static String getFormattedTimerValue(long millis_until_finished) {
        // Minutes modulo 60 and seconds modulo 60, each as two digits, followed by a trailing
        // space: 125000 ms gives "02 : 05 ". Whole hours drop out, so 3725000 ms gives the same
        // text.
        String hms = String.format("%02d : %02d ",
                TimeUnit.MILLISECONDS.toMinutes(millis_until_finished) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millis_until_finished) % 60);
        return hms;
    }

    public static String percentEncoding(String stringToEncode) {
        if (checkStringValue(stringToEncode)) {
            return stringToEncode.replaceAll("\\%", "%25").replaceAll(" ", "%20")
                    .replaceAll("\\<", "%3C").replaceAll("\\>", "%3E")
                    .replaceAll("\\#", "%23").replaceAll("\\+", "%2B")
                    .replaceAll("\\{", "%7B").replaceAll("\\}", "%7D")
                    .replaceAll("\\|", "%7C").replaceAll("\\\\", "%5C")
                    .replaceAll("\\^", "%5E").replaceAll("\\~", "%7E")
                    .replaceAll("\\[", "%5B").replaceAll("\\]", "%5D")
                    .replaceAll("\\\u2018", "%60").replaceAll("\\;", "%3B")
                    .replaceAll("\\/", "%2F").replaceAll("\\?", "%3F")
                    .replaceAll("\\:", "%3A").replaceAll("\\@", "%40")
                    .replaceAll("\\=", "%3D").replaceAll("\\&", "%26")
                    .replaceAll("\\$", "%24");
        } else {
            // Blank or null input gives an empty string, not null.
            return "";
        }
    }

    public static String percentDecoding(String stringToDecode) {
        if (checkStringValue(stringToDecode)) {
            // The reverse mapping, with "%25" decoded last so that an encoded percent followed by
            // digits, such as "%2520", becomes "%20" and not a space. Replacement strings escape
            // backslash and $, because replaceAll gives those two characters special meaning in
            // the replacement.
            return stringToDecode.replaceAll("%20", " ")
                    .replaceAll("%3C", "<").replaceAll("%3E", ">")
                    .replaceAll("%23", "#").replaceAll("%2B", "\\+")
                    .replaceAll("%7B", "\\{").replaceAll("%7D", "\\}")
                    .replaceAll("%7C", "\\|").replaceAll("%5C", "\\\\")
                    .replaceAll("%5E", "^").replaceAll("%7E", "~")
                    .replaceAll("%5B", "\\[").replaceAll("%5D", "\\]")
                    .replaceAll("%60", "\u2018").replaceAll("%3B", "\\;")
                    .replaceAll("%2F", "\\/").replaceAll("%3F", "\\?")
                    .replaceAll("%3A", "\\:").replaceAll("%40", "\\@")
                    .replaceAll("%3D", "\\=").replaceAll("%26", "\\&")
                    .replaceAll("%24", "\\$").replaceAll("%25", "%");
        } else {
            return "";
        }
    }

    /**
     * @return 6 digit random number
     */
    public static String getRandomNumber() {
        Random random = new Random();
        // nextInt(999999) yields 0 to 999998, which is zero-padded to six digits, so 42 gives
        // "000042". This uses java.util.Random, not SecureRandom as generateRandomNumber does.
        int randomNumber = random.nextInt(999999);
        return String.format("%06d", randomNumber);
    }

    public static String get9DigitRandomNumber() {
        Random rnd = new Random();
        // Nine characters: the first is drawn from 1 to 9 and the rest from 0 to 9, so the value
        // always has nine significant digits.
        char[] digits = new char[9];
        // first digit is never zero
        digits[0] = (char) (rnd.nextInt(9) + '1');
        for (int i = 1; i < 9; i++) {
            digits[i] = (char) (rnd.nextInt(10) + '0');
        }
        return new String(digits);
    }

    public static String maskNumber(String unmaskData) {
        String maskedNumber = "";
        // Replaces all but the last four characters with asterisks, so "1234567890" gives
        // "******7890". Values of four characters or fewer, blank and null are returned unchanged.
        if (Utils.checkStringValue(unmaskData) && unmaskData.length() > 4) {
            maskedNumber = unmaskData.substring(0, unmaskData.length() - 4);
            StringBuilder maskedNumberBuilder = new StringBuilder();
            for (char ch : maskedNumber.toCharArray()) {
                maskedNumberBuilder = maskedNumberBuilder.append("*");
            }
            // One asterisk per hidden character keeps the masked text the same length as the
            // input.
            maskedNumber = maskedNumberBuilder + unmaskData.substring(unmaskData.length() - 4);
        } else {
            maskedNumber = unmaskData;
        }

        return maskedNumber;
    }

    public static String getBinNumber(String unmaskData) {
        String binNumber = "";
        // The first six characters, but only when the value is longer than six, so a value of
        // exactly six characters gives an empty string.
        if (Utils.checkStringValue(unmaskData) && unmaskData.length() > 6) {
            binNumber = unmaskData.substring(0, 6);
        } else {
            binNumber = "";
        }

        return binNumber;
    }

    public static String getBinNumberWithIndex(String unmaskData, int index) {
        String binNumber = "";
        // General form: the first index characters when the value is longer than index, otherwise
        // empty.
        if (Utils.checkStringValue(unmaskData) && unmaskData.length() > index) {
            binNumber = unmaskData.substring(0, index);
        } else {
            binNumber = "";
        }

        return binNumber;
    }

    public static String getCardFirst4digits(String unmaskData) {
        String binNumber = "";
        // The first four characters for values longer than four, otherwise empty.
        if (Utils.checkStringValue(unmaskData) && unmaskData.length() > 4) {
            binNumber = unmaskData.substring(0, 4);
        } else {
            return "";
        }

        return binNumber;
    }

    /**
     * Validates if amount is greater than 0 return true else false
     *
     * @param amount
     * @return
     */
    public static boolean isValidAmount(String amount) {
        // Strips the currency sign, then requires a parsed value above zero: "$0.01" passes, while
        // "$0.00", "-1" and "abc" fail. Parse errors are logged and give false.
        String extractedAmount = getAmountWithoutDollarSign(amount);
        if (Utils.checkStringValue(extractedAmount)) {
            try {
                double dvalue = Double.parseDouble(extractedAmount);
                if (dvalue > 0) {
                    return true;
                }
            } catch (Exception ex) {
                logPrint('I', "exception " + ex.getLocalizedMessage());
            }
        }
        return false;
    }

    public static boolean isValidAmount(double amount) {
        // Strictly positive: 0.0 and NaN give false.
        if (amount > 0) {
            return true;
        }
        return false;
    }

    public static boolean isPreAuth(String status) {
        // Case-insensitive match on "Auth"; blank or null gives false.
        if (Utils.checkStringValue(status) && status.equalsIgnoreCase("Auth")) {
            return true;
        }
        return false;
    }


    /**
     * Validates if amount is not negative return true else false
     *
     * @param amount
     * @return
     */
    public static boolean isValidOtherAmount(String amount) {
        // Blank text and any value that parses both end in true; only a parse failure returns
        // false.
        String extractedAmount = getAmountWithoutDollarSign(amount);
        if (Utils.checkStringValue(extractedAmount)) {
            try {
                double dvalue = Double.parseDouble(extractedAmount);
                if (dvalue >= 0) {
                    return true;
                }
            } catch (Exception ex) {
                logPrint('I', "exception parse" + ex.getLocalizedMessage());
                return false;
            }
        }
        return true;
    }

    public static String setTxnTitleByOldTxn(int status) {
        // Codes 1 and 9 give VOID SALE, 4 gives VOID PRE-AUTH, 3 gives VOID REFUND and 5 gives
        // VOID TICKET. Any other code keeps plain "VOID".
        String title_new = "VOID";
        switch (status) {
            case 1:
            case 9:
                title_new = "VOID SALE";
                break;
            case 4:
                title_new = "VOID PRE-AUTH";
                break;
            case 3:
                title_new = "VOID REFUND";
                break;
            case 5:
                title_new = "VOID TICKET";
                break;
        }
        return title_new;
    }

    /**
     * Checks condition and if true return break screen else launch normal string
     * intent
     *
     * @param context
     * @param breakupIntentDTO
     * @return
     */
    public static Intent getBreakUpScreenIntent(Context context, FeeManager breakupIntentDTO, Tip tip) {
        try {
            // Chooses the next screen. In spin mode with a buffer, the buffer's payment type
            // decides: EBT food goes to the EBT break screen, EBT cash goes to it only with a
            // positive cash advance, Debit depends on the cash advance and cash-back settings, and
            // anything else follows the fee rule. Outside spin mode, type 2 without a positive
            // cash advance checks cash back, and every other path applies the fee rule.
            if (BaseActivity.getSpinMode() && LocalSpinConnector.spinBuffer != null) {
                String callForPayment = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);

                if (checkStringValue(callForPayment) && callForPayment.equalsIgnoreCase("EBT_Food")) {
                    // The fee data is handed to EBTManager before either EBT screen is returned.
                    EBTManager.setSpinEBTDTI(breakupIntentDTO);
                    return new Intent(context, UIEBTBreakScreen.class);
                } else if (checkStringValue(callForPayment) && callForPayment.equalsIgnoreCase("EBT_Cash")) {
                    String cashAdvanceValue = LocalSpinConnector.spinBuffer.getString(SpinConstants.cashAdvance);
                    EBTManager.setSpinEBTDTI(breakupIntentDTO);
                    // The EBT cash path goes to UIEBTScreen when the cash advance is blank or not
                    // above zero.
                    if (checkStringValue(cashAdvanceValue) && Utils.isValidAmount(cashAdvanceValue)) {
                        return new Intent(context, UIEBTBreakScreen.class);
                    } else {
                        return new Intent(context, UIEBTScreen.class);
                    }
                } else if (checkStringValue(callForPayment) && callForPayment.equalsIgnoreCase("Debit")) {
                    // This condition reduces to: the cash advance is non-blank and greater than
                    // zero.
                    if ((checkStringValue(BaseActivity.getCashAdvance()) && (!checkStringValue(BaseActivity.getCashAdvance()) || Utils.isValidAmount(BaseActivity.getCashAdvance())))) {
                        // Fee rule: fee type "8" or "7", plus either a removable tax for this tip
                        // or an adjustable price, and not spin mode, opens AdjustPriceActivity.
                        // Anything else opens BreakUpActivity.
                        if (breakupIntentDTO != null && (breakupIntentDTO.getFeeType().equalsIgnoreCase("8") || breakupIntentDTO.getFeeType().equalsIgnoreCase("7")) &&
                                (TaxManager.getInstance().canRemoveTax(tip) || breakupIntentDTO.canAdjustPrice()) && !BaseActivity.getSpinMode()) {
                            return new Intent(context, AdjustPriceActivity.class);
                        } else {
                            return new Intent(context, BreakUpActivity.class);
                        }
                    } else if (BaseActivity.isCashBackEnabled()) {
                        // Sets the global CASH_BACK_DEBIT flag before opening the debit screen;
                        // the flag is not reset here.
                        Constants.CASH_BACK_DEBIT = 1;
                        return new Intent(context, UIDebitScreen.class);
                    } else {
                        if (breakupIntentDTO != null && (breakupIntentDTO.getFeeType().equalsIgnoreCase("8") || breakupIntentDTO.getFeeType().equalsIgnoreCase("7")) &&
                                (TaxManager.getInstance().canRemoveTax(tip) || breakupIntentDTO.canAdjustPrice()) && !BaseActivity.getSpinMode()) {
                            return new Intent(context, AdjustPriceActivity.class);
                        } else {
                            return new Intent(context, BreakUpActivity.class);
                        }
                    }
                } else {
                    if (breakupIntentDTO != null && (breakupIntentDTO.getFeeType().equalsIgnoreCase("8") || breakupIntentDTO.getFeeType().equalsIgnoreCase("7")) &&
                            (TaxManager.getInstance().canRemoveTax(tip) || breakupIntentDTO.canAdjustPrice()) && !BaseActivity.getSpinMode()) {
                        return new Intent(context, AdjustPriceActivity.class);
                    } else {
                        return new Intent(context, BreakUpActivity.class);
                    }
                }
            }
            else if (BaseActivity.getTransactionType() == 2 && !isValidAmount(BaseActivity.getCashAdvance())) {
                // Reached only outside spin mode, when the transaction type is 2 and the cash
                // advance is not a positive amount.
                if (BaseActivity.isCashBackEnabled()) {
                    Constants.CASH_BACK_DEBIT = 1;
                    return new Intent(context, UIDebitScreen.class);
                } else {
                    if (breakupIntentDTO != null && (breakupIntentDTO.getFeeType().equalsIgnoreCase("8") || breakupIntentDTO.getFeeType().equalsIgnoreCase("7")) &&
                            (TaxManager.getInstance().canRemoveTax(tip) || breakupIntentDTO.canAdjustPrice()) && !BaseActivity.getSpinMode()) {
                        return new Intent(context, AdjustPriceActivity.class);
                    } else {
                        return new Intent(context, BreakUpActivity.class);
                    }
                }
            } else {
                if (breakupIntentDTO != null && (breakupIntentDTO.getFeeType().equalsIgnoreCase("8") || breakupIntentDTO.getFeeType().equalsIgnoreCase("7")) &&
                        (TaxManager.getInstance().canRemoveTax(tip) || breakupIntentDTO.canAdjustPrice()) && !BaseActivity.getSpinMode()) {
                    return new Intent(context, AdjustPriceActivity.class);
                } else {
                    return new Intent(context, BreakUpActivity.class);
                }
            }
        } catch (Exception ex) {
            // On any exception, the fee rule alone decides the screen.
            Utils.stackTraceToString(ex);
            if (breakupIntentDTO != null && (breakupIntentDTO.getFeeType().equalsIgnoreCase("8") || breakupIntentDTO.getFeeType().equalsIgnoreCase("7")) &&
                    (TaxManager.getInstance().canRemoveTax(tip) || breakupIntentDTO.canAdjustPrice()) && !BaseActivity.getSpinMode()) {
                return new Intent(context, AdjustPriceActivity.class);
            } else {
                return new Intent(context, BreakUpActivity.class);
            }
        }
    }

    /**
     * reurn position to launch QD3 txn screen
     *
     * @param checkedList
     * @param app_name
     * @return
     */
    public static int getPosQD(List<String> checkedList, List<String> app_name) {
        // With nothing checked, it scans the app list and returns the first debit-labelled entry
        // when the transaction type is 2, or the last index otherwise. With a checked list, a
        // debit label or one of the three listed AID strings returns at once for type 2 and is
        // otherwise remembered, while any other entry returns at once for type 1.
        logPrint('I', "list" + checkedList.toString());
        int position = 0;
        // Worked: with an empty checked list, app list ["A", "US DEBIT", "B"] and type 1, there is
        // no early return and position ends at 2.
        if (checkedList.size() == 0) {
            for (int i = 0; i < app_name.size(); i++) {
                String aid_value = app_name.get(i);

                if (aid_value.equalsIgnoreCase("US DEBIT")) {

                    if (BaseActivity.getTransactionType() == 2) {
                        return i;
                    }
                } else if (aid_value.equalsIgnoreCase("DISCOVER DEBIT")) {
                    if (BaseActivity.getTransactionType() == 2) {
                        return i;
                    }
                }

                position = i;
            }
        } else {
            // Worked: with checked list ["X", "US DEBIT"] and type 3, X is skipped because the
            // type is not 1, US DEBIT is remembered, and the result is 1.
            for (int i = 0; i < checkedList.size(); i++) {
                String aid_value = checkedList.get(i);
                logPrint('I', "app aid" + aid_value);
                if ((aid_value.equalsIgnoreCase("US DEBIT")) || (aid_value.equalsIgnoreCase("DISCOVER DEBIT")) ||
                        (aid_value.equalsIgnoreCase("A0000000042203")) || (aid_value.equalsIgnoreCase("A0000000980840")) || (aid_value.equalsIgnoreCase("A0000001524010"))) {
                    logPrint('I', "getTransactionType()" + BaseActivity.getTransactionType());

                    if (BaseActivity.getTransactionType() == 2) {
                        return i;
                    } else {
                        logPrint('I', "getTransactionType()" + BaseActivity.getTransactionType() + " position" + i);
                        position = i;
                    }

                } else {
                    logPrint('I', "getTransactionType() else" + BaseActivity.getTransactionType() + " position" + i);
                    if (BaseActivity.getTransactionType() == 1) {
                        return i;
                    }
                }
            }
        }
        // Falls back to 0 when nothing was remembered, for example when both lists are empty.
        return position;
    }

    /**
     * reurn position to launch QD3 txn screen
     *
     * @param checkedList
     * @param app_name
     * @return
     */
    public static int getPosQDScheme(List<String> checkedList, List<String> app_name) {
        // Returns the index of the first non-debit entry: matched by label in the app list when
        // nothing is checked, or against the three AID strings (after trimming) in the checked
        // list. Returns 0 if every entry is debit.
        int position = 0;
        if (checkedList.size() == 0) {
            for (int i = 0; i < app_name.size(); i++) {
                String aid_value = app_name.get(i);

                if (!aid_value.equalsIgnoreCase("US DEBIT") && !aid_value.equalsIgnoreCase("DISCOVER DEBIT")) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < checkedList.size(); i++) {
                String aid_value = checkedList.get(i).trim();
                logPrint('I', "app_name" + aid_value);

                if (!aid_value.equalsIgnoreCase("A0000000042203") && !aid_value.equalsIgnoreCase("A0000000980840")
                        && !aid_value.equalsIgnoreCase("A0000001524010")) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * Method to set and get dynamic Debit Button
     *
     * @param checkedList
     * @param app_name
     * @return
     */
    public static int getPos(List<String> checkedList, List<String> app_name) {
        // Index of the first debit entry, or 0 if there is none. The checked list matches "US
        // DEBIT" or the three AID strings, but not "DISCOVER DEBIT", which only the app-list
        // branch accepts.
        int position = 0;
        if (checkedList.size() == 0) {
            // app selection or default

            for (int i = 0; i < app_name.size(); i++) {
                String aid_value = app_name.get(i);
                if ((aid_value.equalsIgnoreCase("US DEBIT")) || (aid_value.equalsIgnoreCase("DISCOVER DEBIT"))) {
                    return i;
                }
            }

        } else {
            // app not selected
            for (int i = 0; i < checkedList.size(); i++) {
                String aid_value = checkedList.get(i);
                if ((aid_value.equalsIgnoreCase("US DEBIT")) || (aid_value.equalsIgnoreCase("A0000000042203")) || (aid_value.equalsIgnoreCase("A0000000980840"))
                        || (aid_value.equalsIgnoreCase("A0000001524010"))) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * Method to set and get dynamic Debit Button
     *
     * @param checkedList
     * @param app_name
     * @return
     */
    public static int getPosCreditmode(List<String> checkedList, List<String> app_name) {
        // Index of the first non-debit entry, or 0 if there is none. When the transaction type is
        // 2, the test is already true for the first entry, so a non-empty list gives 0.
        int position = 0;
        if (checkedList.size() == 0) {
            // app selection or default

            for (int i = 0; i < app_name.size(); i++) {
                String aid_value = app_name.get(i);
                // A list that is entirely debit, with a type other than 2, runs off the end and
                // returns 0.
                if ((!aid_value.equalsIgnoreCase("US DEBIT") && !aid_value.equalsIgnoreCase("DISCOVER DEBIT")) || (BaseActivity.getTransactionType() == 2)) {
                    return i;
                }
            }

        } else {
            // app not selected
            for (int i = 0; i < checkedList.size(); i++) {
                String aid_value = checkedList.get(i);
                if ((!aid_value.equalsIgnoreCase("US DEBIT") && !aid_value.equalsIgnoreCase("A0000000042203") && !aid_value.equalsIgnoreCase("A0000000980840")
                        && !aid_value.equalsIgnoreCase("A0000001524010")) || (BaseActivity.getTransactionType() == 2)) {
                    return i;
                }

            }
        }
        return position;
    }

    /**
     * Method to return the Scheme data by passing value as string to Pax
     *
     * @param cardType
     * @return
     */
    public static String getCardScheme(String cardType) {
        // Maps brand labels to single-digit scheme codes held as strings, matched on the English
        // upper-cased label. Unlisted, blank or null labels give an empty string. The short label
        // that getCardTypePrefix accepts has no case here.
        String schemedata = "";
        if (checkStringValue(cardType)) {
            switch (cardType.toUpperCase(Locale.ENGLISH)) {
                case "VISA":
                    schemedata = "1";
                    break;
                case "DISCOVER":
                    schemedata = "4";
                    break;
                case "AMERICAN EXPRESS":
                    schemedata = "3";
                    break;
                case "JCB":
                    schemedata = "6";
                    break;
                case "MASTERCARD":
                    schemedata = "2";
                    break;
                case "DINER'S CLUB":
                    schemedata = "5";
                    break;
                case "UNION PAY":
                    schemedata = "7";
                    break;
                default:
                    schemedata = "";
                    break;
            }
        }
        return schemedata;
    }


    /**
     * @param amount
     * @return
     */
    public static double getDoubleValue(String amount) {
        // Strips the currency sign and parses; blank or null gives 0. Text that is still
        // non-numeric throws NumberFormatException, because nothing here catches it.
        double getValue = 0;

        if (checkStringValue(amount)) {
            String extractedAmount = getAmountWithoutDollarSign(amount);
            if (Utils.checkStringValue(extractedAmount)) {
                getValue = Double.parseDouble(extractedAmount);
            }
        }

        return getValue;
    }

    /**
     * @param context
     * @return
     */
    public static Object getAmountEntryInstance(Context context) {
        // Returns an Intent when the parameters are present, or the error String otherwise, so
        // callers must test the type with instanceof.
        if (BLParam.getParamAvailableFlag(AppDatabase.getDatabase(context).dao())) {
            return new Intent(context, UIAmountEntryScreen.class);
        } else {
            try {
                Toast.makeText(context, context.getResources().getString(R.string.param_not_available_try_to_download), Toast.LENGTH_SHORT).show();
                // The missing-parameter path shows a toast and starts the update screen; if the
                // toast fails, the screen is still started by the catch.
                openParamUpdateScreen(context);
            } catch (Exception ex) {
                openParamUpdateScreen(context);
            }
            // The string is returned even though the update screen has already been launched.
            return context.getResources().getString(R.string.param_not_available_try_to_download);

        }
    }

    /**
     * Method for handling the opening of App Update Screen
     */
    public static void openParamUpdateScreen(Context context) {
        // Started from the given context without NEW_TASK, so a non-Activity context would need
        // that flag for startActivity to succeed.
        context.startActivity(new Intent(context, UIUpdateAppScreen.class));
    }

    /**
     * @param amount
     * @return
     */
    public static int getAmountother(String amount) {
        // Same stripping as getAmount, but parsed as an int, so amounts above 21474836.47 overflow
        // and parseInt throws: "21474836.48" leaves the text 2147483648.
        String sAmount = amount.replace(Constants.DOLLAR_SIGN, "").replace(".", "").trim();
        if (Utils.checkStringValue(sAmount)) {
            return Integer.parseInt(sAmount);
        } else {
            return 00;
        }
    }

    /**
     * disable automatic time zone on Tordedex devices
     *
     * @param context
     */
    public static void disableAutomaticTimeZone(Context context) {
        // Writes the auto_time_zone global setting as 0, but only on the listed models. Writing
        // Settings.Global needs the WRITE_SECURE_SETTINGS permission; without it, a
        // SecurityException reaches the caller.
        if (Utils.isTordedexPOSModel(getModel())) {
            Settings.Global.putInt(context.getContentResolver(),
                    "auto_time_zone", 0);
        }
    }

    /**
     * @param result
     * @return
     */
    public static boolean getTemplateParam(String result) {
        try {
            // A plain substring test for "TER_CAP". A null result throws inside the try and
            // returns false.
            boolean hasParam = result.contains("TER_CAP");
            return hasParam;

        } catch (Exception j) {
            Utils.logPrint('I', "result exception" + j.getLocalizedMessage());
            j.printStackTrace();
        }
        return false;
    }


    /**
     * Get Entry(Card) Type From PosEntryTypeCode
     *
     * @param posEntryTypeCode
     * @return
     */
    public static String getEntryTypeBasedonMode(String posEntryTypeCode) {
        if (Utils.checkStringValue(posEntryTypeCode)) {
            // Entry codes "1" to "4" map to swipe, chip, contactless and manual entry. Any other
            // code, blank or null gives an empty string.
            switch (posEntryTypeCode) {
                case "1":
                    return "Swipe";
                case "2":
                    return "Chip";
                case "3":
                    return "Contactless";
                case "4":
                    return "Manual Entry";
            }
        }
        return "";
    }


    public static double getDecimalFormatNumber(double number) {
        try {
            // Formats to at most two decimals in an English locale, so the separator is always a
            // dot that parseDouble accepts: 3.14159 gives 3.14 and 2.0 gives 2.0. DecimalFormat
            // rounds half-even by default.
            DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            String newFormat = decimalFormat.format(number);
            return Double.parseDouble(newFormat);
        } catch (Exception e) {
            logPrint('E', stackTraceToString(e));
        }
        return 0.0;
    }

    /**
     * Encode the receipt url as QR code
     *
     * @param getReceiptUrl
     * @return QR code bitmap
     */
    public static Bitmap getQRFromUrl(final Context context, String getReceiptUrl) {
        // QR encoding of the URL, with error-correction level Q and a margin of 2, built by
        // QRCodeHelper.
        QRCodeHelper qrCodeHelper = QRCodeHelper.newInstance(context).setContent(getReceiptUrl).
                setErrorCorrectionLevel(ErrorCorrectionLevel.Q).setMargin(2);

        Bitmap profileImageBitmap = qrCodeHelper.getQRCOde();

        return profileImageBitmap;
    }

    /**
     * @param screenTimerObj
     * @param tpn
     * @param txnId
     * @return
     */
    public static String getEmbededPromoUrl(ScreenTimer screenTimerObj, String tpn, String txnId) {
        String finalUrl = "";
        // Built only when the receipt URL is non-blank; otherwise the result is an empty string.
        // Parameters are joined with "&&", and the redirect URL goes last, appended as given.
        if (Utils.checkStringValue(screenTimerObj.getPAP_RCPT_URL())) {
            finalUrl = NetworkCall.API_BASE_URL +
                    "v1/redirectPromotion?promotionId=" +
                    screenTimerObj.getPROMO_ID() +
                    "&&promotionDetailsId=" +
                    screenTimerObj.getP_PROMO_ID() +
                    "&&tpn=" +
                    tpn +
                    "&&txId=" +
                    txnId +
                    "&&redirectUrl=" +
                    screenTimerObj.getPAP_RCPT_URL();
        }
        return finalUrl;
    }

    /**
     * Converting hexadecimal to ascii character
     *
     * @param hexStr
     * @return
     */
    public static String hexToAscii(String hexStr) {
        StringBuilder output = new StringBuilder("");

        // Same decoding as getStringFromHex, using a StringBuilder. An odd-length input throws
        // StringIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }

        return output.toString();
    }

    /**
     * @param batchDate
     * @return difference to the current time in seconds
     */
    public static long getDifferenceTime(String batchDate) {
        // Absolute gap in whole seconds between the given yyyy-MM-dd HH:mm:ss time and now, so
        // past and future times give the same positive value. Any parse failure gives 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The current time is rebuilt as text and parsed back, which truncates it to whole
        // seconds, like the input.
        String date_time = Utils.getCurrentDate() + " " + Utils.getCurrentTime();

        try {
            Date d1 = format.parse(batchDate);
            Utils.logPrint('I', "time" + d1.getTime());
            Date d2 = format.parse(date_time);
            Utils.logPrint('I', "time" + d2.getTime());
            //in milliseconds
            long diff = Math.abs(d2.getTime() - d1.getTime());
            // Integer division drops the part of a second, so a gap of 1999 ms counts as 1.
            long diffSeconds = diff / 1000;
            Utils.logPrint('I', "time--" + diffSeconds);
            return diffSeconds;
        } catch (Exception e) {
            Utils.logPrint('I', "exception" + e.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * @return
     */
    public static boolean isNonWorkingHour() {
        Calendar calendar = Calendar.getInstance();
        int currentHourIn24Format = calendar.get(Calendar.HOUR_OF_DAY); // return the hour in 24 hrs format (ranging from 0-23)

        int currentMinutes = calendar.get(Calendar.MINUTE); // return the minute in minute format (ranging from 0-59)


        Utils.logPrint('I', "currentHourIn24Format: " + currentHourIn24Format);
        Utils.logPrint('I', "currentMinutes: " + currentMinutes);

        // True for hours 0 to 8 or 22 to 23 with a minute below 59: 08:30 and 23:10 give true,
        // while 09:00 and 08:59 give false.
        if (currentHourIn24Format <= 8 && currentMinutes < 59) {
            return true;
        } else if (currentHourIn24Format > 21 && currentMinutes < 59) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * get FW url by model
     *
     * @return
     */
    public static String getFWUrlByModel() {
        String fwUrl = "";
        String deviceModel = Utils.getModel();
        // Exact, case-sensitive model match to a firmware URL constant. Unlisted models give an
        // empty string.
        switch (deviceModel) {
            case "P3":
                fwUrl = NetWorkConstants.FW_URL_P3;
                break;
            case "L200":
                fwUrl = NetWorkConstants.FW_URL_P5;
                break;
            case "P1":
                fwUrl = NetWorkConstants.FW_URL_P1;
                break;
            case "P8":
                fwUrl = NetWorkConstants.FW_URL_P8;
                break;
        }

        return fwUrl;
    }

    public static String getPinPadRefId(int mInvoiceNo) {
        String refId = "";
        // The invoice number followed by the current time without colons, so invoice 12 at
        // 09:05:07 gives "12090507".
        refId = mInvoiceNo + getCurrentTime().replaceAll(":", "");
        return refId;
    }


    /**
     * get english string resource
     *
     * @param context
     * @param resourceId
     * @return
     */
    public static String getEnStringResource(Context context, int resourceId) {
        String str = "";
        // Temporarily switches the shared resource configuration to English, reads the string,
        // then restores the saved locale so that later lookups use the user's language. A null
        // context gives an empty string.
        if (context != null) {
            Locale locale = new Locale("en");
            Resources res = context.getResources();
            Configuration conf = res.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = locale;
            res.updateConfiguration(conf, null);

            str = res.getString(resourceId);
            Utils.logPrint('E', "resourceId: " + resourceId + " :result2: " + str);

            // restore original locale
            conf.locale = savedLocale;
            // The restore must run after the read; skipping it would leave the app's resources in
            // English afterwards.
            res.updateConfiguration(conf, null);
        }

        return str;
    }

    /**
     * Getting AID details with aid list data
     *
     * @param aid_master
     * @return
     */
    public static AidTable getAidMaster(List<AidTable> aid_master, String aid) {
        // Copies the fields of every entry whose AID equals the given one, ignoring case; when
        // there are duplicates, the last match wins.
        AidTable aidTable = new AidTable();
        for (int j = 0; j < aid_master.size(); j++) {
            if ((aid_master.get(j).getAID().equalsIgnoreCase(aid))
                    || aid_master.get(j).getAID().equalsIgnoreCase(aid)) {
                // Every matching entry overwrites all copied fields, so nothing from an earlier
                // match survives.
                Utils.logPrint('I', "aid master or maestro" + aid_master.get(j).getAID());
                aidTable.setAID(aid_master.get(j).getAID());
                aidTable.setVERSION(aid_master.get(j).getVERSION());
                aidTable.setDDOL(aid_master.get(j).getDDOL());
                aidTable.setTDOL(aid_master.get(j).getTDOL());
                aidTable.setTAC_C_DENIAL(aid_master.get(j).getTAC_C_DENIAL());
                aidTable.setTAC_C_ONLINE(aid_master.get(j).getTAC_C_ONLINE());
                aidTable.setTAC_C_DEFAULT(aid_master.get(j).getTAC_C_DEFAULT());
                aidTable.setTER_CAP(aid_master.get(j).getTER_CAP());
                aidTable.setADD_TER_CAP(aid_master.get(j).getADD_TER_CAP());
                aidTable.setTH_HOLD(aid_master.get(j).getTH_HOLD());
                aidTable.setT_PERCEN(aid_master.get(j).getT_PERCEN());
                aidTable.setM_T_PERCEN(aid_master.get(j).getM_T_PERCEN());
                aidTable.setF_LIMIT(aid_master.get(j).getF_LIMIT());
                aidTable.setC_F_LIMI(aid_master.get(j).getC_F_LIMI());
                aidTable.setCVM_LIMIT(aid_master.get(j).getCVM_LIMIT());
                aidTable.setC_TXN_LIMIT(aid_master.get(j).getC_TXN_LIMIT());
                aidTable.setD_TXN_LIMIT(aid_master.get(j).getD_TXN_LIMIT());

                aidTable.setKERNAL_CONFIG(aid_master.get(j).getKERNAL_CONFIG());

                aidTable.setNO_CVM_CAPABILITIES(aid_master.get(j).getNO_CVM_CAPABILITIES());

                aidTable.setCVM_CAPABILITIES(aid_master.get(j).getCVM_CAPABILITIES());

            }
        }

        // Returns null when no entry matched, or when the matched entry had no kernel config.
        if (aidTable.getKERNAL_CONFIG() == null) {
            return null;
        }

        return aidTable;
    }

    /**
     * check the stored auto settlement time against the current time
     *
     * @param mSharedPreference
     * @param context
     * @return true -> if the stored time is within 3 minutes, false -> otherwise
     */
    public static boolean getAutoSettleTimeDifference(CommonAppPreference
                                                              mSharedPreference, Context context) {
        boolean isAutoSettlementReceived = false;
        Date reqTime = null;
        try {
            // A fixed 200 ms pause on the calling thread before the preference is read; an
            // interruption is ignored.
            Thread.sleep(200);
        } catch (Exception e) {
        }
        Utils.logPrint('I', "req time" + mSharedPreference.getString("AUTO_SETTLEMENT_TIME", ""));
        // Reads AUTO_SETTLEMENT_TIME; an empty value means nothing is pending, and the result
        // stays false.
        if (mSharedPreference.getString("AUTO_SETTLEMENT_TIME", "") != null
                && !mSharedPreference.getString("AUTO_SETTLEMENT_TIME", "").isEmpty()) {
            String time = mSharedPreference.getString("AUTO_SETTLEMENT_TIME", "");

            Date curTime = new Date();

            try {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format_date = simpleDate.format(curTime);
                Utils.logPrint('I', "time format_date1" + format_date);
                // The stored text must be yyyy-MM-dd HH:mm:ss. A parse failure keeps the result
                // false and leaves the stored time in place.
                reqTime = simpleDate.parse(time);
                Date currTime = simpleDate.parse(format_date);
                Utils.logPrint('I', "time 1" + currTime.getTime() + "   time 2 " + reqTime.getTime());

                //in milliseconds
                long diff = currTime.getTime() - reqTime.getTime();
                // Whole minutes elapsed. A gap of 0 to 3 minutes passes; a longer gap, or a stored
                // time a minute or more in the future, fails and clears the stored time.
                long diffMinutes = diff / (60 * 1000);
                Utils.logPrint('I', "time difference" + diffMinutes);
                // Worked: a gap of 150000 ms is 2 whole minutes, so the result is true; 250000 ms
                // is 4 minutes, so the stored value is cleared and false is returned.
                if (diffMinutes >= 0 && diffMinutes <= 3) {
                    Utils.logPrint('I', "auto settle time" + diffMinutes);
                    isAutoSettlementReceived = true;
                } else {
                    // clear shared pref
                    mSharedPreference.putString("AUTO_SETTLEMENT_TIME", "");
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isAutoSettlementReceived;
    }

    /**
     * Get amount value in dollars from cents
     *
     * @param amountInPaisa
     * @return
     */
    public static String getFormattedAmountWithDollar(long amountInPaisa) {
        String amount = Constants.DEFAULT_AMOUNT;
        try {
            // Dividing by 100.0 keeps the cents: 12345 prints as "$123.45".
            double amountInDollars = amountInPaisa / 100.0;
            amount = Constants.DOLLAR_SIGN + String.format(Locale.ENGLISH, "%.2f", amountInDollars);
        } catch (Exception j) {
            Utils.logPrint('E', Utils.stackTraceToString(j));
        }
        return amount;
    }

    public static String getAmountFormat(String amountTobeSet) {
        // Parses the text as a whole number of cents, so "12345" gives sign + "123.45". Blank or
        // null gives Constants.DEFAULT_AMOUNT, and a decimal point or any other non-digit makes
        // parseLong throw.
        String amount = Constants.DEFAULT_AMOUNT;
        if (checkStringValue(amountTobeSet)) {
            double getValue = Long.parseLong(amountTobeSet) / 100.0;
            amount = Constants.DOLLAR_SIGN + String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(String.valueOf(getValue)));
        }
        return amount;
    }


    /**
     * Show an indefinite snack bar with a settings action.
     *
     * @param activity        {@link Activity}
     * @param permissionTitle {@link String}
     * @param onClickListener called when the action is clicked
     */
    public static void showStoragePermissionSnackBar(final Activity activity, String
            permissionTitle,
                                                     View.OnClickListener onClickListener) {
        // The same indefinite, five-line snack bar as showPermissionSnackBar, but its action
        // forwards to the caller's listener instead of opening app settings.
        Snackbar snackbar = Snackbar.make(
                activity.findViewById(android.R.id.content),
                permissionTitle,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getResources().getString(R.string.SETTINGS),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                onClickListener.onClick(view);
                            }
                        });
        ((TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(
                5);
        snackbar.show();
    }


    /**
     * get current date and time in string format.
     *
     * @param format: not used, the format is always yyyyMMddHHmmss
     * @return string date and time
     */
    public static String getCurrentDateTime(String format) {
        String currentDateTime;
        Date currentDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        currentDateTime = simpleDateFormat.format(currentDate);

        return currentDateTime;
    }

    private static boolean binRangeDCI(int bin) {
        // The bin helpers take the first six digits as an int and test inclusive ranges.
        return (bin >= 360000 && bin <= 369999);
    }

    private static boolean binRangeAE(int bin) {
        return ((bin >= 340000 && bin <= 349999) || (bin >= 370000 && bin <= 379999));
    }

    private static boolean binRangeVisa(int bin) {
        return (
                (bin >= 400000 && bin <= 499999)
        );
    }

    private static boolean binRangeMaster(int bin) {
        return ((bin >= 222100 && bin <= 272099) ||
                (bin >= 510000 && bin <= 559999) ||
                (bin >= 675920 && bin <= 675923) ||
                (bin == 679999));
    }

    private static boolean binRangeDiscover(int bin) {
        // Inclusive six-digit ranges; the range 601174 to 601174 matches only that single bin.
        return ((bin >= 300000 && bin <= 305999) ||
                (bin >= 309500 && bin <= 309599) ||
                (bin >= 380000 && bin <= 399999) ||
                (bin >= 601100 && bin <= 601103) ||
                (bin >= 601105 && bin <= 601109) ||
                (bin >= 601120 && bin <= 601149) ||
                (bin >= 601174 && bin <= 601174) ||
                (bin >= 601177 && bin <= 601179) ||
                (bin >= 601186 && bin <= 601199) ||
                (bin >= 644000 && bin <= 650599) ||
                (bin >= 650601 && bin <= 650609) ||
                (bin >= 650611 && bin <= 659999)
        );
    }

    private static boolean binRangeJcb(int bin) {
        return (bin >= 352800 && bin <= 358999);
    }

    private static boolean binRangeUnionPay(int bin) {
        // The ranges are only ORed together, so the order they are listed in doesn't affect the
        // result.
        return (
                (bin == 621094) ||
                        (bin >= 622126 && bin <= 622925) ||
                        (bin >= 622926 && bin <= 623796) ||
                        (bin >= 624000 && bin <= 626999) ||
                        (bin >= 628200 && bin <= 628899) ||
                        (bin >= 810000 && bin <= 810999) ||
                        (bin >= 811000 && bin <= 813199) ||
                        (bin >= 813200 && bin <= 815199) ||
                        (bin >= 815200 && bin <= 816399) ||
                        (bin >= 816400 && bin <= 817199) ||
                        (bin >= 309600 && bin <= 310299) ||
                        (bin >= 311200 && bin <= 312099) ||
                        (bin >= 315800 && bin <= 315999) ||
                        (bin >= 333700 && bin <= 334999)
        );
    }

    public static String checkError(int responseCode) {
        // Only 400 and 500 get a message; any other code gives an empty string.
        switch (responseCode) {
            case 400:
                return "Bad Request";

            case 500:
                return "Server Down";
        }
        return "";
    }

    /**
     * @param txnCode
     * @return Name of txn based on code
     */
    public static String getTxnNameFromTxnTypeCode(int txnCode) {
        String txnName = "";
        // Codes 1, 2, 3, 6 and 7 have names; others, such as 4 and 5, give an empty string.
        switch (txnCode) {
            case 1:
                txnName = "CREDIT";
                break;
            case 2:
                txnName = "DEBIT";
                break;
            case 3:
                txnName = "EBT";
                break;
            case 6:
                txnName = "LOYALTY";
                break;
            case 7:
                txnName = "GIFT";
                break;
        }

        return txnName;
    }

    public static String getTxnTypeNameFromTxnTypeCode(int txnCode) {
        String txnTypeName = "";
        // Codes 1 and 9 both name SALE, matching setTxnTitleByOldTxn. Unlisted codes give an empty
        // string.
        switch (txnCode) {
            case 1:
            case 9:
                txnTypeName = "SALE";
                break;
            case 2:
                txnTypeName = "VOID";
                break;
            case 3:
                txnTypeName = "REFUND";
                break;
            case 4:
                txnTypeName = "PRE-AUTH";
                break;
            case 5:
                txnTypeName = "TICKET";
                break;
            case 6:
                txnTypeName = "TIP ADJUST";
                break;
        }

        return txnTypeName;
    }

    public static boolean isAllowGiftTxnForVoid(int txnCode) {
        boolean allowed = false;
        // Codes 20, 21, 24 and 25 are blocked, and every other code is allowed.
        switch (txnCode) {
            case 20:
            case 21:
            case 24:
            case 25:
                allowed = false;
                break;
            default:
                allowed = true;
        }
        return allowed;
    }

    public static boolean isLogRequired() {
        // Always true; no condition is checked.
        return true;
    }

    public static boolean isPrintRequired(){
        // Always false.
        return false;
    }

    public static boolean isPinPadSlave(Context mContext) {
        // Both pin-pad role checks return false whatever arguments are passed.
        return false;
    }
    public static boolean isPinPadMaster(String deviceModel, Context mContext) {
        return false;
    }


}
