package com.pax.poslink;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PAX POSLink SDK's cloud lookup (no registry serves the SDK; the service is not
 * rebuilt and not called): process answers ResultCode "1" (service unavailable).
 */
public class WebService {
    private final Map<String, String> request = new HashMap<>();
    private final Map<String, String> response = new HashMap<>();

    public WebService(String url) {
    }

    public void setRequestVar(String name, String value) {
        request.put(name, value);
    }

    public void process() {
        response.put("ResultCode", "1");
    }

    public String getResponseVar(String name) {
        return response.get(name);
    }
}
