package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;

public class IngenicoSignatureCaptureResponse {
    private IngenicoSignatureCaptureDataFormat dataFormat;
    public IngenicoSignatureCaptureDataFormat getDataFormat() { return dataFormat; }
    private String signatureData;
    public String getSignatureData() { return signatureData; }
    public IngenicoSignatureCaptureResponse(IngenicoSignatureCaptureDataFormat ingenicoSignatureCaptureDataFormat, String string1) { }
}
