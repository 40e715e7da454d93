package com.fenterio.commerce;

/**
 * A signature as the gateway takes it: the image text and its type.
 */
class SignatureData {
    private final String imageType;
    private final String signatureImage;

    SignatureData(ECLSignatureData signature) {
        this.signatureImage = signature.getData();
        this.imageType = signature.getFormat() == null ? null : signature.getFormat().name();
    }

    String getImageType() {
        return imageType;
    }

    String getSignatureImage() {
        return signatureImage;
    }
}
