package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;

public class IngenicoChangeLanguageResponse {
    private ECLLanguageCode selectedLanguage;
    public ECLLanguageCode getSelectedLanguage() { return selectedLanguage; }
    public IngenicoChangeLanguageResponse(ECLLanguageCode eCLLanguageCode) { }
}
