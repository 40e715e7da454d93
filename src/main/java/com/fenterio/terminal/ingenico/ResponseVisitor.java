/*
 * Declares one callback per response type. Each ResponseBase subclass's handle calls its own
 * method on the visitor and then marks itself handled, so the callback always runs before the
 * handled flag is set.
 */
package com.fenterio.terminal.ingenico;

/**
 * Visitor over the response message types. This allows for processing
 * responses without needing to know exactly what type they are.
 */
public interface ResponseVisitor {
    void visitCardRead(CardReadResponse response);

    /**
     * Receives the CardStatusEvent that the dispatcher creates for M09 set-allowed-payment
     * messages.
     */
    void visitSetAllowedPayment(CardStatusEvent response);

    void visitDiscoverDevices(DiscoverDevicesResponse response);

    void visitAuthorizationResponse(AuthorizationResponse response);

    void visitAuthorizationConfirmation(AuthorizationConfirmation response);

    void visitAuthorizationRequest(AuthorizationRequest response);

    void visitEmvInitiation(EmvInitiation response);

    void visitEmvPreparation(EmvPreparationResponse response);

    void visitEmvStatus(EmvStatus response);

    void visitEmvTerminalCapabilities(EmvTerminalCapabilities response);

    void visitEmvTerminate(EmvTerminate response);

    void visitFileWrite(FileWrite response);

    void visitFormEntry(FormEntry response);

    void visitSetPaymentType(SetPaymentType response);

    void visitHardReset(HardReset response);

    void visitMenu(MenuResponse response);

    void visitNumericInput(NumericInput response);

    void visitOffline(OfflineResponse response);

    void visitPinEntry(PinEntry response);

    void visitSignature(SignatureResponse response);

    /**
     * Takes a ResponseHandler rather than a response message type.
     */
    void visitStatus(ResponseHandler response);

    /**
     * Receives the ResponseMessage created for M13 amount messages.
     */
    void visitAmount(ResponseMessage response);

    /**
     * Receives the AckResponse created for M50 authorization messages.
     */
    void visitOnlineAuthorization(AckResponse response);
}
