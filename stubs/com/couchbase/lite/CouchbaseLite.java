// Stand-in for Couchbase Lite's CouchbaseLite (library initialisation), which no registry serves:
// init() remembers the app's files folder, where every Database keeps its JSON file.
package com.couchbase.lite;

import android.content.Context;
import java.io.File;

public final class CouchbaseLite {
    private static File directory;

    private CouchbaseLite() { }

    public static void init(Context context) {
        directory = context.getApplicationContext().getFilesDir();
    }

    static File getDirectory() {
        if (directory == null) throw new IllegalStateException("CouchbaseLite.init() was not called");
        return directory;
    }
}
