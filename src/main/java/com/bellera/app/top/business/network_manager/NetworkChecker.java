/*
 * Tests internet reachability by requesting a fixed HTTPS URL on an AsyncTask background thread
 * and reporting the result through NetworkCheckerInterFace. The constructor opens the
 * Firebase-instrumented connection right away and hands it to the listener before execution
 * starts. doInBackground later configures and connects it, and onPostExecute calls
 * onInternetConnected or onInternetNotConnected on the main thread.
 */
package com.bellera.app.top.business.network_manager;

import android.os.AsyncTask;

import com.bellera.app.top.utility.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkChecker extends AsyncTask<String, String, Boolean> {

	private boolean isWaitAndCheck;
	private HttpURLConnection httpURLConnection = null;
	private NetworkCheckerInterFace networkCheckerInterFace;
	public NetworkChecker(boolean isWaitAndCheck, NetworkCheckerInterFace networkCheckerInterFace) {
	  this.isWaitAndCheck = isWaitAndCheck;
      this.networkCheckerInterFace=networkCheckerInterFace;
	  initConnection();
	}

	private void initConnection(){
	  try {
		String hostUrl ="https://www.google.co.in/";
		URL url = new URL(hostUrl);
		httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        if (networkCheckerInterFace!=null) networkCheckerInterFace.getUrlConnection(httpURLConnection);
	  } catch (IOException e) {
		e.printStackTrace();
	  }
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {

		  // When isWaitAndCheck is true the check is delayed 4000 ms; an interrupt during that
		  // wait counts as not connected.
		  if (isWaitAndCheck) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			  Utils.logPrint('E', "--Sleep-Exception--"+e.getMessage());
			  return false;
			}
		  }

		  // Headers and timeouts must be set before connect(), which opens the request.
		  httpURLConnection.setRequestProperty("User-Agent", "test");
		  httpURLConnection.setRequestProperty("Connection", "close");
		  httpURLConnection.setConnectTimeout(60000);
		  httpURLConnection.setReadTimeout(60000);
		  httpURLConnection.connect();
		  // Only status 200 counts as connected; a redirect or any other status gives false. If
		  // initConnection failed, the connection is null and the resulting exception is caught
		  // below as false.
		  return (httpURLConnection.getResponseCode() == 200);
		} catch (IOException e) {
		  return false;
		} catch (Exception e) {
		  return false;
		}
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (result) {
		  onInterNetConnected();
		} else {
		  onInterNetNotConnected();
		}
	}

  private void onInterNetConnected() {
	if (networkCheckerInterFace!=null) networkCheckerInterFace.onInternetConnected();
  }

  private void onInterNetNotConnected() {
	if (networkCheckerInterFace!=null) networkCheckerInterFace.onInternetNotConnected();
  }
}
