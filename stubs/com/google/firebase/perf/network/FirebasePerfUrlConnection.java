// Stand-in for Firebase Performance Monitoring's URL connection wrapper: no performance data is
// sent, the connection is handed back unchanged.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return (URLConnection) connection;
    }
}
