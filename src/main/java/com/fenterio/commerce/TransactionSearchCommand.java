/*
 * Runs transaction history searches against the gateway for an account held by weak reference.
 * performSearch returns at once and continues on a new thread. If the account has no currency code
 * yet, it first retrieves account information and then searches on a further thread; otherwise it
 * searches directly. runSearch builds the request, preferring ConvergeSearchRequestPlus loaded by
 * reflection and falling back to SearchRequest, then sends it with a SearchCallback that reports
 * to the listener. stopSearch tells the HTTP client to ignore SearchCallback results.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionSearchCommand extends AbstractTransactionHistorian {
  private static final Logger log = LoggerFactory.getLogger(TransactionSearchCommand.class);

  private HttpTransportClient processor;
  /**
   * Weak, so this command does not keep the account alive; once it is cleared, searches fail with
   * a bad-request error.
   */
  private WeakReference<ConvergeAccount> sessionRef;

  public TransactionSearchCommand(HttpTransportClient processor, ConvergeAccount session) {
    super(session.getDispatcher());
    this.processor = processor;
    this.sessionRef = new WeakReference<>(session);
  }

  @Override
  public ECLTransactionSearchCriteriaInterface transactionSearchCriteria() {
    return new TransactionSearchCriteria();
  }

  /**
   * Acts on the callback class as a whole, so no particular search is named.
   */
  @Override
  public void stopSearch() {
    processor.ignoreClass(SearchCallback.class);
  }

  @Override
  public void performSearch(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener) {
    log.trace("search with criteria: {}", criteria);

    // do this async, so calling methods returns quickly
    new Thread(() -> {
      MerchantSession credentials = getCredentials();
      ConvergeAccount account = sessionRef.get();

      if (credentials != null && account != null) {
        // After a successful retrieval the search runs on a new thread instead of the thread that
        // delivered the callback; the currency code is not checked again.
        if (account.getCurrencyCode() == null) {
          account.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
            @Override
            public void accountInformationRetrievalDidSucceed(ECLAccountInterface accountInterface, ECLAccountInformation information) {
              new Thread(() -> runSearch(criteria, listener, credentials, account)).start();
            }

            @Override
            public void accountInformationRetrievalDidFail(ECLAccountInterface accountInterface, ECCError error) {
              listener.transactionSearchDidFail(criteria, error);
            }
          });
        } else {
          runSearch(criteria, listener, credentials, account);
        }
      } else {
        listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
      }
    }).start();
  }

  private void runSearch(ECLTransactionSearchCriteriaInterface criteria, ECLTransactionSearchListener listener,
                         MerchantSession credentials, ConvergeAccount account) {
    try {
      SearchRequest searchRequest = createRequest(criteria, credentials, account);
      if (searchRequest == null) {
        searchRequest = new SearchRequest(account.getTerminalConfiguration(), credentials, criteria, account.getCurrencyCode());
      }

      SearchCallback callback = new SearchCallback(listener, criteria);
      // A send that returns false is reported as a bad request. Any exception while building or
      // sending becomes a search failure, so errors reach the listener instead of ending the
      // worker thread.
      if (!processor.send(searchRequest, callback)) {
        listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
      }
    } catch (Exception e) {
      listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchFailure));
    }
  }

  private MerchantSession getCredentials() {
    ConvergeAccount account = sessionRef.get();
    if (account == null) {
      return null;
    }
    return account.buildCredentials();
  }

  private SearchRequest createRequest(ECLTransactionSearchCriteriaInterface criteria, MerchantSession credentials,
                                      ConvergeAccount account) {
    try {
      // The class is loaded without being initialized. Its constructor must take terminal
      // configuration, session, criteria and currency code in that order. Any reflection failure,
      // including a missing class, returns null, and runSearch then builds a plain SearchRequest.
      Class clazz = Class.forName("com.fenterio.commerce.ConvergeSearchRequestPlus", false, getClass().getClassLoader());
      if (clazz != null) {
        Constructor ctor = clazz.getDeclaredConstructor(
                ECLTerminalConfiguration.class, MerchantSession.class,
                ECLTransactionSearchCriteriaInterface.class, ECLCurrencyCode.class);
        return (SearchRequest) ctor.newInstance(
                account.getTerminalConfiguration(), credentials, criteria, account.getCurrencyCode());
      }
    } catch (Exception e) {
      // ConvergeSearchRequestPlus not available
    }

    return null;
  }
}
