/*
 * Holds an integer response code with a string payload; both are set in the constructor, and only
 * getters are provided.
 */
package com.misalia.serialAdapter.model;

public class ExchangeData {
    int responseCode;
    String data;


    public ExchangeData(int responseCode, String data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
