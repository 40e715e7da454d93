package com.fenterio.commerce;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where and as whom the transport client sends requests.
 */
interface ECCTransportServerInfo {
    URL getUrl() throws MalformedURLException;

    boolean isExternal();

    ECCSensitiveData getUsername();

    ECCSensitiveData getPassword();

    ECLProxyInfo getProxyInfo();
}
