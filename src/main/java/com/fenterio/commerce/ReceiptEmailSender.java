package com.fenterio.commerce;

public class ReceiptEmailSender {
    public void send(HttpTransportClient httpTransportClient, ReceiptEntity receiptEntity) { }
    public ReceiptEmailSender(EmailReceiptRequest emailReceiptRequest, ECLReceiptProcessingListener eCLReceiptProcessingListener) { }
}
