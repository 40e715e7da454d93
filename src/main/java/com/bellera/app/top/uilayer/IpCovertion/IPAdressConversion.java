/*
 * Resolves the host names stored in the host configuration to IP addresses and keeps the stored
 * addresses in step with them. getIpAddress reads the HostConfig from the DAO once, picks a URL
 * and IP pair by its type key, and resolves the URL with getIp. It then either reports "Same Ip
 * Address" or saves the new address with updateHostInfo and reports the value read back from the
 * DAO. getIp does a blocking name lookup through InetAddress, so callers should keep it off the UI
 * thread.
 */
package com.bellera.app.top.uilayer.IpCovertion;

import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class IPAdressConversion {

    /**
     * The type must be "txn_ip", "stream_ip" or "portal_ip"; any other key falls through the
     * switch without calling the callback.
     */
    public static void getIpAddress(final DAO dao, String type, IpAddressCallback callback) {
        HostConfig hostConfig = dao.getHostConfig();
        switch (type) {
            case "txn_ip":
                String domainName = getIp(hostConfig.txn_url);
                // An empty stored txn IP always counts as a change, so the first resolved address
                // is saved even when nothing matches.
                if (!hostConfig.getTxn_ip().isEmpty() && hostConfig.getTxn_ip().equals(domainName)) {
                    callback.onIpAddressReceived("Same Ip Address");
                } else {
                    hostConfig.setTxn_ip(domainName);
                    dao.updateHostInfo(hostConfig);
                    // Reports the address read back from the DAO after the update rather than the
                    // local value.
                    callback.onIpAddressReceived(dao.getHostConfig().getTxn_ip());
                }
                break;
            case "stream_ip":
                if (!hostConfig.getStream_ip().equals(getIp(hostConfig.stream_url))) {
                    hostConfig.setStream_ip(getIp(hostConfig.stream_url));
                    dao.updateHostInfo(hostConfig);
                    callback.onIpAddressReceived(dao.getHostConfig().getStream_ip());
                } else {
                    callback.onIpAddressReceived("Same Ip Address");
                }
                break;
            case "portal_ip":
                if (!hostConfig.getPortal_ip().equals(getIp(hostConfig.portal_url))) {
                    hostConfig.setPortal_ip(getIp(hostConfig.portal_url));
                    dao.updateHostInfo(hostConfig);
                    callback.onIpAddressReceived(dao.getHostConfig().getPortal_ip());
                } else {
                    callback.onIpAddressReceived("Same Ip Address");
                }
                break;
        }
    }

    // Resolves the host to an IP address; returns an empty string on failure.
    public static String getIp(String host) {
        try {
            // The host is wrapped in a URL only so that getHost can strip any port or path; for
            // example "pay.example.com:8443" resolves as "pay.example.com".
            URL url = new URL("https://" + host + "/");
            InetAddress socketAddress
                    = InetAddress.getByName(url.getHost());
            return socketAddress.getHostAddress();
        } catch (UnknownHostException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (MalformedURLException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        // Reached only after one of the caught exceptions, so an empty result means the lookup or
        // URL parsing failed.
        return "";
    }
}
