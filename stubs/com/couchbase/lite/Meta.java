// Stand-in for Couchbase Lite's Meta: the document ID as a query expression.
package com.couchbase.lite;

import java.util.Map;

public final class Meta {
    public static final Expression id = new Expression() {
        @Override Object eval(String docId, Map<String, Object> props) { return docId; }
        @Override String columnName() { return "id"; }
    };

    private Meta() { }
}
