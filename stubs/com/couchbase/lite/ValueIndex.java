// Stand-in for Couchbase Lite's ValueIndex.
package com.couchbase.lite;

import java.util.Arrays;
import java.util.List;

public final class ValueIndex extends Index {
    final List<ValueIndexItem> items;

    ValueIndex(ValueIndexItem... items) { this.items = Arrays.asList(items); }
}
