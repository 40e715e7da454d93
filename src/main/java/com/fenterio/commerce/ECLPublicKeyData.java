package com.fenterio.commerce;

public class ECLPublicKeyData {
    public String getrId() { return null; }
    private String hashId;
    public String getHashId() { return hashId; }
    public String getcAPublicKeyIndex() { return null; }
    private String digitalSignatureId;
    public String getDigitalSignatureId() { return digitalSignatureId; }
    public String getcAPublicKey() { return null; }
    public String getcAPublicKeyLength() { return null; }
    private String exponent;
    public String getExponent() { return exponent; }
    private String checkSum;
    public String getCheckSum() { return checkSum; }
    private String rid;
    public void setRid(String string0) { this.rid = string0; }
    private String publicKeyIndex;
    public void setPublicKeyIndex(String string0) { this.publicKeyIndex = string0; }
    public void setHashId(String string0) { this.hashId = string0; }
    private String signatureId;
    public void setSignatureId(String string0) { this.signatureId = string0; }
    private String publicKey;
    public void setPublicKey(String string0) { this.publicKey = string0; }
    private String publicKeyLength;
    public void setPublicKeyLength(String string0) { this.publicKeyLength = string0; }
    public void setExponent(String string0) { this.exponent = string0; }
    private String checksum;
    public void setChecksum(String string0) { this.checksum = string0; }
}
