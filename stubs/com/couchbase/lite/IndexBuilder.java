// Stand-in for Couchbase Lite's IndexBuilder.
package com.couchbase.lite;

public final class IndexBuilder {
    private IndexBuilder() { }

    public static ValueIndex valueIndex(ValueIndexItem... items) { return new ValueIndex(items); }
}
