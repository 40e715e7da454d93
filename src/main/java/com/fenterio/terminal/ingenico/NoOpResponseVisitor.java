/*
 * Implements every ResponseVisitor method with an empty body, so a subclass can override only the
 * callbacks it needs and ignore the rest. Each response's handle calls its visit method and then
 * markHandled, so a response passed to this visitor is still marked handled even though nothing
 * else happens. A method added to ResponseVisitor needs an empty body here as well, or this class
 * no longer compiles.
 */
package com.fenterio.terminal.ingenico;

public class NoOpResponseVisitor implements ResponseVisitor {
    @Override
    public void visitCardRead(CardReadResponse response) {

    }

    @Override
    public void visitSetAllowedPayment(CardStatusEvent response) {

    }

    @Override
    public void visitDiscoverDevices(DiscoverDevicesResponse response) {

    }

    @Override
    public void visitAuthorizationResponse(AuthorizationResponse response) {

    }

    @Override
    public void visitAuthorizationConfirmation(AuthorizationConfirmation response) {

    }

    @Override
    public void visitAuthorizationRequest(AuthorizationRequest response) {

    }

    @Override
    public void visitEmvInitiation(EmvInitiation response) {

    }

    @Override
    public void visitEmvPreparation(EmvPreparationResponse response) {

    }

    @Override
    public void visitEmvStatus(EmvStatus response) {

    }

    @Override
    public void visitEmvTerminalCapabilities(EmvTerminalCapabilities response) {

    }

    @Override
    public void visitEmvTerminate(EmvTerminate response) {

    }

    @Override
    public void visitFileWrite(FileWrite response) {

    }

    @Override
    public void visitFormEntry(FormEntry response) {

    }

    @Override
    public void visitSetPaymentType(SetPaymentType response) {

    }

    @Override
    public void visitHardReset(HardReset response) {

    }

    @Override
    public void visitMenu(MenuResponse response) {

    }

    @Override
    public void visitNumericInput(NumericInput response) {

    }

    @Override
    public void visitOffline(OfflineResponse response) {

    }

    @Override
    public void visitPinEntry(PinEntry response) {

    }

    @Override
    public void visitSignature(SignatureResponse response) {

    }

    /**
     * Takes a ResponseHandler, unlike the other callbacks, which take a response message type.
     */
    @Override
    public void visitStatus(ResponseHandler response) {

    }

    /**
     * Receives the ResponseMessage that the dispatcher creates for M13 amount messages.
     */
    @Override
    public void visitAmount(ResponseMessage response) {

    }

    /**
     * Receives the AckResponse that the dispatcher creates for M50 authorization messages.
     */
    @Override
    public void visitOnlineAuthorization(AckResponse response) {

    }
}
