package com.fenterio.commerce.example;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLAccountInformationRetrievalListener;
import com.fenterio.commerce.ECLAccountInterface;
import com.fenterio.commerce.ECLAccountValidationListener;
import com.fenterio.commerce.ECLCardTenderInterface;
import com.fenterio.commerce.ECLCashTenderInterface;
import com.fenterio.commerce.ECLCommerce;
import com.fenterio.commerce.ECLCommerceAndroid;
import com.fenterio.commerce.ECLConvergeAccountListener;
import com.fenterio.commerce.ECLCurrencyTransactionInterface;
import com.fenterio.commerce.ECLDeviceConnectionType;
import com.fenterio.commerce.ECLDeviceSearchResult;
import com.fenterio.commerce.ECLDevicesSearchingListener;
import com.fenterio.commerce.ECLDispatcher;
import com.fenterio.commerce.ECLPersistentSettingsInterface;
import com.fenterio.commerce.ECLPrinterInterface;
import com.fenterio.commerce.ECLProxyInfo;
import com.fenterio.commerce.ECLReceiptInterface;
import com.fenterio.commerce.ECLReceiptOutputType;
import com.fenterio.commerce.ECLReceiptProcessingListener;
import com.fenterio.commerce.ECLReceiptProcessorInterface;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionOutcome;
import com.fenterio.commerce.ECLTransactionProcessingListener;
import com.fenterio.commerce.ECLTransactionProcessorInterface;
import com.fenterio.commerce.ECCSensitiveData;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;

import deckard.content.Context;
import deckard.content.android.AndroidContext;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The commerce library as a caller uses it: initialise the library with the simulated devices,
 * create and validate a merchant account, find the simulated card reader, then run a card sale and
 * a cash sale of 10.00 USD each to their outcomes, print the card sale's receipt on the simulated
 * printer and void the card sale.
 *
 * <pre>
 * new CommerceExample(application, "my_merchant_id", "my_user_id", "my_pin", results).start();
 * </pre>
 *
 * The gateway address is taken from the system property {@code commerce.gateway.url} when set. The
 * gateway stand-in (stubs/commercegateway, {@code mvn -q compile exec:java@commercegateway}) listens on
 * http://127.0.0.1:8588 and knows the merchants of its seed.json, such as "0020001", "counter1", "K7Q2M9".
 */
public class CommerceExample {

    /** Where the example reports how each step went. */
    public interface Results {
        void step(String description);

        void saleCompleted(String tender, ECLTransactionOutcome outcome);

        void failed(String step, List<ECCError> errors);
    }

    private final Application application;
    private final String merchantId;
    private final String userId;
    private final String pin;
    private final Results results;
    private final ECLDispatcher dispatcher = new MainThreadDispatcher();
    private ECLAccountInterface account;
    private boolean validating;
    private ECLCurrencyTransactionInterface cardSale;
    private ECLCardTenderInterface cardTender;
    private ECLTransactionOutcome cardOutcome;

    public CommerceExample(Application application, String merchantId, String userId, String pin, Results results) {
        this.application = application;
        this.merchantId = merchantId;
        this.userId = userId;
        this.pin = pin;
        this.results = results;
    }

    /** 1. Initialise the library with the simulated card reader, printer and check reader. */
    public void start() {
        ECCError error = ECLCommerceAndroid.initializeSimulator(application);
        if (error != null) {
            results.failed("initialize", java.util.Collections.singletonList(error));
            return;
        }
        results.step("library initialised");
        // 2. Create the account; the library calls back on the dispatcher.
        ECLCommerce.createAccount(new AccountListener(), dispatcher);
    }

    private void validate() {
        validating = true;
        account.validateAccount(new ECLAccountValidationListener() {
            @Override
            public void accountDidValidate(ECLAccountInterface validated) {
                results.step("account validated");
                findCardReader();
            }

            @Override
            public void accountDidFailToValidate(ECLAccountInterface validated, ECCError error) {
                results.failed("validate account", java.util.Collections.singletonList(error));
            }
        });
    }

    /**
     * 3. Search for card readers and use the first one found, the simulated reader. No provider type
     * set (null) searches every provider, the simulated one included.
     */
    @SuppressWarnings("unchecked")
    private void findCardReader() {
        account.getCardReaders().findDevices(new ECLDevicesSearchingListener() {
            @Override
            public void devicesSearchDone(List<ECLDeviceSearchResult> found) {
                if (found == null || found.isEmpty()) {
                    results.step("no card reader found");
                    return;
                }
                ECLDeviceSearchResult reader = found.get(0);
                account.getCardReaders().setDeviceToUse(reader.getName(), reader.getConnectionTypes());
                results.step("card reader " + reader.getName());
                runCardSale();
            }
        }, EnumSet.allOf(ECLDeviceConnectionType.class), null, 30);
    }

    /** 4. A card sale: the simulated reader supplies the card. */
    private void runCardSale() {
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        cardSale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));
        // No tax, discount or tip: set now, so the processor does not ask for them.
        cardSale.setTax(new ECLMoney(ECLCurrencyCode.USD, 0));
        cardSale.setDiscount(new ECLMoney(ECLCurrencyCode.USD, 0));
        cardSale.setGratuity(new ECLMoney(ECLCurrencyCode.USD, 0));
        cardTender = processor.createCardTender();
        processor.processTransaction(cardSale, cardTender, new SaleListener("card", this::runCashSale));
    }

    /** 5. A cash sale, with the amount handed over. */
    private void runCashSale() {
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        ECLCurrencyTransactionInterface sale = processor.createSaleTransactionWithSubtotal(new ECLMoney(ECLCurrencyCode.USD, 1000));
        // No tax, discount or tip: set now, so the processor does not ask for them.
        sale.setTax(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setDiscount(new ECLMoney(ECLCurrencyCode.USD, 0));
        sale.setGratuity(new ECLMoney(ECLCurrencyCode.USD, 0));
        ECLCashTenderInterface cash = processor.createCashTender();
        cash.setAmountTendered(new ECLMoney(ECLCurrencyCode.USD, 1000));
        processor.processTransaction(sale, cash, new SaleListener("cash", this::printCardReceipt));
    }

    /** 6. The card sale's receipt, printed on the simulated printer. */
    @SuppressWarnings("unchecked")
    private void printCardReceipt() {
        account.getPrinters().findDevices(new ECLDevicesSearchingListener() {
            @Override
            public void devicesSearchDone(List<ECLDeviceSearchResult> found) {
                ECLPrinterInterface printer = found == null || found.isEmpty() ? null
                        : (ECLPrinterInterface) account.getPrinters().setDeviceToUse(found.get(0).getName(), found.get(0).getConnectionTypes());
                ECLReceiptProcessorInterface receipts = account.getReceiptProcessor();
                receipts.printReceipt(receipts.createReceiptForCurrentTransaction(cardSale, cardTender, cardOutcome, null), printer,
                        new ECLReceiptProcessingListener() {
                            @Override
                            public void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType) {
                                results.step("card receipt printed");
                                voidCardSale();
                            }

                            @Override
                            public void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error) {
                                results.failed("print receipt", java.util.Collections.singletonList(error));
                            }
                        });
            }
        }, EnumSet.allOf(ECLDeviceConnectionType.class), null, 30);
    }

    /** 7. The card sale voided by its identifier, while its batch is still open. */
    private void voidCardSale() {
        ECLTransactionProcessorInterface processor = account.getTransactionProcessor();
        processor.processTransaction(processor.createVoidTransactionWithTotal(cardOutcome.getAmount(), cardOutcome.getIdentifier()),
                processor.createCardTender(), new SaleListener("void", null));
    }

    private class SaleListener extends ECLTransactionProcessingListener {
        private final String tenderName;
        private final Runnable next;

        SaleListener(String tenderName, Runnable next) {
            this.tenderName = tenderName;
            this.next = next;
        }

        @Override
        public void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
            if (tender == cardTender) {
                cardOutcome = outcome;
            }
            results.saleCompleted(tenderName, outcome);
            if (next != null) {
                next.run();
            }
        }

        @Override
        public void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender, List<ECCError> errors) {
            results.failed(tenderName + " sale", errors);
        }
    }

    /**
     * Creating the account fetches its information from the gateway; the account is validated once
     * that is in, since one fetch runs at a time.
     */
    private class AccountListener implements ECLConvergeAccountListener, ECLAccountInformationRetrievalListener {
        private final Map<String, String> settings = new HashMap<>();

        @Override
        public void accountDidInitialize(ECLAccountInterface created) {
            account = created;
            results.step("account created");
        }

        @Override
        public void accountInformationRetrievalDidSucceed(ECLAccountInterface retrieved, ECLAccountInformation information) {
            if (!validating) {
                results.step("account " + information.getName());
                validate();
            }
        }

        @Override
        public void accountInformationRetrievalDidFail(ECLAccountInterface retrieved, ECCError error) {
            if (!validating) {
                results.failed("account information", java.util.Collections.singletonList(error));
            }
        }

        @Override
        public void accountDidFailToInitialize(ECLAccountInterface created, ECCError error) {
            results.failed("create account", java.util.Collections.singletonList(error));
        }

        @Override
        public void accountDefaultCurrencyDidChange(ECLAccountInterface changed, ECLCurrencyCode currencyCode) {
            results.step("default currency " + currencyCode);
        }

        @Override
        public ECCSensitiveData getMerchantId(ECLAccountInterface a) { return new ECCSensitiveData(merchantId); }

        @Override
        public ECCSensitiveData getUserId(ECLAccountInterface a) { return new ECCSensitiveData(userId); }

        @Override
        public ECCSensitiveData getPin(ECLAccountInterface a) { return new ECCSensitiveData(pin); }

        @Override
        public ECCSensitiveData getVendorId(ECLAccountInterface a) { return new ECCSensitiveData("EXAMPLE"); }

        @Override
        public ECCSensitiveData getVendorAppName(ECLAccountInterface a) { return new ECCSensitiveData("COMMERCE EXAMPLE"); }

        @Override
        public ECCSensitiveData getVendorAppVersion(ECLAccountInterface a) { return new ECCSensitiveData("1.0"); }

        @Override
        public ECLServerType getServerType() { return ECLServerType.DEMO; }

        @Override
        public ECLProxyInfo getProxyInfo() { return null; }

        @Override
        public ECLPersistentSettingsInterface getPersistentSettings() {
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
        public Context getApplicationContext() { return new AndroidContext(application); }
    }

    /** Runs the library's callbacks on the main thread. */
    private static class MainThreadDispatcher implements ECLDispatcher {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void postRunnable(Runnable runnable) { handler.post(runnable); }

        @Override
        public void postRunnableDelayed(Runnable runnable, long delayMillis) { handler.postDelayed(runnable, delayMillis); }

        @Override
        public void cancelRunnable(Runnable runnable) { handler.removeCallbacks(runnable); }
    }
}
