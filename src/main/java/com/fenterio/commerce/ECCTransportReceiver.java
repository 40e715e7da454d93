package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears how a request sent by the transport client ended.
 */
interface ECCTransportReceiver {
    /** The request finished; its response, or the error it failed with, is in the request. */
    void requestDone(TransportRequest request);

    void requestCancelled(TransportRequest request);

    void requestNotIssued(TransportRequest request, ECCError error);
}
