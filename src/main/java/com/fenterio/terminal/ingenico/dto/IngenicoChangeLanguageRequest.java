package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import java.util.List;

public class IngenicoChangeLanguageRequest {
    public boolean isLanguageSupported(ECLLanguageCode eCLLanguageCode) { return false; }
    public IngenicoChangeLanguageRequest(List<ECLLanguageCode> list) { }
}
