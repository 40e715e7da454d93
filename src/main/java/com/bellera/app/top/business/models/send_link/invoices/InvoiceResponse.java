package com.bellera.app.top.business.models.send_link.invoices;

import java.util.ArrayList;

/**
 * Host answer listing one page of sent payment links.
 */
public class InvoiceResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The links of the page.
     */
    public static class Data {
        private ArrayList<LinkInvoice> items = new ArrayList<>();

        public ArrayList<LinkInvoice> getItems() {
            return items;
        }
    }
}
