/*
 * Response with no data beyond its message id; handling sends it to the visitor's device discovery
 * method, then marks it handled.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.ResponseBase;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class DiscoverDevicesResponse extends ResponseBase {

    public DiscoverDevicesResponse( MESSAGE_ID msgId )
    {
        super(msgId);
    }

    @Override
    public void handle( final ResponseVisitor visitor )
    {
        visitor.visitDiscoverDevices( this );
        markHandled();
    }
}
