/*
 * Receives NetworkChecker's connectivity result and, earlier, its opened HTTP connection.
 */
package com.bellera.app.top.business.network_manager;

import java.net.HttpURLConnection;

public interface NetworkCheckerInterFace {
	void onInternetConnected();
	void onInternetNotConnected();
	void getUrlConnection(HttpURLConnection huc);
}
