/*
 * Implements the receipt creation and delivery steps shared by the concrete receipt processors.
 * For each delivery request (print, email, SMS, file), the call is dropped when no listener is
 * given; otherwise the work is posted to the commerce dispatcher. That work wraps the listener in
 * a ReceiptListenerWrapper, then checks the receipt, whether its type allows the output and the
 * destination, and only then hands the receipt to the output step. Subclasses decide which outputs
 * each receipt type supports and can override the email and SMS steps. The factories build current
 * and historical receipts, adding account information from a weakly held account.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Base class for the ReceiptProcessor classes, provide helper methods and private instance variables
 */


abstract class ReceiptProcessorBase implements ECLReceiptProcessorInterface {

    /** The outputs a receipt for the transaction just run can go to. */
    public abstract List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction();

    /** The outputs a receipt for a transaction from history can go to. */
    public abstract List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction();
    private static final Logger logger = LoggerFactory.getLogger(ReceiptProcessorBase.class);

    /**
     * Dispatcher given by the caller; it is passed to every ReceiptListenerWrapper created for a
     * request, so listener callbacks go through it rather than through commerceDispatcher.
     */
    protected ECLDispatcher dispatcher;
    /**
     * Held weakly so this processor does not keep the account alive; once get() returns null, the
     * current-receipt factories return null and historical receipts are built without account
     * information.
     */
    protected WeakReference<AbstractAccount> accountRef;

    /**
     * Dispatcher from the commerce factories, read once when the processor is built; all four
     * delivery requests do their checks and output steps in runnables posted to it.
     */
    private ECLDispatcher commerceDispatcher;


    ReceiptProcessorBase(ECLDispatcher dispatcher, AbstractAccount account) {
        this.dispatcher = dispatcher;
        accountRef = new WeakReference<>(account);

        // ECLCommerce.commerceFactories must be available before a processor is constructed,
        // because the dispatcher is read only here.
        commerceDispatcher = ECLCommerce.commerceFactories.getDispatcher();
    }


    /*
     * ECLReceiptProcessorInterface
     */


    @Override
    public void printReceipt(ECLReceiptInterface receipt, ECLPrinterInterface printerInterface, ECLReceiptProcessingListener listener) {
        // without a listener there is nobody to report to, don't do anything
        if(listener == null) {
            logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not printed");
            return;
        }

        // The runnable executes later on the commerce dispatcher, so this method returns before
        // any validation and results arrive only through the listener.
        commerceDispatcher.postRunnable(() -> {
            ReceiptListenerWrapper listenerWrapper = new ReceiptListenerWrapper(listener, dispatcher);

            // required parameter 'receipt' or 'printerInterface' is null
            if(receipt == null || printerInterface == null){
                // A missing receipt or printer is reported as not sent, and the receipt, possibly
                // null, is passed back to the listener.
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            // The receipt type picks the allowed outputs, so a historical receipt can be refused
            // for printing while a current one is accepted.
            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.PRINTER)) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return;
            }

            // The printer is validated first and its error is the one reported; the receipt is
            // validated only if the printer passes, so at most one error reaches the listener.
            ECLCommerceError error = printerInterface.validate();
            if (error == null) {
                error = receipt.validate();
            }

            if (error != null) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, error);
                return;
            }

            // Receipts that pass validation are expected to be ReceiptEntity instances.
            ReceiptEntity receiptEntity = (ReceiptEntity) receipt;
            printFormattedReceipt(receiptEntity, printerInterface, listenerWrapper);
        });

        logger.info("printReceipt exit");
    }


    @Override
    public void emailReceipt(ECLReceiptInterface receipt, String emailAddress, ECLReceiptProcessingListener listener) {
        // Same as the four-argument form with silent set to false.
        this.emailReceipt(receipt, emailAddress, false, listener);
    }


    @Override
    public void emailReceipt(ECLReceiptInterface receipt, String emailAddress, boolean silent, ECLReceiptProcessingListener listener) {
        // without a listener there is nobody to report to, don't do anything
        if(listener == null) {
            logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not emailed");
            return;
        }

        commerceDispatcher.postRunnable(() -> {
            ReceiptListenerWrapper listenerWrapper = new ReceiptListenerWrapper(listener, dispatcher);

            // With no receipt there is nothing to validate, so the failure carries null as the
            // receipt.
            if(receipt == null) {
                // required parameter 'receipt' is null
                listenerWrapper.receiptDidFail(null, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.EMAIL)) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return ;
            }

            // An address is checked before the receipt, so a blank address is reported even when
            // the receipt would also fail validation.
            ECLCommerceError error = validateEmailAddress(emailAddress);
            if (error == null) {
                error = receipt.validate();
            }

            if (error != null) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, error);
                return ;
            }

            // The silent flag is passed on untouched to the output step, which decides what it
            // means.
            sendEmailReceipt((ReceiptEntity) receipt, emailAddress, silent, listenerWrapper);
        });
    }


    @Override
    public void smsReceipt(ECLReceiptInterface receipt, String phoneNumber, ECLReceiptProcessingListener listener) {
        // without a listener there is nobody to report to, don't do anything
        if(listener == null) {
            logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not SMS-ed");
            return;
        }

        commerceDispatcher.postRunnable(() -> {
            ReceiptListenerWrapper listenerWrapper = new ReceiptListenerWrapper(listener, dispatcher);

            if(receipt == null) { // required parameter 'receipt' is null
                listenerWrapper.receiptDidFail(null, ECLReceiptOutputType.SMS, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.SMS)) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.SMS, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return;
            }

            // The phone number is checked before the receipt, in the same order as the email
            // address check.
            ECLCommerceError error = validatePhoneNumber(phoneNumber);
            if (error == null) {
                error = receipt.validate();
            }

            if (error != null) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.SMS, error);
                return;
            }

            sendSmsReceipt((ReceiptEntity) receipt, phoneNumber, listenerWrapper);
        });
    }


    /**
     * Unlike print, email and SMS, file output needs no destination check, and a null dataDir is
     * allowed.
     */
    @Override
    public void saveReceiptToFile(ECLReceiptInterface receipt, ECLReceiptProcessingListener listener, File dataDir) {
        if (listener == null) {
            logger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not saved");
            return;
        }

        commerceDispatcher.postRunnable(() -> {
            ReceiptListenerWrapper listenerWrapper = new ReceiptListenerWrapper(listener, dispatcher);

            if (receipt == null) { // required parameter 'receipt' is null
                logger.error("required parameter 'receipt' is null, receipt not saved");
                listenerWrapper.receiptDidFail(null, ECLReceiptOutputType.FILE, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
                return;
            }

            if (!getSupportedOutputs(receipt).contains(ECLReceiptOutputType.FILE)) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.FILE, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
                return ;
            }

            // Only the receipt itself is validated before writing.
            ECLCommerceError error = receipt.validate();
            if (error != null) {
                listenerWrapper.receiptDidFail(receipt, ECLReceiptOutputType.FILE, error);
                return;
            }

            writeReceiptToFile((ReceiptEntity) receipt, listenerWrapper, dataDir);
        });
    }


    /*
     * Helper methods
     */


    ECLCommerceError validateEmailAddress(String anEmailAddress) {
        // Only presence is checked: null, empty or whitespace-only values fail, and any other text
        // passes, even without an @.
        if(anEmailAddress == null || anEmailAddress.trim().isEmpty()) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationNoEmailAddress);
        }

        return null;
    }


    /**
     * Same presence-only rule as the email check, applied to the phone number.
     */
    ECLCommerceError validatePhoneNumber(String aPhoneNumber) {
        if(aPhoneNumber == null || aPhoneNumber.trim().isEmpty()) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationNoPhoneNumber);
        }

        return null;
    }


    /**
     * Returns the subclass's list for the receipt type; any other type gets a new empty list, so
     * every output check for it fails.
     */
    List<ECLReceiptOutputType> getSupportedOutputs(ECLReceiptInterface receiptInterface) {
        List<ECLReceiptOutputType> outputs;

        switch (receiptInterface.getType()) {
            case TRANSACTION:
                outputs = supportedOutputsForCurrentTransaction();
                break;
            case HISTORICAL:
                outputs = supportedOutputsForHistoricalTransaction();
                break;
            default:
                outputs = new ArrayList<>();
        }

        return outputs;
    }


    // Factories
    @Override
    public ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface, ECLTransactionOutcome outcome, ECLAccountInformation accountInformation) {
        // Returns null, after logging, when a required argument is missing or the account has
        // already been collected.
        if(transactionInterface == null || tenderInterface == null || outcome == null) {
            logger.error("a required input parameter was null, unable to create receipt");
            return null;
        }

        AbstractAccount account = accountRef.get();
        if(account == null) {
            logger.error("couldn't retrieve account");
            return null;
        }

        // Account information from the caller takes priority, and the account's own information is
        // used only when none is given.
        TransactionReceipt transactionReceiptInfo = new TransactionReceipt(transactionInterface, tenderInterface, outcome);

        // add account information
        if(accountInformation == null) {
            // use account information from account
            accountInformation = account.getAccountInformation();
        }
        transactionReceiptInfo.setAccountInformation(accountInformation);

        return transactionReceiptInfo;
    }


    // Factories
    @Override
    public ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transactionInterface,
                                                                  ECLTenderInterface tenderInterface,
                                                                  ECLTransactionOutcome outcome,
                                                                  ECLAccountInformation accountInformation,
                                                                  ECLLanguageInformation languageInformation) {
        // Unlike the four-argument form, language information is required here as well.
        if(transactionInterface == null || tenderInterface == null || outcome == null || languageInformation == null) {
            logger.error("a required input parameter was null, unable to create receipt");
            return null;
        }

        AbstractAccount account = accountRef.get();
        if(account == null) {
            logger.error("couldn't retrieve account");
            return null;
        }

        TransactionReceipt transactionReceiptInfo = new TransactionReceipt(transactionInterface, tenderInterface, outcome);

        // add account information
        transactionReceiptInfo.setAccountInformation(accountInformation == null ? account.getAccountInformation() : accountInformation);

        // An unsupported language still gets a locale: ECLLanguageUtils supplies a fallback
        // language, which LocaleStrings then maps to a locale.
        if(ECLLanguageUtils.isLanguageSupported(languageInformation)) {
            // use the specified Locale
            transactionReceiptInfo.setLocale(
                    LocaleStrings.localeFor(languageInformation)
            );
        }
        else {
            // use fallback Locale
            transactionReceiptInfo.setLocale(
                    LocaleStrings.localeFor(
                            ECLLanguageUtils.getFallbackLanguage(languageInformation)
                    )
            );
        }

        return transactionReceiptInfo;
    }


    @Override
    public ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult historicalTransactionInfoInterface) {
        if(historicalTransactionInfoInterface == null) {
            logger.error("search result parameter was null, unable to create receipt");
            return null;
        }

        HistoricalReceiptInfo receiptInterface = new HistoricalReceiptInfo(historicalTransactionInfoInterface);

        // A historical receipt is still returned when the account is gone; it just carries no
        // account information.
        AbstractAccount account = accountRef.get();
        if (account != null) {
            receiptInterface.setAccountInformation(account.getAccountInformation());
        }

        return receiptInterface;
    }


    /**
     * Writes the rendered receipt to a file and reports success or failure to the listener exactly
     * once, after the stream has been closed.
     */
    protected void writeReceiptToFile(final ReceiptEntity receiptEntity, ECLReceiptProcessingListener listener, File dataDir) {
        // Only ReceiptInfoProvider receipts can be rendered; any other receipt is reported as not
        // sent without touching the file system.
        if (receiptEntity instanceof ReceiptInfoProvider) {
            ECLCommerceError error = null;
            FileOutputStream fos = null;

            try {
                // The name is built from the transaction identifier, so identifier 123 gives
                // TransactionReceipt123.txt; an existing file of that name is overwritten.
                String tIDhandler = "TransactionReceipt" + ((ReceiptInfoProvider) receiptEntity).getTransactionIdentifier() + ".txt";
                // A null dataDir writes the file relative to the process's working directory.
                if (dataDir == null) {
                    fos = new FileOutputStream(tIDhandler);
                } else {
                    File toWrite = new File(dataDir, tIDhandler);
                    fos = new FileOutputStream(toWrite);
                    logger.info("SaveTo " + toWrite.getAbsolutePath());
                }

                // Printing passes the printer as the format provider and file output passes this
                // provider, so one renderer serves both targets.
                ReceiptToFileFormatProvider formatProvider = new ReceiptToFileFormatProvider();

                ReceiptBase formatter = getFormatterForReceipt(receiptEntity, formatProvider);
                // The receipt has already been checked to be a ReceiptInfoProvider, so a renderer
                // is returned here and the else branch only logs.
                if (formatter != null) {
                    fos.write(formatter.getBytes());
                } else {
                    logger.warn("Failed to create formatter");
                }

            } catch (IOException ioe) {
                logger.warn("An IOException occurred while writing receipt to file: ");
                logger.warn(ioe.getLocalizedMessage());

                error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
            } finally {
                // Closing runs even after a write failure; a null stream means the file could not
                // be opened, which also sets the not-sent error.
                try {
                    if (fos != null) {
                        fos.close();
                    } else {
                        logger.warn("Receipt writer was null");
                        error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
                    }
                } catch (IOException ioe) {
                    logger.warn("An IOException occurred while writing receipt to file: ");
                    logger.warn(ioe.getLocalizedMessage());

                    error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
                }
            }

            if (error == null) {
                listener.receiptDidSucceed(receiptEntity, ECLReceiptOutputType.FILE);
            } else {
                listener.receiptDidFail(receiptEntity, ECLReceiptOutputType.FILE, error);
            }
        } else {
            listener.receiptDidFail(receiptEntity, ECLReceiptOutputType.FILE, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
        }
    }


    /**
     * Overridable hook for sending email; in this class it sends nothing and calls no listener
     * method.
     */
    protected void sendEmailReceipt(final ReceiptEntity receiptEntity, String emailAddress, boolean silent, final ECLReceiptProcessingListener listener) {
    }


    /**
     * Overridable hook for sending SMS; in this class it sends nothing and calls no listener
     * method.
     */
    protected void sendSmsReceipt(final ReceiptEntity receiptEntity, String phoneNumber, final ECLReceiptProcessingListener listener) {
    }


    protected void printFormattedReceipt(final ReceiptEntity receiptEntity, ECLPrinterInterface printerInterface, final ECLReceiptProcessingListener listener)
    {
        // The printer is expected to be a PrinterImpl; its printData returns null on success and
        // an error otherwise.
        PrinterImpl printer = (PrinterImpl)printerInterface;

        ECCError printError = null;
        logger.info("prvPrintReceipt");
        // Any Throwable thrown while formatting or printing becomes a not-sent failure, so the
        // listener still gets a callback.
        try {

            ReceiptBase formatter = getFormatterForReceipt(receiptEntity, printer);
            if(formatter != null) {
                printError = printer.printData(formatter.getBytes());
            }else {
                logger.error("failed to create formatter");
                printError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
            }

        }
        catch (Throwable throwable) {
            logger.error("prvPrintReceipt", throwable);
            printError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
        }

        // Exactly one of the two listener methods is called, depending on whether any error was
        // recorded.
        if (printError == null) {
            listener.receiptDidSucceed(receiptEntity, ECLReceiptOutputType.PRINTER);
        }
        else {
            listener.receiptDidFail(receiptEntity, ECLReceiptOutputType.PRINTER, printError);
        }
    }


    /**
     * Renders only ReceiptInfoProvider receipts and returns null for any other receipt; both
     * callers treat null as a failure to format.
     */
    private ReceiptBase getFormatterForReceipt(ReceiptEntity receiptInterface, FormatProvider formatProvider) {
        if(receiptInterface instanceof ReceiptInfoProvider) {
            return new ReceiptRenderer((ReceiptInfoProvider)receiptInterface, formatProvider);
        }

        logger.error("getFormatterForReceipt - NULL");
        return null;
    }
}
