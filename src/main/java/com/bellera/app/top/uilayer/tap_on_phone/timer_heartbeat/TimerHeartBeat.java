package com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat;

import android.app.Activity;
import android.content.Intent;

import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.AppInstallListener;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.UpdateClickListener;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.File;

/**
 * On each call this decides between three actions: showing the update card, re-offering a
 * downloaded APK, or sending the timer heartbeat. The decision rests on the flags
 * APP_UPDATE_DISMISS, APP_INSTALLER_LAUNCHED and APK_FILE_PATH.
 */
public class TimerHeartBeat {

	private static TimerHeartBeat			timerHeartBeat;

	public static TimerHeartBeat getInstance () {
		if (timerHeartBeat == null) {
			timerHeartBeat = new TimerHeartBeat ();
		}

		return timerHeartBeat;
	}
	
    /*
     * Function used to send the Heart Beat request to Asos Server for checking the App update
     * */
	public void sendTimerHeartBeat (Activity activity, DAO dao, boolean skipHeartBeat) {
		final CommonAppPreference	appPreference = new CommonAppPreference (activity);
        // Both flags default to false, so a fresh install goes to the heartbeat branch.
        final boolean 				appUpdateDismiss = appPreference.getBoolean ("APP_UPDATE_DISMISS", false);
        final boolean 				appInstallerLaunched = appPreference.getBoolean ("APP_INSTALLER_LAUNCHED", false);

        /*
         * User pressed dismiss OR INSTALLER LAUNCHED
         * */
        if (appUpdateDismiss || appInstallerLaunched) {

        	/*
			 * Update was dismissed without launching the installer
			 * */
			if (!appInstallerLaunched) {
				showAppUpdateAlert (activity, appPreference);
			}
        	
        	/*
	         * The App installer was launched earlier, offer installing the downloaded APK again
	         * */
        	else {
				String apkFilePath = appPreference.getString ("APK_FILE_PATH", "");
				// A missing or deleted APK yields null, and the update card is shown instead.
				File apkFile = AppUpdateManager.getInstance ().isApkFileExists (apkFilePath);
				
				/*
				 * Downloaded APK exists and is of a different version
				 * */
				if (apkFile != null && AppUpdateManager.getInstance ().isApkFilePathOfDifferentVersion (apkFilePath)) {
					Utils.logPrint ('E', "app install attempted-and the file path is different version");
					
					AppUpdateManager.getInstance ().showAppInstallCardView (activity, dao, apkFile, new AppInstallListener() {
						@Override
						public void onInstallFailed() {
							showAppUpdateAlert (activity, appPreference);
						}
					});
				}
				
				/*
				 * For Other cases
				 * */
				else {
					showAppUpdateAlert (activity, appPreference);
				}
			}
        	
        } else {
        	// skipHeartBeat matters only when neither flag is set. Once either flag is set, a card
        	// is always shown.
        	if (!skipHeartBeat) {
				/*
				 * Send the heart beat only when its timer has elapsed
				 * */
				checkForHeartBeat (activity, dao, appPreference);
			}
        }
	}

	/*
	 * Function used to check whether the heart beat timer has elapsed
	 * */
	private void checkForHeartBeat (Activity activity, DAO dao, CommonAppPreference preference) {

		long hbTimer = preference.getLong ("HB_TIMER", 0);
		long currentTimeStamp = AsosManager.getInstance ().getCurrentTimeStamp ();
		Utils.logPrint ('E', "--HB-hbTimer--" + hbTimer);
		Utils.logPrint ('E', "--HB-currentTimeStamp--" + currentTimeStamp);

		// A stored 0 means no timer, so the heartbeat is sent. Otherwise it is sent once the
		// current timestamp reaches the stored value. For example, with 1000 stored, 999 skips and
		// 1000 sends.
		if (hbTimer == 0 || currentTimeStamp >= hbTimer) {
			Utils.logPrint ('E', "--HB-send timer Heart Beat--");
			sendHeartBeatForUpdateCheck (activity, dao, preference);
		} else {
			Utils.logPrint ('E', "--HB-already send--");
		}
	}
	
	/*
	 * Function used to show the App update CARD VIEW
	 * */
	private void showAppUpdateAlert (Activity activity, CommonAppPreference appPreference) {
		final AppUpdateManager		appUpdateManager = AppUpdateManager.getInstance ();
		appUpdateManager.showAppUpdateCardView (activity, getUpdateClickListener (activity, appPreference));
	}

	/*
	 * Function used to send the Heart beat request, to check the update of the App
	 * */
	private void sendHeartBeatForUpdateCheck (Activity activity, DAO dao, CommonAppPreference appPreference) {
		final AsosManager asosManager = 									AsosManager.getInstance ();
		asosManager.webserviceCallForHB (activity, dao, "TIMER", activity, getUpdateClickListener (activity, appPreference));
	}
	
	/*
	 * Function used to get the ClickListener of APP update
	 * */
	private UpdateClickListener getUpdateClickListener (Activity activity, CommonAppPreference commonAppPreference) {
		return new UpdateClickListener() {

			@Override
			public void onUpdateClicked() {

				/*
	             * For PlayStore application, open the PLAY STORE
	             * */
				if (BuildMode.isPlayStoreApp ()) {
					 AsosManager.getInstance ().openPlayStore (activity);
				} else {
					// Non-Play builds download through UIUpdateAppScreen, which is started with
					// request code 2.
					Intent intent = new Intent (activity, UIUpdateAppScreen.class);
					intent.putExtra ("intentAutoDownload", "autoDownload");
					activity.startActivityForResult (intent, 2);
				}
			}

			@Override
			public void onParamDownloadSuccess() {

			}

			@Override
			public void onParamDownloadFailed(String errMsg, String errCode) {

			}

			@Override
			public void onDismissClicked() {
				/*
				 * Marking ApplicationUpdate as dismiss, to dismiss the ApplicationUpdate automatically
				 * */
				appUpdateDismissed (activity);
			}

			@Override
			public void onNothingRequired() {

			}
		};
	}
	
	/*
	 * Function used to mark ApplicationUpdate as dismiss, to dismiss the ApplicationUpdate automatically
	 * */
	public void appUpdateDismissed (Activity activity) {
		final CommonAppPreference	appPreference = new CommonAppPreference (activity);
		
		appPreference.putBoolean ("APP_UPDATE_DISMISS", true);
	}
	
	/*
	 * Function used to clear all the APP UPDATE preferences - Flags
	 * */
	public void clearAppUpdatePreferences (Activity activity) {
		// Resets all three keys, so the next sendTimerHeartBeat returns to the heartbeat branch.
		final CommonAppPreference	appPreference = new CommonAppPreference (activity);
		
		appPreference.putBoolean 									("APP_UPDATE_DISMISS", false);
		appPreference.putBoolean								    ("APP_INSTALLER_LAUNCHED", false);
		appPreference.putString 									("APK_FILE_PATH", "");
	}
}
