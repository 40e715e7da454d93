/*
 * Callback contract for actions on one invoice row, each passing the row position together with
 * its LinkInvoice.
 */
package com.bellera.app.top.uilayer.send_link.interfaces;

import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.business.models.send_link.invoices.LinkInvoice;

public interface InvoiceItemListener {
    void onPrintClicked(int position,LinkInvoice invoice);
    /**
     * Also hands the implementer that row's refresh button and progress bar views.
     */
    void onRefreshClicked(int position,LinkInvoice invoice, AppCompatImageView refreshButton, ProgressBar loadingProgressBar);
}
