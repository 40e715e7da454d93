/*
 * Callback contract for the device connection lifecycle. Implementers receive a successful connect
 * with the device information and the settings used, a failure with its error, disconnects marked
 * as user-initiated or update-driven, and a reconnection notice with its connection method.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface IngenicoRbaWrapperConnectionListener
{
    void onDeviceConnect( IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectionSettings );

    void onDeviceConnectFailure( final IngenicoRbaWrapperError errorInformation );

    void onDeviceDisconnect( final boolean userIniated );

    void onDeviceDisconnectForUpdate();

    void uponReconnectingDevice( ECLConnectionMethod connectionMethod );

}
