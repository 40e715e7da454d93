/*
 * Groups endpoint settings for several services as a bean whose fields are all public, so callers
 * may use either the accessors or the fields directly and both see the same value. Urls, IP
 * strings and ports are each kept as separate Strings; ports are text, not numbers, and nothing
 * here joins a url, ip and port into one address or checks that they agree. Every String field
 * starts null until set, and id starts at 0.
 */
package com.bellera.app.top.business.models.parameters;

public class HostConfig {
    public int id;
    /**
     * Each of txn, stream and portal has its own url, port and ip field, with the url and port
     * declared here and the ip fields below.
     */
    public String txn_url;
    public String txn_port;
    public String stream_url;
    public String stream_port;
    public String portal_url;
    public String portal_port;
    public String txn_ip;
    public String stream_ip;
    public String portal_ip;
    /**
     * The upper-case URL fields have no companion port or ip fields in this class.
     */
    public String SENSEPASS_URL;
    public String SOCKET_SENSEPASS_URL;
    public String PAGO_URL;
    public String PAY_URL;
    public String REWARD_PAY_URL;

    public String getREWARD_PAY_URL() {
        return REWARD_PAY_URL;
    }

    public void setREWARD_PAY_URL(String REWARD_PAY_URL) {
        this.REWARD_PAY_URL = REWARD_PAY_URL;
    }

    public String getPAY_URL() {
        return PAY_URL;
    }

    public void setPAY_URL(String PAY_URL) {
        this.PAY_URL = PAY_URL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTxn_url() {
        return txn_url;
    }

    public void setTxn_url(String txn_url) {
        this.txn_url = txn_url;
    }

    public String getTxn_port() {
        return txn_port;
    }

    /**
     * Takes the port as text, so 8080 is stored as a four-character string and any range check
     * falls to the code that reads it.
     */
    public void setTxn_port(String txn_port) {
        this.txn_port = txn_port;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getStream_port() {
        return stream_port;
    }

    public void setStream_port(String stream_port) {
        this.stream_port = stream_port;
    }

    public String getPortal_url() {
        return portal_url;
    }

    public void setPortal_url(String portal_url) {
        this.portal_url = portal_url;
    }

    public String getPortal_port() {
        return portal_port;
    }

    public void setPortal_port(String portal_port) {
        this.portal_port = portal_port;
    }

    public String getTxn_ip() {
        return txn_ip;
    }

    public void setTxn_ip(String txn_ip) {
        this.txn_ip = txn_ip;
    }

    public String getStream_ip() {
        return stream_ip;
    }

    public void setStream_ip(String stream_ip) {
        this.stream_ip = stream_ip;
    }

    public String getPortal_ip() {
        return portal_ip;
    }

    public void setPortal_ip(String portal_ip) {
        this.portal_ip = portal_ip;
    }

    public String getSENSEPASS_URL() {
        return SENSEPASS_URL;
    }

    public void setSENSEPASS_URL(String SENSEPASS_URL) {
        this.SENSEPASS_URL = SENSEPASS_URL;
    }

    public String getSOCKET_SENSEPASS_URL() {
        return SOCKET_SENSEPASS_URL;
    }

    public void setSOCKET_SENSEPASS_URL(String SOCKET_SENSEPASS_URL) {
        this.SOCKET_SENSEPASS_URL = SOCKET_SENSEPASS_URL;
    }

    public String getPAGO_URL() {
        return PAGO_URL;
    }

    public void setPAGO_URL(String PAGO_URL) {
        this.PAGO_URL = PAGO_URL;
    }

}
