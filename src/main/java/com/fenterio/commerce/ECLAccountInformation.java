package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLTriState;

public class ECLAccountInformation {
    private Boolean gratuitySupported;
    public boolean isGratuitySupported() { return Boolean.TRUE.equals(gratuitySupported); }
    private ECLCurrencyCode currencyCode;
    public ECLCurrencyCode getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(ECLCurrencyCode object0) { this.currencyCode = object0; }
    private String name;
    public void setName(String string0) { this.name = string0; }
    private String businessEmail;
    public void setBusinessEmail(String string0) { this.businessEmail = string0; }
    private String address1;
    public void setAddress1(String string0) { this.address1 = string0; }
    private String city;
    public void setCity(String string0) { this.city = string0; }
    private String stateProvince;
    public void setStateProvince(String string0) { this.stateProvince = string0; }
    private String postalCode;
    public void setPostalCode(String string0) { this.postalCode = string0; }
    private ECLAccountMarketSegment marketSegment;
    public void setMarketSegment(ECLAccountMarketSegment eCLAccountMarketSegment) { this.marketSegment = eCLAccountMarketSegment; }
    private ECLTriState billingInvoicingEnabled;
    public void setBillingInvoicingEnabled(ECLTriState eCLTriState) { this.billingInvoicingEnabled = eCLTriState; }
    private String billingMerchantId;
    public void setBillingMerchantId(String string0) { this.billingMerchantId = string0; }
    public void setGratuitySupported(Boolean gratuitySupported) { this.gratuitySupported = gratuitySupported; }
    private ECLTriState cvvEnabled;
    public void setCvvEnabled(ECLTriState eCLTriState) { this.cvvEnabled = eCLTriState; }
    private ECLTriState avsEnabled;
    public void setAvsEnabled(ECLTriState eCLTriState) { this.avsEnabled = eCLTriState; }
    private ECLTriState invoiceEnabled;
    public void setInvoiceEnabled(ECLTriState eCLTriState) { this.invoiceEnabled = eCLTriState; }
    private ECLTriState catalogEnabled;
    public void setCatalogEnabled(ECLTriState eCLTriState) { this.catalogEnabled = eCLTriState; }
    public String getName() { return name; }
    public String getAddress1() { return address1; }
    public String getCity() { return city; }
    public String getStateProvince() { return stateProvince; }
    public String getPostalCode() { return postalCode; }
}
