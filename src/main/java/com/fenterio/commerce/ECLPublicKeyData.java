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
    public void setRid(String rid) { this.rid = rid; }
    private String publicKeyIndex;
    public void setPublicKeyIndex(String publicKeyIndex) { this.publicKeyIndex = publicKeyIndex; }
    public void setHashId(String hashId) { this.hashId = hashId; }
    private String signatureId;
    public void setSignatureId(String signatureId) { this.signatureId = signatureId; }
    private String publicKey;
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    private String publicKeyLength;
    public void setPublicKeyLength(String publicKeyLength) { this.publicKeyLength = publicKeyLength; }
    public void setExponent(String exponent) { this.exponent = exponent; }
    private String checksum;
    public void setChecksum(String checksum) { this.checksum = checksum; }
}
