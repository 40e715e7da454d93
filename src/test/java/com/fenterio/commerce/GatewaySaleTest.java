package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.example.CommerceExample;
import com.fenterio.commerce.rbaconnector.RbaConnectorLibrary;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ingenico.ipclbridge.iPclBridge;

import commercegateway.CommerceGateway;

import ingenicoreader.RbaReader;

import deckard.content.Context;
import deckard.content.android.AndroidContext;


import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The library against the gateway stand-in (stubs/commercegateway), started on a free
 * loopback port with its seed merchants and pointed at by the setting commerce.gateway.url: the example
 * validates its account and runs a card sale on the simulated reader and a cash sale to the results the
 * gateway works out; a wrong PIN fails the account set-up; a pre-auth and a standalone refund on the
 * simulated reader are approved, a pre-auth completed or deleted, a settled sale refunded by its identifier,
 * an open one voided, a receipt printed and e-mailed, the history search finds a sale by its identifier, and the
 * simulated reader answers its prompts and maintenance calls; the account's overrides outlast the gateway's configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySaleTest {

    private CommerceGateway gateway;

    private Handler main;

    private final ECLDispatcher dispatcher = new ECLDispatcher() {

        @Override
        public void postRunnable(Runnable runnable) { main.post(runnable); }

        @Override
        public void postRunnableDelayed(Runnable runnable, long delayMillis) { main.postDelayed(runnable, delayMillis); }

        @Override
        public void cancelRunnable(Runnable runnable) { main.removeCallbacks(runnable); }
    };

    @Before
    public void startGateway() throws Exception {
        main = new Handler(Looper.getMainLooper());
        gateway = new CommerceGateway(0, "stubs/commercegateway/seed.json");
        gateway.start();
        System.setProperty(ConvergeEndpoints.GATEWAY_URL_PROPERTY, gateway.baseURL());
    }

    @After
    public void stopGateway() {
        System.clearProperty(ConvergeEndpoints.GATEWAY_URL_PROPERTY);
        gateway.stop();
        // The library lets go of the reader first, as on closing: a link dropped under it would be reported late, to the next test's library.
        RbaConnectorLibrary.reset();
        if (iPclBridge.companion != null) iPclBridge.companion.stop();
    }

    /**
     * A card sale asking for a gratuity on the Ingenico reader (paired over Bluetooth, the reader stand-in behind
     * the PCL bridge) shows the quick values on the pad; a cancel asks for confirmation, and not confirmed, the quick
     * values come back; the customer picks one and accepts the total, and the sale and the reader take that gratuity.
     */
    @Test
    public void gratuityEnteredOnTheReaderPadJoinsTheCardSale() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("Link/2500");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(paired));
        ECLCommerceAndroid.initialize(RuntimeEnvironment.getApplication());
        ECLAccountInterface account = validatedAccount();
        ECLCardReaderInterface reader = connectedReader(account);
        RbaReader pad = iPclBridge.companion;

        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(2000));
        sale.setTax(usd(0));
        sale.setDiscount(usd(0));
        // No amount set: the reader asks for it.
        sale.setGratuity(null);
        sale.setGratuityRequested(true);
        // The customer cancels the tip, thinks better of it (L), picks the second quick value (18%) and accepts the total.
        pad.entries.addAll(java.util.Arrays.asList(RbaReader.ESC, "L", "2", "Y"));
        AtomicReference<Object> result = new AtomicReference<>();
        processor.processTransaction(sale, processor.createCardTender(), new ResultListener(result));
        waitFor(() -> sale.getGratuity() != null);
        assertEquals(360, sale.getGratuity().getAmount());
        assertTrue(pad.received.stream().anyMatch(m -> m.contains("E_GEN_CNF")));
        // The reader is then told the amount with the gratuity.
        waitFor(() -> pad.received.stream().anyMatch(m -> m.startsWith("M13_AMOUNT")));
        assertTrue(pad.received.get(pad.received.size() - 1).contains("2360"));
        assertNull(result.get());
        List<String> events = readerEvents(reader);
        reader.disconnect();
        waitFor(() -> events.contains("disconnected"));
    }

    @Test
    public void exampleRunsACardSaleAndACashSaleToApprovalThenPrintsAndVoidsTheCardSale() throws Exception {
        ExampleResults results = runExample("K7Q2M9");
        waitFor(() -> results.outcomes.size() == 3 || !results.errors.isEmpty());
        assertTrue("errors: " + results.errors, results.errors.isEmpty());
        ECLTransactionOutcome card = results.outcomes.get("card");
        assertTrue(card.isApproved());
        assertEquals(6, ((ECLCardTransactionOutcome) card).getAuthCode().length());
        assertEquals(1000, card.getAmount().getAmount());
        assertTrue(results.outcomes.get("cash").isApproved());
        assertTrue("steps: " + results.steps, results.steps.contains("card receipt printed"));
        assertTrue(results.outcomes.get("void").isApproved());
    }

    @Test
    public void wrongPinFailsTheAccountSetUp() throws Exception {
        ExampleResults results = runExample("0000");
        waitFor(() -> !results.errors.isEmpty());
        List<ECCError> errors = results.errors.get("account information");
        assertNotNull("steps: " + results.steps, errors);
        assertEquals(ECLCommerceError.Codes.ECLTransactionInvalidCredentials, ((ECLCommerceError) errors.get(0)).getCode());
        assertTrue(results.outcomes.isEmpty());
    }

    /** An account validated as soon as it is created validates once its information has come back. */
    @Test
    public void accountValidatedAsSoonAsCreatedValidates() throws Exception {
        ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication());
        AtomicReference<Object> valid = new AtomicReference<>();
        ECLCommerce.createAccount(new TestAccountListener(new AtomicReference<>(), valid, new AtomicReference<>()) {
            @Override
            public void accountDidInitialize(ECLAccountInterface a) {
                a.validateAccount(new ECLAccountValidationListener() {
                    @Override
                    public void accountDidValidate(ECLAccountInterface v) { valid.set(true); }

                    @Override
                    public void accountDidFailToValidate(ECLAccountInterface v, ECCError error) { valid.set(error); }
                });
            }
        }, dispatcher);
        waitFor(() -> valid.get() != null);
        assertEquals(true, valid.get());
    }

    private ExampleResults runExample(String pin) {
        ExampleResults results = new ExampleResults();
        new CommerceExample(RuntimeEnvironment.getApplication(), "0020001", "counter1", pin, results).start();
        return results;
    }

    private static class ExampleResults implements CommerceExample.Results {
        final List<String> steps = new java.util.ArrayList<>();
        final Map<String, ECLTransactionOutcome> outcomes = new HashMap<>();
        final Map<String, List<ECCError>> errors = new HashMap<>();

        @Override
        public void step(String description) { steps.add(description); }

        @Override
        public void saleCompleted(String tender, ECLTransactionOutcome outcome) { outcomes.put(tender, outcome); }

        @Override
        public void failed(String step, List<ECCError> stepErrors) { errors.put(step, stepErrors); }
    }

    @Test
    public void standaloneRefundWithTheSimulatedReaderCompletes() throws Exception {
        ECLAccountInterface validated = createValidatedAccount();
        ECLTransactionProcessorInterface processor = validated.getTransactionProcessor();
        AtomicReference<Object> result = new AtomicReference<>();
        processor.processTransaction(processor.createStandaloneRefundTransactionWithTotal(new ECLMoney(ECLCurrencyCode.USD, 500)),
                processor.createCardTender(), new ResultListener(result));
        waitFor(() -> result.get() != null);
        assertTrue("outcome: " + result.get(), result.get() instanceof ECLTransactionOutcome);
        assertTrue(((ECLTransactionOutcome) result.get()).isApproved());
    }

    @Test
    public void preAuthWithTheSimulatedReaderCompletes() throws Exception {
        ECLAccountInterface validated = createValidatedAccount();
        ECLTransactionProcessorInterface processor = validated.getTransactionProcessor();
        ECLCurrencyTransactionInterface preAuth = processor.createPreAuthTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 2000));
        preAuth.setTax(new ECLMoney(ECLCurrencyCode.USD, 0));
        AtomicReference<Object> result = new AtomicReference<>();
        processor.processTransaction(preAuth, processor.createCardTender(), new ResultListener(result));
        waitFor(() -> result.get() != null);
        assertTrue("outcome: " + result.get(), result.get() instanceof ECLTransactionOutcome);
        assertTrue(((ECLTransactionOutcome) result.get()).isApproved());
    }

    /** A pre-auth is completed, another deleted; a deleted pre-auth can no longer be completed. */
    @Test
    public void preAuthIsCompletedOrDeletedByItsIdentifier() throws Exception {
        ECLTransactionProcessorInterface processor = createValidatedAccount().getTransactionProcessor();
        String first = transaction(processor, processor.createPreAuthTransactionWithSubtotal(usd(2000)), processor.createCardTender()).getIdentifier();
        assertTrue(approved(processor, processor.createPreAuthCompleteTransactionWithTotal(usd(2000), first), processor.createCardTender()));
        String second = transaction(processor, processor.createPreAuthTransactionWithSubtotal(usd(1500)), processor.createCardTender()).getIdentifier();
        assertTrue(approved(processor, processor.createPreAuthDeleteTransactionWithTotal(usd(1500), second), processor.createCardTender()));
        assertFalse(approved(processor, processor.createPreAuthCompleteTransactionWithTotal(usd(1500), second), processor.createCardTender()));
    }

    /** A settled card sale is refunded in part by its identifier; a refund past what is left is refused. */
    @Test
    public void settledSaleIsRefundedByItsIdentifierUpToWhatIsLeft() throws Exception {
        ECLTransactionProcessorInterface processor = createValidatedAccount().getTransactionProcessor();
        String sale = transaction(processor, processor.createSaleTransactionWithSubtotal(usd(1000)), processor.createCardTender()).getIdentifier();
        gateway.settle();
        assertTrue(approved(processor, processor.createLinkedRefundTransactionWithTotal(usd(400), sale), processor.createCardTender()));
        assertFalse(approved(processor, processor.createLinkedRefundTransactionWithTotal(usd(700), sale), processor.createCardTender()));
    }

    /** A card sale still open is voided by its identifier; a second void is refused. */
    @Test
    public void openCardSaleIsVoidedOnce() throws Exception {
        ECLTransactionProcessorInterface processor = createValidatedAccount().getTransactionProcessor();
        String voided = transaction(processor, processor.createSaleTransactionWithSubtotal(usd(800)), processor.createCardTender()).getIdentifier();
        assertTrue(approved(processor, processor.createVoidTransactionWithTotal(usd(800), voided), processor.createCardTender()));
        assertFalse(approved(processor, processor.createVoidTransactionWithTotal(usd(800), voided), processor.createCardTender()));
    }

    /** A card sale's receipt printed on the simulated and a Star printer and e-mailed; a malformed address is refused. */
    @Test
    public void saleReceiptIsPrintedAndEmailed() throws Exception {
        ECLAccountInterface account = createValidatedAccount();
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(usd(1000));
        ECLCardTenderInterface card = processor.createCardTender();
        ECLTransactionOutcome outcome = transaction(processor, sale, card);
        ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
        ECLReceiptInterface receipt = receipts.createReceiptForCurrentTransaction(sale, card, outcome, null);

        AtomicReference<Object> found = new AtomicReference<>();
        account.getPrinters().findDevices(new ECLDevicesSearchingListener() {
            @Override
            public void devicesSearchDone(List<ECLDeviceSearchResult> devices) { found.set(devices); }
        }, EnumSet.allOf(ECLDeviceConnectionType.class), null, 30);
        waitFor(() -> found.get() != null);
        ECLPrinterInterface simulated = (ECLPrinterInterface) account.getPrinters().setDeviceToUse("SimulatedPrinter", EnumSet.of(ECLDeviceConnectionType.WIRED));
        assertEquals(ECLReceiptOutputType.PRINTER, receiptResult(l -> receipts.printReceipt(receipt, simulated, l)));

        // the Star printer on loopback, reading what each connection sends it
        StringBuffer printed = new StringBuffer();
        try (java.net.ServerSocket printer = new java.net.ServerSocket(9100, 5, java.net.InetAddress.getLoopbackAddress())) {
            Thread reader = new Thread(() -> {
                while (true) {
                    try (java.net.Socket c = printer.accept()) {
                        printed.append(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
            StarMicronicsPrinterAndroid star = new StarMicronicsPrinterAndroid(dispatcher, "Star", "TCP:127.0.0.1");
            assertEquals(ECLReceiptOutputType.PRINTER, receiptResult(l -> receipts.printReceipt(receipt, star, l)));
            waitFor(() -> printed.toString().contains("10.00"));
        }
        assertTrue(printed.toString(), printed.toString().contains("10.00"));

        assertEquals(ECLReceiptOutputType.EMAIL, receiptResult(l -> receipts.emailReceipt(receipt, "guest@harborcafe.example", l)));
        assertEquals(ECLCommerceError.Codes.ECLTransactionEmailInvalid, ((ECLCommerceError) receiptResult(l -> receipts.emailReceipt(receipt, "guest", l))).getCode());
    }

    /** The card reader confirms the amount, shows a form, reads a swiped card, takes its PIN and a signature. */
    @Test
    public void readerPromptsAnswerThroughTheCardReader() throws Exception {
        ECLCardReaderInterface reader = connectedReader(createValidatedAccount());
        AtomicReference<Object> confirmed = new AtomicReference<>();
        reader.confirmAmount(new ECLCardReaderConfirmAmountListener() {
            @Override
            public void cardReaderProvidedAmountConfirmationResult(ECLCardReaderInterface r, ECLCardReaderAmountConfirmationResult result) { confirmed.set(result); }

            @Override
            public void cardReaderConfirmAmountError(ECLCardReaderInterface r, ECCError error) { confirmed.set(error); }
        }, usd(1000), ECLTransactionType.SALE);
        waitFor(() -> confirmed.get() != null);
        assertEquals(ECLCardReaderAmountConfirmationResult.CONFIRMED, confirmed.get());

        AtomicReference<Object> form = new AtomicReference<>();
        reader.showForm(new ECLCardReaderShowFormListener() {
            @Override
            public void cardReaderShowedForm(ECLCardReaderInterface r, ECLCardReaderInterface.Form shown) { form.set(shown); }

            @Override
            public void cardReaderShowFormError(ECLCardReaderInterface r, ECCError error) { form.set(error); }
        }, ECLCardReaderInterface.Form.THANK_YOU);
        waitFor(() -> form.get() != null);
        assertEquals(ECLCardReaderInterface.Form.THANK_YOU, form.get());

        AtomicReference<Object> card = new AtomicReference<>();
        reader.retrieveCardData(new ECLCardReaderRetrieveCardDataListener() {
            @Override
            public void cardReaderProvidedMagStripeCardData(ECLCardReaderInterface r, ECLMagStripeCardData data) { card.set(data); }

            @Override
            public void cardReaderProvidedEmvCardData(ECLCardReaderInterface r, ECLEmvCardData data) { card.set(data); }

            @Override
            public void cardReaderRetrieveCardDataError(ECLCardReaderInterface r, ECCError error) { card.set(error); }
        }, EnumSet.of(ECLCardEntryType.SWIPE));
        waitFor(() -> card.get() != null);
        assertEquals("4005550000000001", ((ECLMagStripeCardData) card.get()).getMaskedPan());

        AtomicReference<Object> pin = new AtomicReference<>();
        reader.retrievePin(new ECLCardReaderRetrievePinListener() {
            @Override
            public void cardReaderProvidedPin(ECLCardReaderInterface r, ECLCardReaderPin provided) { pin.set(provided); }

            @Override
            public void cardReaderRetrievePinError(ECLCardReaderInterface r, ECCError error) { pin.set(error); }
        }, (ECLMagStripeCardData) card.get());
        waitFor(() -> pin.get() != null);
        assertEquals("ksn", ((ECLCardReaderPin) pin.get()).getKsn());

        AtomicReference<Object> signature = new AtomicReference<>();
        reader.retrieveSignature(new ECLCardReaderRetrieveSignatureListener() {
            @Override
            public void cardReaderProvidedSignature(ECLCardReaderInterface r, ECLSignatureData data) { signature.set(data); }

            @Override
            public void cardReaderRetrieveSignatureError(ECLCardReaderInterface r, ECCError error) { signature.set(error); }
        });
        waitFor(() -> signature.get() != null);
        assertTrue("signature: " + signature.get(), signature.get() instanceof ECLSignatureData);
    }

    /**
     * The card reader's maintenance: daily reboot time set and read, keys updated, session keys loaded, a MAC
     * calculated and checked (another value fails), then an update, a reset and a reboot.
     */
    @Test
    public void readerMaintenanceRunsThroughTheCardReader() throws Exception {
        ECLCardReaderInterface reader = connectedReader(createValidatedAccount());
        AtomicReference<Object> result = new AtomicReference<>();
        reader.setDailyRebootTime(new ECLTime(4, 0), new ECLCardReaderSetDailyRebootTimeListener() {
            @Override
            public void cardReaderSetDailyRebootTime(ECLCardReaderInterface r, ECLTime time) { result.set(time); }

            @Override
            public void cardReaderSetDailyRebootTimeError(ECLCardReaderInterface r, ECCError error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        assertEquals(4, ((ECLTime) result.get()).getHour());

        result.set(null);
        reader.getDailyRebootTime(new ECLCardReaderGetDailyRebootTimeListener() {
            @Override
            public void cardReaderGetDailyRebootTimeSuccess(CardReader r, ECLTime time) { result.set(time); }

            @Override
            public void cardReaderGetDailyRebootTimeError(CardReader r, ECLCommerceError error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        assertEquals(4, ((ECLTime) result.get()).getHour());

        result.set(null);
        reader.updateKeys(new ECLCardReaderUpdateKeysListener() {
            @Override
            public void cardReaderUpdatedKeys(ECLCardReaderInterface r, ECLCardReaderKeysResult keys) { result.set(keys); }

            @Override
            public void cardReaderUpdateKeysError(ECLCardReaderInterface r, ECCError error) { result.set(error); }
        }, new java.util.ArrayList<>(), "1");
        waitFor(() -> result.get() != null);
        assertTrue("keys: " + result.get(), result.get() instanceof ECLCardReaderKeysResult);

        result.set(null);
        reader.loadSessionKeys(java.util.Collections.singletonList(new ECLSessionKey(ECLSessionKeyType.CANADA_MAC, new ECCSensitiveData("0123456789ABCDEF"))),
                new ECLCardReaderLoadSessionKeysListener() {
            @Override
            public void cardReaderLoadedSessionKeys(ECLCardReaderInterface r) { result.set("loaded"); }

            @Override
            public void cardReaderLoadSessionKeysError(ECLCardReaderInterface r, ECCError error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        assertEquals("loaded", result.get());

        result.set(null);
        reader.calculateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("amount=1000"), true, new ECLCardReaderCalculateMacValueListener() {
            @Override
            public void cardReaderCalculatedMacValue(ECLCardReaderInterface r, ECLMacValueData value) { result.set(value); }

            @Override
            public void cardReaderCalculateMacValueError(ECLCardReaderInterface r, ECCError error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        ECCSensitiveData mac = ((ECLMacValueData) result.get()).getMacValue();
        assertEquals(true, validMac(reader, mac));
        assertEquals(false, validMac(reader, new ECCSensitiveData("00000000")));

        List<String> events = readerEvents(reader);
        reader.update(true);
        waitFor(() -> events.contains("updated") || events.contains("update error"));
        reader.reset();
        waitFor(() -> events.contains("reset") || events.contains("reset error"));
        reader.reboot();
        waitFor(() -> events.contains("will reboot") || events.contains("reboot error"));
        assertEquals("events: " + events, 3, events.stream().filter(e -> e.equals("updated") || e.equals("reset") || e.equals("will reboot")).count());
    }

    private Object validMac(ECLCardReaderInterface reader, ECCSensitiveData mac) throws Exception {
        AtomicReference<Object> valid = new AtomicReference<>();
        reader.validateMacValue(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("amount=1000"), true, mac, new ECLCardReaderValidateMacValueListener() {
            @Override
            public void cardReaderValidatedMacValue(ECLCardReaderInterface r, boolean isValid) { valid.set(isValid); }

            @Override
            public void cardReaderValidateMacValueError(ECLCardReaderInterface r, ECCError error) { valid.set(error); }
        });
        waitFor(() -> valid.get() != null);
        return valid.get();
    }

    /** A language and a debit choice overridden on the account outlast the configuration the gateway sends again. */
    @Test
    public void accountOverridesOutliveTheGatewaysConfiguration() throws Exception {
        ECLAccountInterface account = createValidatedAccount();
        assertEquals(ECLLanguageCode.ENGLISH, account.getTerminalConfiguration().getLanguage().getLanguageCode());
        ECLLanguageInformation french = account.overrideDefaultTerminalLanguage(ECLLanguageInformation.getLanguageFromString("fr_CA"));
        ECLDebitNetworkPreferences preferences = new ECLDebitNetworkPreferences();
        preferences.setPreference(ECLCardBrand.VISA, ECLDebitNetworkChoice.GLOBAL_NETWORK);
        account.overrideDebitNetworkPreferences(preferences);

        AtomicReference<Object> information = new AtomicReference<>();
        account.retrieveAccountInformationWithUpdate(new ECLAccountInformationRetrievalListener() {
            @Override
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface a, ECLAccountInformation info) { information.set(info); }

            @Override
            public void accountInformationRetrievalDidFail(ECLAccountInterface a, ECCError error) { information.set(error); }
        });
        waitFor(() -> information.get() != null);
        assertTrue("information: " + information.get(), information.get() instanceof ECLAccountInformation);
        assertEquals(french, account.getTerminalConfiguration().getLanguage());
        assertEquals(ECLLanguageCode.FRENCH, french.getLanguageCode());
        assertEquals(ECLDebitNetworkChoice.GLOBAL_NETWORK, account.getTerminalConfiguration().getDebitNetworkPreferences().getPreference(ECLCardBrand.VISA));
    }

    /** The simulated reader, chosen from a search and connected. */
    private ECLCardReaderInterface connectedReader(ECLAccountInterface account) throws Exception {
        AtomicReference<List<ECLDeviceSearchResult>> found = new AtomicReference<>();
        account.getCardReaders().findDevices(new ECLDevicesSearchingListener() {
            @Override
            public void devicesSearchDone(List<ECLDeviceSearchResult> devices) { found.set(devices); }
        }, EnumSet.allOf(ECLDeviceConnectionType.class), null, 30);
        waitFor(() -> found.get() != null);
        ECLDeviceSearchResult first = found.get().get(0);
        ECLCardReaderInterface reader = (ECLCardReaderInterface) account.getCardReaders().setDeviceToUse(first.getName(), first.getConnectionTypes());
        List<String> events = readerEvents(reader);
        reader.connectAndInitialize(false);
        waitFor(() -> events.contains("initialized") || events.contains("error"));
        assertTrue("events: " + events, reader.isConnectedAndInitialized());
        return reader;
    }

    /** What the reader tells its connection listeners, in order. */
    private static List<String> readerEvents(ECLCardReaderInterface reader) {
        List<String> events = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        reader.addConnectionListener(new ECLCardReaderListener() {
            public void cardReaderInitialized(ECLCardReaderInterface r) { events.add("initialized"); }
            public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface r) { events.add("connected"); }
            public void cardReaderDisconnected(ECLCardReaderInterface r, boolean userCommanded) { events.add("disconnected"); }
            public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface r, ECCError error) { events.add("error"); }
            public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface r) { events.add("will update"); }
            public void cardReaderUpdateSucceeded(ECLCardReaderInterface r) { events.add("updated"); }
            public void cardReaderUpdateError(ECLCardReaderInterface r, ECCError error) { events.add("update error"); }
            public void cardReaderDidReset(ECLCardReaderInterface r) { events.add("reset"); }
            public void cardReaderWillReset(ECLCardReaderInterface r) { events.add("will reset"); }
            public void cardReaderResetError(ECLCardReaderInterface r, ECCError error) { events.add("reset error"); }
            public void cardReaderWillReboot(ECLCardReaderInterface r) { events.add("will reboot"); }
            public void cardReaderShouldManuallyReboot(ECLCardReaderInterface r) { events.add("reboot by hand"); }
            public void cardReaderRebootError(ECLCardReaderInterface r, ECCError error) { events.add("reboot error"); }
            public void cardReaderReconnect(ECLCardReaderInterface r) { events.add("reconnect"); }
            public void cardReaderProgress(ECLCardReaderInterface r, ECLTransactionProgress progress) { }
        });
        return events;
    }

    /** The output a receipt reached, or the error it failed with. */
    private Object receiptResult(java.util.function.Consumer<ECLReceiptProcessingListener> send) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        send.accept(new ECLReceiptProcessingListener() {
            @Override
            public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType) { result.set(outputType); }

            @Override
            public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error) { result.set(error); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static ECLMoney usd(long cents) { return new ECLMoney(ECLCurrencyCode.USD, cents); }

    private static ECLCashTenderInterface cashTender(ECLTransactionProcessorInterface processor, long cents) {
        ECLCashTenderInterface cash = processor.createCashTender();
        cash.setAmountTendered(usd(cents));
        return cash;
    }

    /** Runs a transaction with no tax, discount or tip (the simulated reader gives a card) to its outcome. */
    private ECLTransactionOutcome transaction(ECLTransactionProcessorInterface processor, ECLTransactionInterface transaction,
                                              ECLTenderInterface tender) throws Exception {
        if (transaction instanceof ECLCurrencyTransactionInterface) {
            ECLCurrencyTransactionInterface currency = (ECLCurrencyTransactionInterface) transaction;
            currency.setTax(usd(0));
            currency.setDiscount(usd(0));
            currency.setGratuity(usd(0));
        }
        AtomicReference<Object> result = new AtomicReference<>();
        processor.processTransaction(transaction, tender, new ResultListener(result));
        waitFor(() -> result.get() != null);
        assertTrue("outcome: " + result.get(), result.get() instanceof ECLTransactionOutcome);
        return (ECLTransactionOutcome) result.get();
    }

    private boolean approved(ECLTransactionProcessorInterface processor, ECLTransactionInterface transaction,
                             ECLTenderInterface tender) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        processor.processTransaction(transaction, tender, new ResultListener(result));
        waitFor(() -> result.get() != null);
        return result.get() instanceof ECLTransactionOutcome && ((ECLTransactionOutcome) result.get()).isApproved();
    }

    @Test
    public void historySearchFindsACashSaleByItsIdentifier() throws Exception {
        ECLAccountInterface validated = createValidatedAccount();
        ECLTransactionProcessorInterface processor = validated.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1250));
        sale.setTax(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setDiscount(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setGratuity(new ECLMoney(ECLCurrencyCode.USD, 0));
        ECLCashTenderInterface cash = processor.createCashTender();
        cash.setAmountTendered(new ECLMoney(ECLCurrencyCode.USD, 1250));
        AtomicReference<Object> sold = new AtomicReference<>();
        processor.processTransaction(sale, cash, new ResultListener(sold));
        waitFor(() -> sold.get() != null);
        assertTrue("outcome: " + sold.get(), sold.get() instanceof ECLTransactionOutcome);
        String identifier = ((ECLTransactionOutcome) sold.get()).getIdentifier();

        ECLHistorianInterface historian = validated.getHistorian();
        AtomicReference<Object> result = new AtomicReference<>();
        ECLTransactionSearchCriteriaInterface criteria = historian.transactionSearchCriteria();
        criteria.setTransactionIdentifier(identifier, new java.util.Date());
        historian.search(criteria, new ECLTransactionSearchListener() {
            @Override
            public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria, List<ECLTransactionSearchResult> found) {
                result.set(found);
            }

            @Override
            public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria, ECCError error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        assertTrue("search: " + result.get(), result.get() instanceof List);
        List<?> found = (List<?>) result.get();
        assertEquals(1, found.size());
        ECLTransactionSearchResult cashSale = (ECLTransactionSearchResult) found.get(0);
        assertEquals(identifier, cashSale.getIdentifier());
        assertEquals(1250, cashSale.getAmount().getAmount());
        assertEquals(ECLTenderType.CASH, cashSale.getTenderType());
    }

    private static class ResultListener extends ECLTransactionProcessingListener {
        private final AtomicReference<Object> result;

        ResultListener(AtomicReference<Object> result) { this.result = result; }

        @Override
        public void transactionDidComplete(ECLTransactionInterface t, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
            result.set(outcome);
        }

        @Override
        public void transactionDidFail(ECLTransactionInterface t, ECLTenderInterface tender, List<ECCError> errors) {
            result.set(errors);
        }

        @Override
        public void transactionDidCancel(ECLTransactionInterface t, ECLTenderInterface tender) {
            result.set("cancelled");
        }

        @Override
        public void shouldProvideInformation(ECLTransactionInterface t, ECLTenderInterface tender,
                                             ECLTransactionRequirementsInterface transactionRequirements,
                                             ECLTenderRequirementsInterface tenderRequirements) {
            result.set("information asked");
        }
    }

    private ECLAccountInterface createValidatedAccount() throws Exception {
        ECLCommerceAndroid.initializeSimulator(RuntimeEnvironment.getApplication());
        return validatedAccount();
    }

    private ECLAccountInterface validatedAccount() throws Exception {
        AtomicReference<ECLAccountInterface> account = new AtomicReference<>();
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<ECLCurrencyCode> currency = new AtomicReference<>();

        ECLCommerce.createAccount(new TestAccountListener(account, result, currency), dispatcher);
        waitFor(() -> account.get() != null || result.get() != null);
        assertNotNull("account: " + result.get(), account.get());
        // Creating the account retrieves its information; validation follows once that is done.
        waitFor(() -> currency.get() != null || ((ConvergeAccount) account.get()).getError() != null);
        assertNotNull("currency: " + ((ConvergeAccount) account.get()).getError(), currency.get());

        AtomicReference<Boolean> valid = new AtomicReference<>();
        account.get().validateAccount(new ECLAccountValidationListener() {
            @Override
            public void accountDidValidate(ECLAccountInterface a) { valid.set(true); }

            @Override
            public void accountDidFailToValidate(ECLAccountInterface a, ECCError error) { valid.set(false); }
        });
        waitFor(() -> valid.get() != null);
        assertTrue(valid.get());
        return account.get();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    private static class TestAccountListener implements ECLConvergeAccountListener {
        private final AtomicReference<ECLAccountInterface> account;
        private final AtomicReference<Object> result;

        private final AtomicReference<ECLCurrencyCode> currency;

        TestAccountListener(AtomicReference<ECLAccountInterface> account, AtomicReference<Object> result,
                            AtomicReference<ECLCurrencyCode> currency) {
            this.account = account;
            this.result = result;
            this.currency = currency;
        }

        @Override
        public void accountDidInitialize(ECLAccountInterface a) { account.set(a); }

        @Override
        public void accountDidFailToInitialize(ECLAccountInterface a, ECCError error) { result.set(error); }

        @Override
        public void accountDefaultCurrencyDidChange(ECLAccountInterface a, ECLCurrencyCode currencyCode) { currency.set(currencyCode); }

        @Override
        public ECCSensitiveData getMerchantId(ECLAccountInterface a) { return new ECCSensitiveData("0020001"); }

        @Override
        public ECCSensitiveData getUserId(ECLAccountInterface a) { return new ECCSensitiveData("counter1"); }

        @Override
        public ECCSensitiveData getPin(ECLAccountInterface a) { return new ECCSensitiveData("K7Q2M9"); }

        @Override
        public ECCSensitiveData getVendorId(ECLAccountInterface a) { return new ECCSensitiveData("vendor"); }

        @Override
        public ECCSensitiveData getVendorAppName(ECLAccountInterface a) { return new ECCSensitiveData("test"); }

        @Override
        public ECCSensitiveData getVendorAppVersion(ECLAccountInterface a) { return new ECCSensitiveData("1"); }

        @Override
        public ECLServerType getServerType() { return ECLServerType.DEMO; }

        @Override
        public ECLProxyInfo getProxyInfo() { return null; }

        @Override
        public ECLPersistentSettingsInterface getPersistentSettings() {
            java.util.Map<String, String> settings = new java.util.HashMap<>();
            return new ECLPersistentSettingsInterface() {
                @Override
                public void saveSetting(String key, String value) { settings.put(key, value); }

                @Override
                public String retrieveSettingForKey(String key) { return settings.get(key); }

                @Override
                public void clearSettingForKey(String key) { settings.remove(key); }
            };
        }

        @Override
        public Context getApplicationContext() { return new AndroidContext(RuntimeEnvironment.getApplication()); }
    }
}
