/*
 * Receipt processor that offers printer, email and file output for both current and historical
 * transactions, and sends email receipts through the gateway. sendEmailReceipt returns at once and
 * does its work on a new thread. There it resolves credentials and terminal configuration from the
 * account reference, builds an EmailReceiptRequest for the receipt's transaction identifier, and
 * passes it to ReceiptEmailSender with the shared HTTP client. Each failure is reported to the
 * listener from that worker thread rather than thrown.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmailReceiptHandler
        extends ReceiptProcessorBase {
  private static final Logger log = LoggerFactory.getLogger(EmailReceiptHandler.class);
  private HttpTransportClient processor;

  public EmailReceiptHandler(ECLDispatcher dispatcher, AbstractAccount account, HttpTransportClient processor) {
    super(dispatcher, account);
    this.processor = processor;
  }

  @Override
  public List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction() {
    return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL, ECLReceiptOutputType.FILE);
  }

  @Override
  public List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction() {
    return Arrays.asList(ECLReceiptOutputType.PRINTER, ECLReceiptOutputType.EMAIL, ECLReceiptOutputType.FILE);
  }

  /**
   * Returns null once the account reference is cleared; the cast requires the account to be a
   * ConvergeAccount.
   */
  private MerchantSession getCredentials() {
    ConvergeAccount account = (ConvergeAccount) accountRef.get();
    if (account == null) {
      return null;
    }
    return account.buildCredentials();
  }

  private ECLTerminalConfiguration getTerminalConfiguration() {
    ConvergeAccount account = (ConvergeAccount) accountRef.get();
    return account != null ? account.getTerminalConfiguration() : null;
  }

  @Override
  protected void sendEmailReceipt(ReceiptEntity receipt, String emailAddress, boolean updateStoredEmailAddressFlag, ECLReceiptProcessingListener listener) {
    log.trace("send receipt via email: {}", receipt);

    new Thread(() -> {
      // Only receipts that expose a transaction identifier can be emailed; any other receipt fails
      // with an unsupported-output error. Credentials are checked before terminal configuration,
      // so a cleared account reports invalid credentials.
      if (receipt instanceof ReceiptInfoProvider) {
        MerchantSession credentials = getCredentials();
        if (credentials == null) {
          listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                  new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidCredentials));
          return;
        }

        ECLTerminalConfiguration terminalConfig = getTerminalConfiguration();
        if (terminalConfig == null) {
          listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                  new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration));
          return;
        }

        EmailReceiptRequest transaction = new EmailReceiptRequest(terminalConfig, credentials,
                emailAddress, ((ReceiptInfoProvider) receipt).getTransactionIdentifier());
        // The stored email address is updated only when the caller asks for it; otherwise the
        // request keeps its default.
        if (updateStoredEmailAddressFlag) {
          transaction.updateCustomerEmailAddressStoredInTransaction(true);
        }

        ReceiptEmailSender sender = new ReceiptEmailSender(transaction, listener);
        sender.send(processor, receipt);
      } else {
        listener.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
      }
    }).start();
  }
}
