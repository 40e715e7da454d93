/*
 * Collects every non-null field whose name starts with "ssl_" from a request object and its
 * superclasses into paired name and value lists, which subclasses turn into bytes in serialize.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

abstract class SslRequest {
    static final String SSL_PREFIX = "ssl_";

    public List<String> fieldNames;
    public List<Object> fieldValues;
    public long amountDivisor;

    public SslRequest(BaseRequest request, long amountDivisor) {
        this.amountDivisor = amountDivisor;
        fieldNames = new ArrayList<String>();
        fieldValues = new ArrayList<Object>();
        Class<?> type = request.getClass();
        do {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                if (name.startsWith(SSL_PREFIX)) {
                    try {
                        addField(name, field.get(request));
                    } catch (IllegalAccessException ex) {
                        // Inaccessible fields are skipped.
                    }
                }
            }
            type = type.getSuperclass();
        } while (type != null);
    }

    protected void addField(String name, Object value) {
        if (value == null) {
            return;
        }
        // Both lists insert at index 0 together, so indices stay paired; superclass fields,
        // visited last, come out first, and each class's fields come out in reverse
        // getDeclaredFields order.
        fieldValues.add(0, value);
        fieldNames.add(0, name);
    }

    public abstract byte[] serialize();
}
