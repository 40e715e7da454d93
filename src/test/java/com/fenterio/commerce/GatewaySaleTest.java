package com.fenterio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.sun.net.httpserver.HttpServer;

import deckard.content.Context;
import deckard.content.android.AndroidContext;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * D2, D6, D7, D8, D9, D11, D17: an account is created and validated against a loopback gateway
 * (a local HTTP server that the system property commerce.gateway.url points the library at), then a
 * cash sale, and a card sale, a pre-auth and a standalone refund on the simulated reader complete,
 * and the history search lists what the gateway returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.fenterio.commerce"})
public class GatewaySaleTest {

    private HttpServer gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/account", exchange -> reply(exchange,
                "<txn><vm_region>USA</vm_region><vm_currency>USD</vm_currency><POSLanguage>en_US</POSLanguage>"
                        + "<vm_friendly_name>Loopback Store</vm_friendly_name></txn>"));
        gateway.createContext("/transaction", exchange -> reply(exchange,
                "<txn><ssl_result>0</ssl_result><ssl_result_message>APPROVAL</ssl_result_message>"
                        + "<ssl_txn_id>LOOP-1</ssl_txn_id><ssl_amount>10.00</ssl_amount></txn>"));
        gateway.start();
        System.setProperty(ConvergeEndpoints.GATEWAY_URL_PROPERTY, "http://127.0.0.1:" + gateway.getAddress().getPort());
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String xml) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stopGateway() {
        System.clearProperty(ConvergeEndpoints.GATEWAY_URL_PROPERTY);
        gateway.stop(0);
    }

    @Test
    public void cashSaleCompletes() throws Exception {
        ECLAccountInterface validated = createValidatedAccount();
        AtomicReference<Object> result = new AtomicReference<>();
        ECLTransactionProcessorInterface processor = validated.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));
        sale.setTax(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setDiscount(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setGratuity(new ECLMoney(ECLCurrencyCode.USD, 0));
        ECLCashTenderInterface cash = processor.createCashTender();
        cash.setAmountTendered(new ECLMoney(ECLCurrencyCode.USD, 1000));
        processor.processTransaction(sale, cash, new ResultListener(result));
        waitFor(() -> result.get() != null);
        assertTrue("outcome: " + result.get(), result.get() instanceof ECLTransactionOutcome);
        assertTrue(((ECLTransactionOutcome) result.get()).isApproved());
    }

    @Test
    public void cardSaleWithTheSimulatedReaderCompletes() throws Exception {
        ECLAccountInterface validated = createValidatedAccount();
        AtomicReference<List<ECLDeviceSearchResult>> readers = new AtomicReference<>();
        validated.getCardReaders().findDevices(new ECLDevicesSearchingListener() {
            @Override
            public void devicesSearchDone(List<ECLDeviceSearchResult> found) { readers.set(found); }
        }, EnumSet.allOf(ECLDeviceConnectionType.class), null, 10);
        waitFor(() -> readers.get() != null);
        assertEquals(1, readers.get().size());
        validated.getCardReaders().setDeviceToUse(readers.get().get(0).getName(), readers.get().get(0).getConnectionTypes());

        AtomicReference<Object> result = new AtomicReference<>();
        ECLTransactionProcessorInterface processor = validated.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));
        sale.setTax(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setDiscount(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setGratuity(new ECLMoney(ECLCurrencyCode.USD, 0));
        processor.processTransaction(sale, processor.createCardTender(), new ResultListener(result));
        waitFor(() -> result.get() != null);
        assertTrue("outcome: " + result.get(), result.get() instanceof ECLTransactionOutcome);
        assertTrue(((ECLTransactionOutcome) result.get()).isApproved());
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
    }

    @Test
    public void historySearchListsTheGatewaysTransactions() throws Exception {
        ECLAccountInterface validated = createValidatedAccount();
        ECLHistorianInterface historian = validated.getHistorian();
        AtomicReference<Object> result = new AtomicReference<>();
        ECLTransactionSearchCriteriaInterface criteria = historian.transactionSearchCriteria();
        criteria.setTransactionIdentifier("LOOP-1", new java.util.Date());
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
        assertEquals("LOOP-1", ((ECLTransactionSearchResult) found.get(0)).getIdentifier());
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
        Handler main = new Handler(Looper.getMainLooper());
        ECLDispatcher dispatcher = new ECLDispatcher() {
            @Override
            public void postRunnable(Runnable runnable) { main.post(runnable); }

            @Override
            public void postRunnableDelayed(Runnable runnable, long delayMillis) { main.postDelayed(runnable, delayMillis); }

            @Override
            public void cancelRunnable(Runnable runnable) { main.removeCallbacks(runnable); }
        };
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
        public ECCSensitiveData getMerchantId(ECLAccountInterface a) { return new ECCSensitiveData("000001"); }

        @Override
        public ECCSensitiveData getUserId(ECLAccountInterface a) { return new ECCSensitiveData("tester"); }

        @Override
        public ECCSensitiveData getPin(ECLAccountInterface a) { return new ECCSensitiveData("1234"); }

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
