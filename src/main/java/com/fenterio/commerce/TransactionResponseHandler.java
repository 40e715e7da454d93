/*
 * Receives completed, cancelled or unsent transport requests and turns each into a call on the
 * processing listener: transactionDidComplete with an outcome, or transactionDidFail with a
 * one-element error list. requestCancelled and requestNotIssued mark a request failed and feed it
 * back through requestDone, so those requests go through the same type dispatch as completed ones.
 * A Converge response picks its outcome builder first by request class and then by its
 * ssl_transaction_type text. A signature request that fails with a transport communication error
 * is resent once through signatureProcessor, with this handler as the receiver again.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.util.Collections;

class TransactionResponseHandler implements ECCTransportReceiver {
	private ECLTenderInterface          tender;
	private ECLTransactionInterface     transaction;
	public ECLTransactionProcessingListener      listener;
	protected ECLCurrencyCode             currencyCode;
	private HttpTransportClient          signatureProcessor;
	/**
	 * Shared by every signature retry for this handler: it starts true and is cleared on the first
	 * signature failure, so at most one resend happens per handler.
	 */
	private boolean                      canRetry;

	public TransactionResponseHandler(ECLTransactionProcessingListener listener, ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCurrencyCode currencyCode, HttpTransportClient signatureProcessor) {
		this.tender              = tender;
		this.transaction         = transaction;
		this.listener            = listener;
		this.currencyCode        = currencyCode;
		this.signatureProcessor  = signatureProcessor;
		this.canRetry            = true; // a failed signature request may be resent once
	}

	protected void notifyComplete(ECLTransactionOutcome outcome) {
		listener.transactionDidComplete(transaction, tender, outcome);
	}

	/**
	 * Handles a ConvergeTransactionRequest that carries an error. An auth-only request still
	 * reports completion, not failure: its original outcome gets the decline override, records the
	 * error as a reversal error, and is marked reverse finished.
	 */
	private void handleRequestError(BaseRequest transactionRequest) {
		if (transactionRequest instanceof AuthOnlyRequest) {
			AuthOnlyRequest aoRequest = (AuthOnlyRequest)transactionRequest;
			ECLEmvCardTransactionOutcome outcome = ResponseMapper.applyDeclineOverride(aoRequest.getOriginalOutcome(), aoRequest.response);
			outcome.setReversalError(transactionRequest.getError());
			outcome.reverseFinished();
			notifyComplete(outcome);
		} else if (transactionRequest instanceof SignatureRequest) {
			handleSignatureResponse((SignatureRequest)transactionRequest);
		} else {
			notifyFailure(transactionRequest.getError());
		}
	}

	private void notifyFailure(ECCError error){
		// Copied to a local so that the null check and the call use the same reference, since
		// listener is a public field.
		ECLTransactionProcessingListener l = listener;
		if(l != null){
			l.transactionDidFail(transaction, tender, Collections.singletonList(error));
		}
	}

	/**
	 * Decides between one resend and giving up. Only an ECLCommerceError with code
	 * ECLTransportCommunicationFailure keeps canRetry true; any other error clears it. For
	 * example, a first transport failure resends, and a second one finds canRetry already false
	 * and completes with the signature error.
	 */
	private void handleSignatureResponse(SignatureRequest siRequest) {
		if ( canRetry ) {
			ECCError error = siRequest.getError();
			if ( !(error instanceof ECLCommerceError) || ((ECLCommerceError)error).getCode()!=ECLCommerceError.Codes.ECLTransportCommunicationFailure )
				canRetry = false;
		}
		// canRetry is cleared before resending, so a failure of the resend cannot trigger another
		// one.
		if ( canRetry ) {
			canRetry = false;
			processSignature(siRequest);
		}
		else {
			// Giving up still reports completion of the original transaction, with signatureSent
			// set true alongside the signature error.
			ECLTransactionOutcome outcome = siRequest.getOriginalOutcome();
			outcome.setSignatureError(siRequest.getError());
			outcome.setSignatureSent(true);
			listener.transactionDidComplete(transaction, tender, outcome);
		}
	}

	public void requestDone(TransportRequest request) {
		// Checked before ConvergeTransactionRequest, so this handling wins for any request that is
		// an EmvCardOutcomeRequest.
		if (request instanceof EmvCardOutcomeRequest) {
			handleUpdateResponse((EmvCardOutcomeRequest)request);
		} else if (request instanceof ConvergeTransactionRequest) {
			ConvergeTransactionRequest transactionRequest = (ConvergeTransactionRequest)request;
			// An error set through failed, including by requestCancelled or requestNotIssued,
			// routes here instead of to response handling.
			if ( transactionRequest.getError() != null) {
				handleRequestError((BaseRequest)transactionRequest);
			}
			else {
				handleResponse(transactionRequest);
			}
		} else {
			// Any other request type was not meant for this handler.
			notifyFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
		}
	}


	/**
	 * An update error does not become a failure; it is stored on the outcome, which is then marked
	 * update finished and reported as complete.
	 */
	protected void handleUpdateResponse(EmvCardOutcomeRequest outReq) {
		ECLEmvCardTransactionOutcome outcome = outReq.getOutcome();
		ECCError error = outReq.getError();
		if (error != null) {
			outcome.setUpdateTransactionError(error);
		}
		outcome.updateFinished();
		notifyComplete(outcome);
	}

	protected void handleResponse(ConvergeTransactionRequest transactionRequest) {
		// This branch covers the listed card-style request classes, plus the manually keyed class
		// when it can be loaded. Inside it, the outcome builder is chosen by the transaction type
		// text, compared ignoring case.
		if (transactionRequest instanceof CardTransactionRequest || transactionRequest instanceof CardPaymentRequest ||
			transactionRequest instanceof BatchCloseRequest || transactionRequest instanceof CreditCardForceRequest ||
			transactionRequest instanceof CurrencyTransactionRequest || transactionRequest instanceof TransactionWithId || isManualKeyedRequest(transactionRequest)) {

			if ( transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.SALE_EMVCARD.toString())        ||
				 transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.PREAUTH_EMVCARD.toString())     ||
				 transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.REFUND_DEBIT_EMV_CHIP.toString())||
				 transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.REFUND_EMV_CHIP.toString() )   ) {
				// Checked, as all these have the chip present
				notifyComplete(ResponseMapper.buildEmvCardOutcome(transactionRequest.response, transactionRequest.getCardEntryType(), currencyCode));
			} else if ( transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.SALE_EMV_SWIPE.toString())    ||
			            transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.PREAUTH_EMV_SWIPE.toString()) ){

				// Swipe types need a MagStripeCardRequest. The tender is then cast to CardTender2
				// without a check, and its mag stripe data supplies the entry source, card type
				// and account type, together with the request's ICC fallback flag.
				if (transactionRequest instanceof MagStripeCardRequest) {
					CardTender2 cardTender = (CardTender2)tender;
					ECLMagStripeCardData mcCardData = cardTender.getMagStripeCardData();
					
					MagStripeCardRequest mCRequest = (MagStripeCardRequest)transactionRequest;
					notifyComplete(ResponseMapper.buildCardOutcomeWithFlag(transactionRequest.response, mcCardData.getSource(), mcCardData.getCardType(), mcCardData.getAccountType(), mCRequest.isIccFallback(), currencyCode));
				} else {
					notifyFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
				}
			} else if ( transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.SALE_CREDITCARD.toString())         ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.SALE_DEBITCARD.toString())          ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD.toString()) ||
                   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.LINKED_REFUND_CREDITCARD.toString()) ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.SALE_CREDITCARD_FORCE.toString())    ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.LINKED_REFUND_DEBITCARD.toString())   ||
                   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.STANDALONE_REFUND_GIFTCARD.toString()) ||
                   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.VOID_CREDITCARD.toString()) ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.PREAUTH_COMPLETE.toString())        ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.PREAUTH_DELETE.toString())          ||
				   transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.PREAUTH_CREDITCARD.toString())){ 

				// All three values stay UNKNOWN when none of the tender checks below match.
				ECLCardEntryType cardEntryType = ECLCardEntryType.UNKNOWN;
				ECLAccountType accountType = ECLAccountType.UNKNOWN;
				ECLCardType cardType = ECLCardType.UNKNOWN;

				// The first matching check wins: token, then mag stripe data, then manual entry,
				// then debit, then credit. For example, a tokenized card yields entry type TOKEN
				// with card and account type left UNKNOWN, even if it is also a debit card.
				if ( tender.isTokenizedCard() ) {
					cardEntryType = ECLCardEntryType.TOKEN;
				} else if ( (tender instanceof CardTender2) && tender.hasMagStripeData() ) {
					ECLMagStripeCardData mcCardData = ((CardTender2)tender).getMagStripeCardData();

					accountType = mcCardData.getAccountType();
					cardType = mcCardData.getCardType();
					cardEntryType = mcCardData.getSource();					
				} else if ( (tender instanceof CardTender2) && (((CardTender2)tender).isManuallyEntered())) { 
					// Manual entry is always reported here with card type CREDIT.
					cardType = ECLCardType.CREDIT;
					cardEntryType = ECLCardEntryType.MANUALLY_ENTERED;
				} else if ( tender.isDebitCard() ) {
					cardType = ECLCardType.DEBIT;					
				} else if ( tender.isCreditCard() ) {
					cardType = ECLCardType.CREDIT;					
				}

				notifyComplete(ResponseMapper.buildCardOutcome(transactionRequest.response, cardEntryType, cardType, accountType, currencyCode));
			} else {
				// Other transaction types under the card request classes get a generic outcome
				// tagged with tender type CARD.
				notifyComplete(ResponseMapper.buildTransactionOutcome(transactionRequest.response, ECLTenderType.CARD, currencyCode));
			}
		} else if (transactionRequest instanceof AuthOnlyRequest) {
			// Same outcome as the error path, but without a reversal error.
			AuthOnlyRequest aoRequest = (AuthOnlyRequest)transactionRequest;
			ECLEmvCardTransactionOutcome outcome = ResponseMapper.applyDeclineOverride(aoRequest.getOriginalOutcome(), aoRequest.response);
			outcome.reverseFinished();
			notifyComplete(outcome);
		} else if (transactionRequest.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType.SIGNATURE.toString())) {
			// Selected by transaction type text rather than by class, then cast. A successful
			// signature marks the original outcome as sent and reports it complete.
			SignatureRequest siRequest = (SignatureRequest)transactionRequest;
			ECLTransactionOutcome outcome = siRequest.getOriginalOutcome();
			outcome.setSignatureSent(true);
			notifyComplete(outcome);
		} else {
			notifyFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
		}
	}

	public void requestCancelled(TransportRequest request) {
		ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
		// A BaseRequest is marked failed with ECLTransactionCanceled and dispatched through
		// requestDone like a completed request, so the error handling there applies to it.
		if (request instanceof BaseRequest) {
			BaseRequest tReq = (BaseRequest)request;
			tReq.failed(error);
			requestDone(tReq);
		} else {
			notifyFailure(error);
		}
	}

	/**
	 * Same routing as a cancellation but with the caller's error. The request is marked failed
	 * before dispatch so that requestDone sees the error.
	 */
	public void requestNotIssued(TransportRequest request, ECCError error) {
		request.failed(error);
		requestDone(request);
	}

	/**
	 * Resends with this handler as the receiver, so the reply comes back through requestDone. A
	 * false return from send completes the original outcome with ECLTransactionRequestBad; an
	 * exception completes it with ECLSignatureTransactionFailed.
	 */
	protected void processSignature(SignatureRequest siRequest) {
		try {
			if ( !signatureProcessor.send(siRequest, this) ) {
				ECLTransactionOutcome outcome = siRequest.getOriginalOutcome();
				outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
				listener.transactionDidComplete(transaction, tender, outcome);
			}
		}
		catch ( Exception e ) {
			ECLTransactionOutcome outcome = siRequest.getOriginalOutcome();
			outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLSignatureTransactionFailed));
			listener.transactionDidComplete(transaction, tender, outcome);
		}
	}

	private boolean isManualKeyedRequest(ConvergeTransactionRequest request) {
		try {
			// Loaded by name without initializing, through this class's loader. If the class
			// cannot be found, the exception is caught and the request counts as not manually
			// keyed.
			Class manualClass = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false, this.getClass().getClassLoader());
			if (manualClass!=null) {
				return manualClass.isInstance(request);
			}
		} catch (Exception e) {
			// class not available; not a manually keyed request
		}
		return false;
	}
}
