// Stand-in for Couchbase Lite's URLEndpoint: a sync endpoint's ws:// or wss:// address.
package com.couchbase.lite;

import java.net.URI;

public final class URLEndpoint implements Endpoint {
    private final URI url;

    public URLEndpoint(URI url) {
        String scheme = url.getScheme();
        if (!"ws".equals(scheme) && !"wss".equals(scheme)) throw new IllegalArgumentException("Invalid scheme for URLEndpoint url (" + url + "). It must be either 'ws:' or 'wss:'.");
        this.url = url;
    }

    public URI getURL() { return url; }
}
