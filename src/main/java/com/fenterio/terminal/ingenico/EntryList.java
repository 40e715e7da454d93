/*
 * Holds a list of EntryItem values in a package-visible final field.
 */
package com.fenterio.terminal.ingenico;

import java.util.List;

public class EntryList {
    final List<EntryItem> entries;

    public EntryList(List<EntryItem> entries) {
        this.entries = entries;
    }
}
