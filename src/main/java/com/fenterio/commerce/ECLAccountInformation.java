package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLTriState;

public class ECLAccountInformation {
    private Boolean gratuitySupported;
    public boolean isGratuitySupported() { return Boolean.TRUE.equals(gratuitySupported); }
    private ECLCurrencyCode currencyCode;
    public ECLCurrencyCode getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(ECLCurrencyCode currencyCode) { this.currencyCode = currencyCode; }
    private String name;
    public void setName(String name) { this.name = name; }
    private String businessEmail;
    public void setBusinessEmail(String businessEmail) { this.businessEmail = businessEmail; }
    private String address1;
    public void setAddress1(String address1) { this.address1 = address1; }
    private String city;
    public void setCity(String city) { this.city = city; }
    private String stateProvince;
    public void setStateProvince(String stateProvince) { this.stateProvince = stateProvince; }
    private String postalCode;
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    private ECLAccountMarketSegment marketSegment;
    public void setMarketSegment(ECLAccountMarketSegment eCLAccountMarketSegment) { this.marketSegment = eCLAccountMarketSegment; }
    private ECLTriState billingInvoicingEnabled;
    public void setBillingInvoicingEnabled(ECLTriState eCLTriState) { this.billingInvoicingEnabled = eCLTriState; }
    private String billingMerchantId;
    public void setBillingMerchantId(String billingMerchantId) { this.billingMerchantId = billingMerchantId; }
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
