package com.bellera.app.top.uilayer.cardpresent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.HppWebViewActivity;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICashBackActivity;
import com.bellera.app.top.uilayer.UIManualKeyEntry;
import com.bellera.app.top.uilayer.cardentry.UIDebitScreen;
import com.bellera.app.top.uilayer.debit.DebitPinActivity;
import com.bellera.app.top.uilayer.UIAmountEntryScreen;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.result.UIDeclineScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

/**
 * Wallet sale: the card-present screen's wallet choice shows SensePass's QR; the customer's wallet pays it and the host
 * tells the device over its websocket, and the sale ends on the customer copy. A wallet sale cancelled on the device ends
 * declined. The Pago choice shows its QR and polls the sale's status until the customer has paid. The card
 * entered on the hosted payment page (a card the page declines first) is the screen's sale once the page returns.
 * The Key in (manual entry), Debit and EBT options reach their screens and tap the card for their sale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = UICardPresentScreenTest.StartedIfNeeded.class)
public class UICardPresentScreenTest {
    /** An activity started "if needed" (the hosted page), started as on a device, where nothing of it is on top yet. */
    @Implements(Activity.class)
    public static class StartedIfNeeded extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            realActivity.startActivityForResult(intent, requestCode);
            return true;
        }
    }

    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aWalletSaleIsPaidByItsQR() throws Exception {
        Intent sale = walletSale();
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, sale).setup().get();
        Dialog dialog = openWallet(screen);
        String link = qr(dialog);

        // the customer's wallet opens the QR's link
        HttpsURLConnection pay = (HttpsURLConnection) new URL(link).openConnection();
        assertEquals(200, pay.getResponseCode());
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UICustomerCopyScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("00", BaseActivity.getRSPCode());
        String number = link.substring(link.lastIndexOf('/') + 1);
        DAO dao = AppDatabase.getDatabase(screen).dao();
        TopHostServer.await(() -> dao.getAllSuccessWalletTransactions().stream()
                .anyMatch(t -> number.equals(t.getWalletTransactionNumber())));

        // a second wallet sale, cancelled on the device before the customer pays: declined
        UICardPresentScreen second = Robolectric.buildActivity(UICardPresentScreen.class, sale).setup().get();
        Dialog again = openWallet(second);
        qr(again);
        again.findViewById(R.id.imageViewClose).performClick();
        TopHostServer.await(() -> (next[0] = shadowOf(second).getNextStartedActivity()) != null);
        assertEquals(UIDeclineScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("SensePass Transaction Cancelled", BaseActivity.getDisplayMsg());
        // the sale over: its details cleared, as the app clears them when a transaction ends
        second.clearTransactionDetails();
    }

    @Test
    public void aPagoSaleIsPaidByItsQR() throws Exception {
        Intent sale = walletSale();
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, sale).setup().get();
        View[] pago = new View[1];
        TopHostServer.await(() -> (pago[0] = shownText(screen.getWindow().getDecorView(), screen.getString(R.string.dejaBit))) != null);
        Dialog dialog = option(screen, pago[0]);
        String link = qr(dialog);

        // still unpaid: the dialog keeps polling
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        HttpsURLConnection pay = (HttpsURLConnection) new URL(link).openConnection();
        assertEquals(200, pay.getResponseCode());
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UICustomerCopyScreen.class.getName(), next[0].getComponent().getClassName());
        String number = link.substring(link.lastIndexOf('/') + 1);
        DAO dao = AppDatabase.getDatabase(screen).dao();
        TopHostServer.await(() -> dao.getAllSuccessWalletTransactions().stream()
                .anyMatch(t -> number.equals(t.getWalletTransactionNumber()) && "PAGO".equals(t.getWalletPaymentMethod())));
        screen.clearTransactionDetails();
    }

    @Test
    public void aCardEnteredOnTheHostedPageIsTheSale() throws Exception {
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, walletSale()).setup().get();
        String rrn = keyedOnHostedPage(screen, true);
        DAO dao = AppDatabase.getDatabase(screen).dao();
        TopHostServer.await(() -> dao.getAllTransactions().stream().anyMatch(t -> rrn.equals(t.getRrnCode())));
        screen.clearTransactionDetails();
    }

    /** In the amount screen's Refund mode: the card entered on the hosted page is refunded, and the host's open batch goes down by it. */
    @Test
    public void aCardEnteredOnTheHostedPageInRefundModeIsRefunded() throws Exception {
        Intent refund = walletSale(true);
        double before = openBatchTotal();
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, refund).setup().get();
        keyedOnHostedPage(screen, false);
        assertEquals(before - 10.00, openBatchTotal(), 0.001);
        screen.clearTransactionDetails();
    }

    /** The host's open batch total, as the batch screen fetches it. */
    private static double openBatchTotal() throws Exception {
        HttpsURLConnection batch = (HttpsURLConnection) new URL("https://" + System.getProperty("bellera.hostDomain")
                + "/v2/open-batch-filter/" + TopHostServer.TPN).openConnection();
        return new org.json.JSONObject(new String(batch.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getDouble("batch_total");
    }

    /**
     * The options' last "Key in" (the card entered on the hosted page): a mistyped card declined, the right one taken, and
     * the page's return checked by the screen (with networkLost, the network lost and back on the page first); the
     * transaction's RRN.
     */
    private static String keyedOnHostedPage(UICardPresentScreen screen, boolean networkLost) throws Exception {
        // the options' last "Key in": the card entered on the hosted page
        View[] keyIn = new View[1];
        TopHostServer.await(() -> (keyIn[0] = lastText(screen.getWindow().getDecorView(), screen.getString(R.string.key_in), null)) != null);
        View cell = keyIn[0];
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        Intent[] page = new Intent[1];
        TopHostServer.await(() -> (page[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(HppWebViewActivity.class.getName(), page[0].getComponent().getClassName());
        String link = page[0].getStringExtra("hpp_url");
        HppWebViewActivity hpp = Robolectric.buildActivity(HppWebViewActivity.class, page[0]).setup().get();
        if (networkLost) {
            // the network lost meanwhile: the page waits under its notice until the network is back
            ConnectivityManager net = hpp.getSystemService(ConnectivityManager.class);
            NetworkInfo active = net.getActiveNetworkInfo();
            shadowOf(net).setActiveNetworkInfo(null);
            hpp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, hpp.findViewById(R.id.ahpp_noInternetLinear).getVisibility());
            shadowOf(net).setActiveNetworkInfo(active);
            hpp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, hpp.findViewById(R.id.ahpp_noInternetLinear).getVisibility());
        }

        // the page's form, as the customer fills it: a mistyped card is declined, the right one paid
        assertEquals(400, post(link, "card=4111111111111112&expiry=1230"));
        assertEquals(303, post(link, "card=4111111111111111&expiry=1230"));
        // the page goes back to its own address, where the screen checks the payment
        WebView web = hpp.findViewById(R.id.ahpp_webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        TopHostServer.await(hpp::isFinishing);
        shadowOf(screen).receiveResult(page[0], shadowOf(hpp).getResultCode(), shadowOf(hpp).getResultIntent());
        TopHostServer.await(() -> "00".equals(BaseActivity.getRSPCode()) && Utils.checkStringValue(BaseActivity.getTransactionID()));
        return BaseActivity.getTransactionID();
    }

    /** A pre-sale QR ticket from the card-present screen's QR option: its status polled until the customer pays its page. */
    @Test
    public void aQrTicketIsPaidOnItsPage() throws Exception {
        Intent sale = walletSale();
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, sale).setup().get();
        View[] qrOption = new View[1];
        TopHostServer.await(() -> (qrOption[0] = shownText(screen.getWindow().getDecorView(), screen.getString(R.string.tap_qr_code))) != null);
        // the loader while the host answers: its message, without the void choice's buttons
        Dialog loader = option(screen, qrOption[0]);
        assertEquals(screen.getString(R.string.please_wait_msg), ((TextView) loader.findViewById(R.id.textViewMessage)).getText().toString());
        assertNull(loader.findViewById(R.id.buttonTxn));
        assertNull(loader.findViewById(R.id.buttonWallet));
        // after the host's answer, the ticket's QR
        ImageView[] image = new ImageView[1];
        TopHostServer.await(() -> (image[0] = ShadowDialog.getLatestDialog().findViewById(R.id.qrCodeImageView)) != null
                && image[0].getDrawable() instanceof BitmapDrawable);
        String link = decode(image[0]);
        // still unpaid, and a mistyped card doesn't pay it: the dialog keeps polling
        assertEquals(400, post(link, "card=4111111111111112&expiry=1230"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(303, post(link, "card=4111111111111111&expiry=1230"));
        // the dialog asks the ticket's status every 5 s
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
        });
        assertEquals(UICustomerCopyScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("00", BaseActivity.getRSPCode());
        screen.clearTransactionDetails();
    }

    /**
     * From the Debit option: the debit screen takes the cash back, the PIN screen the PIN, and the card is tapped
     * for the debit sale at its new amount.
     */
    @Test
    public void theDebitOptionTakesCashBackAndAPin() throws Exception {
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, walletSale()).setup().get();
        Intent debit = press(screen, R.string.debit);
        assertEquals(UIDebitScreen.class.getName(), debit.getComponent().getClassName());
        UIDebitScreen cashBack = Robolectric.buildActivity(UIDebitScreen.class, debit).setup().get();
        cashBack.findViewById(R.id.aes_btnYes).performClick();
        for (int key : new int[] {R.id.keypad_key_5, R.id.keypad_key_0, R.id.keypad_key_0}) {
            cashBack.findViewById(R.id.aes_keyboard).findViewById(key).performClick();
        }
        cashBack.findViewById(R.id.aes_btnContinue).performClick();
        // the total with the cash back confirmed
        ShadowDialog.getLatestDialog().findViewById(R.id.cad_positiveBtn).performClick();
        TopHostServer.await(cashBack::isFinishing);
        shadowOf(screen).receiveResult(debit, shadowOf(cashBack).getResultCode(), null);
        Intent pin = shadowOf(screen).getNextStartedActivity();
        assertEquals(DebitPinActivity.class.getName(), pin.getComponent().getClassName());
        DebitPinActivity pinScreen = Robolectric.buildActivity(DebitPinActivity.class, pin).setup().get();
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_2, R.id.keypad_key_3, R.id.keypad_key_4}) {
            pinScreen.findViewById(R.id.entryKeyBoard).findViewById(key).performClick();
        }
        assertTrue(pinScreen.isFinishing());
        shadowOf(screen).receiveResult(pin, shadowOf(pinScreen).getResultCode(), null);
        assertEquals("1", BaseActivity.getPinMode());
        assertEquals("DEBIT SALE", BaseActivity.getTransactionTitle());
        assertEquals(2, BaseActivity.getTransactionType());
        assertEquals("DEBIT", BaseActivity.getCardType());
        assertEquals(9, BaseActivity.getTxnCode());
        assertEquals("$15.00", ((TextView) screen.findViewById(R.id.acp_amountTxt)).getText().toString());
        assertFalse(screen.isFinishing());
        screen.clearTransactionDetails();
    }

    /** From the Debit option: the PIN screen left by its back ends the debit sale; the card is not tapped for it. */
    @Test
    public void theDebitPinLeftEndsTheSale() throws Exception {
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, walletSale()).setup().get();
        Intent debit = press(screen, R.string.debit);
        UIDebitScreen cashBack = Robolectric.buildActivity(UIDebitScreen.class, debit).setup().get();
        cashBack.findViewById(R.id.aes_btnNo).performClick();
        shadowOf(screen).receiveResult(debit, shadowOf(cashBack).getResultCode(), null);
        Intent pin = shadowOf(screen).getNextStartedActivity();
        assertEquals(DebitPinActivity.class.getName(), pin.getComponent().getClassName());
        DebitPinActivity pinScreen = Robolectric.buildActivity(DebitPinActivity.class, pin).setup().get();
        pinScreen.findViewById(R.id.tl_backLinear).performClick();
        shadowOf(screen).receiveResult(pin, shadowOf(pinScreen).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        screen.clearTransactionDetails();
    }

    /** From the EBT option: EBT cash chosen, its cash back taken, and the card tapped for the EBT cash sale. */
    @Test
    public void theEbtOptionTakesEbtCashWithCashBack() throws Exception {
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, walletSale()).setup().get();
        View[] ebt = new View[1];
        TopHostServer.await(() -> (ebt[0] = shownText(screen.getWindow().getDecorView(), screen.getString(R.string.ebt))) != null);
        option(screen, ebt[0]).findViewById(R.id.ebt_cash_linear).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UICashBackActivity.class.getName(), next.getComponent().getClassName());
        UICashBackActivity cashBack = Robolectric.buildActivity(UICashBackActivity.class, next).setup().get();
        cashBack.findViewById(R.id.aes_btnYes).performClick();
        for (int key : new int[] {R.id.keypad_key_5, R.id.keypad_key_0, R.id.keypad_key_0}) {
            cashBack.findViewById(R.id.aes_keyboard).findViewById(key).performClick();
        }
        cashBack.findViewById(R.id.aes_btnContinue).performClick();
        assertTrue(cashBack.isFinishing());
        shadowOf(screen).receiveResult(next, shadowOf(cashBack).getResultCode(), null);
        assertEquals("EBT CASH", BaseActivity.getTransactionTitle());
        assertEquals(3, BaseActivity.getTransactionType());
        assertEquals("EBT", BaseActivity.getCardType());
        assertEquals(9, BaseActivity.getTxnCode());
        assertEquals("$5.00", BaseActivity.getCashAdvance());
        assertEquals("$15.00", ((TextView) screen.findViewById(R.id.acp_amountTxt)).getText().toString());
        assertFalse(screen.isFinishing());
        screen.clearTransactionDetails();
    }

    /**
     * From the first Key in option (manual entry), on a terminal's screen with the host asking for the street and zip
     * code: the keying screen opens at the sale's amount, hides the expiry and CVV while the card number is keyed, and
     * takes each field on the keypads in the order Done moves through them, each in sight; the keyed card goes on to be
     * asked present. Its back taps again.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theKeyInOptionOpensManualEntry() throws Exception {
        Intent sale = walletSale();
        DAO dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).dao();
        TransactionInfo info = dao.getTransactionInfo();
        info.setAVS("3");
        dao.deleteAllTransactionInfo();
        dao.insertTransactionInfo(info);
        UICardPresentScreen screen = Robolectric.buildActivity(UICardPresentScreen.class, sale).setup().get();
        Intent keyIn = press(screen, R.string.key_in);
        assertEquals(UIManualKeyEntry.class.getName(), keyIn.getComponent().getClassName());
        UIManualKeyEntry keyed = Robolectric.buildActivity(UIManualKeyEntry.class, keyIn).setup().get();
        assertEquals("$10.00", ((TextView) keyed.findViewById(R.id.ame_amountTxt)).getText().toString());
        View number = keyed.findViewById(R.id.ace_cNumberEdt);
        number.requestFocus();
        assertFalse(keyed.findViewById(R.id.ace_cvvEdt).isShown());
        View keypad = keyed.findViewById(R.id.ace_keyboardView);
        keyIn(keyed, R.id.ace_cNumberEdt, "4111111111111111", false);
        // Done waits for the screen's parameters, read in the background
        TopHostServer.await(() -> {
            keypad.findViewById(R.id.keypad_key_ok).performClick();
            return !number.hasFocus();
        });
        keyIn(keyed, R.id.ace_expiryDateEdt, "1230", true);
        keyIn(keyed, R.id.ace_cvvEdt, "123", true);
        keyIn(keyed, R.id.ace_zipCodeEdt, "10001", true);
        Dialog before = ShadowDialog.getLatestDialog();
        keyIn(keyed, R.id.ace_streetNoEdt, "12", true);
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals(keyed.getString(R.string.cardpresentornot),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cad_contentTxt)).getText().toString());
        assertEquals("10001", BaseActivity.getCardZipcode());
        assertEquals("12", BaseActivity.getCardAddress());
        keyed.onBackPressed();
        assertTrue(keyed.isFinishing());
        shadowOf(screen).receiveResult(keyIn, shadowOf(keyed).getResultCode(), null);
        assertFalse(screen.isFinishing());
        screen.clearTransactionDetails();
    }

    /** The field with focus, in sight on the screen, keyed on the keypad shown for it (and done with, if asked). */
    private static void keyIn(Activity keyed, int field, String digits, boolean done) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView edit = keyed.findViewById(field);
        assertTrue(edit.hasFocus());
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(edit.getGlobalVisibleRect(seen) && seen.height() > 0);
        String prefix = field == R.id.ace_streetNoEdt ? "t9_key_" : "keypad_key_";
        View keypad = keyed.findViewById(field == R.id.ace_streetNoEdt ? R.id.ace_quertykeyboardView : R.id.ace_keyboardView);
        assertTrue(keypad.isShown());
        for (char digit : digits.toCharArray()) {
            keypad.findViewById(keyed.getResources().getIdentifier(prefix + digit, "id", keyed.getPackageName())).performClick();
        }
        assertEquals(digits, edit.getText().toString().replaceAll("[ /]", ""));
        if (done) {
            keypad.findViewById(keyed.getResources().getIdentifier(prefix + "ok", "id", keyed.getPackageName())).performClick();
        }
    }

    /** The first option showing this text pressed: the screen it starts. */
    private static Intent press(UICardPresentScreen screen, int text) throws Exception {
        View[] cell = new View[1];
        TopHostServer.await(() -> (cell[0] = shownText(screen.getWindow().getDecorView(), screen.getString(text))) != null);
        while (!cell[0].hasOnClickListeners()) cell[0] = (View) cell[0].getParent();
        cell[0].performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int post(String link, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(link).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    private static View lastText(View view, String text, View last) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()) && view.isShown()) last = view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) last = lastText(((ViewGroup) view).getChildAt(i), text, last);
        }
        return last;
    }

    private static Intent walletSale() throws Exception {
        return walletSale(false);
    }

    /** The amount screen (which pairs the device with SensePass) with 10.00 typed, in Refund mode if asked: the card-present screen's intent. */
    private static Intent walletSale(boolean refund) throws Exception {
        Activity activity = TopHostServer.startDevice();
        UIAmountEntryScreen amount = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        CommonAppPreference preference = new CommonAppPreference(activity);
        TopHostServer.await(() -> !preference.getString("sensePassDeviceAliasKey", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        if (refund) {
            // the menu's Refund
            amount.findViewById(R.id.ma_menu_icon).performClick();
            amount.findViewById(R.id.vfm_itemTwoLinear).performClick();
        }
        for (int key : new int[] {R.id.keypad_key_1, R.id.keypad_key_0, R.id.keypad_key_0, R.id.keypad_key_0}) {
            amount.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(key).performClick();
        }
        amount.findViewById(R.id.ma_amountEntryKeyBoard).findViewById(R.id.keypad_key_ok).performClick();
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(amount).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The wallet button (the options' one icon-only cell) pressed: SensePass's dialog. */
    private static Dialog openWallet(UICardPresentScreen screen) throws Exception {
        View[] wallet = new View[1];
        TopHostServer.await(() -> (wallet[0] = shown(screen.getWindow().getDecorView(), R.id.ibo_largeIconImage)) != null);
        return option(screen, wallet[0]);
    }

    /** The payment option holding this view pressed: its dialog. */
    private static Dialog option(UICardPresentScreen screen, View view) throws Exception {
        View cell = view;
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        Dialog before = ShadowDialog.getLatestDialog();
        cell.performClick();
        TopHostServer.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** The QR the dialog shows, read as a wallet reads it. */
    private static String qr(Dialog dialog) throws Exception {
        ImageView image = dialog.findViewById(R.id.qrCodeImageView);
        android.graphics.drawable.Drawable placeholder = image.getDrawable();
        TopHostServer.await(() -> image.getDrawable() != placeholder && image.getDrawable() instanceof BitmapDrawable);
        return decode(image);
    }

    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // read as the pure code it is drawn as (without the hint, about one code in 200 is misread by the finder)
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertTrue(text, text.startsWith("https://"));
        return text;
    }

    private static View shownText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
