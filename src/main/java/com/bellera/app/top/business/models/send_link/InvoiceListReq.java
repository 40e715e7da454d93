package com.bellera.app.top.business.models.send_link;

/**
 * Page request of the sent payment links, with an optional filter query.
 */
public class InvoiceListReq {

    private int page;
    private int size;
    private String tpn;
    private String status;
    private String sort;
    private boolean filter;
    private String queryString;

    public InvoiceListReq(int page, int size, String tpn) {
        this.page = page;
        this.size = size;
        this.tpn = tpn;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public String getTpn() {
        return tpn;
    }

    public String getStatus() {
        return status;
    }

    public String getSort() {
        return sort;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
}
