/*
 * Shows an install or update card inside the calling activity and launches the system package
 * installer for a downloaded APK. TimerHeartBeat checks the stored APK path with isApkFileExists
 * and isApkFilePathOfDifferentVersion before calling showAppInstallCardView, whose install button
 * runs openApplicationInstaller. That method stores APP_INSTALLER_LAUNCHED and APK_FILE_PATH
 * before starting the installer, so a later heartbeat can offer the same file again. Both card
 * methods drive one layout, aspl_appInstallLayout, switched between GONE and VISIBLE.
 */
package com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.AppInstallListener;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.UpdateClickListener;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.File;

public class AppUpdateManager {

	private static AppUpdateManager	appUpdateManager;

	/**
	 * Lazily creates one shared instance on first call; the class keeps no other state.
	 */
	public static AppUpdateManager getInstance() {
		if (appUpdateManager == null) {
			appUpdateManager = new AppUpdateManager();
		}
		return appUpdateManager;
	}

	/*
	 * Function used to validate the absolute path, of the downloaded APK
	 * */
	public File isApkFileExists (String absolutePath) {
		// Returns null both for a path rejected by Utils.checkStringValue and for a file that is
		// absent, so callers need one null check.
		File apkFile = null;
		if (Utils.checkStringValue (absolutePath)) {
			apkFile = new File (absolutePath);
			if (!apkFile.exists ()) {
				apkFile = null;
			}
		}
		return apkFile;
	}

	/*
	 * Function used to check the absolute path is of the same or different version
	 * */
	public boolean isApkFilePathOfDifferentVersion (String absolutePath) {
		if (Utils.checkStringValue (absolutePath)) {
			// Matches by substring: a path that contains the current custom build number anywhere
			// counts as the same version and yields false. An empty or rejected path also yields
			// false.
			if (!absolutePath.contains (Utils.getCustomBuildNumber ())) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Function used to show the INSTALL APP CARD VIEW
	 * */
	public void showAppInstallCardView (Activity activity, DAO dao, File newApkFile, AppInstallListener installListener) {
		final ConstraintLayout	appInstallLayout = activity.findViewById (R.id.aspl_appInstallLayout);
		final CardView		    notNowCardView = activity.findViewById (R.id.aspl_installNotNowCardView);
		final CardView			installAppCardView = activity.findViewById (R.id.aspl_installAppCardView);
		
		showAppUpdateLayout (appInstallLayout);
		
		notNowCardView.setOnClickListener				(v -> {
			closeAppUpdateLayout (appInstallLayout);
			activity.finish ();
		});
		
		// Launches the installer, then finishes the activity unless a failure showed the card
		// again. The installer gets its own task through FLAG_ACTIVITY_NEW_TASK.
		installAppCardView.setOnClickListener	    (v -> {
			closeAppUpdateLayout (appInstallLayout);
			
			getInstance ().openApplicationInstaller (activity, dao, newApkFile, installListener);
			
			if (appInstallLayout.getVisibility () != View.VISIBLE)
				activity.finish ();
		});
	}
	
	/*
	 * Function used to open the APP INSTALLER
	 * */
	public void openApplicationInstaller (Activity activity, DAO dao, File apkFile, AppInstallListener listener) {
		try {
			// Runs first, so the flag and path are stored even when the URI lookup below throws
			// and the catch block runs.
			keepAppInstallerLaunchedFlag (activity, apkFile);
			
			// The authority must equal the FileProvider authority declared for the app;
			// getUriForFile throws IllegalArgumentException for a file outside its configured
			// paths, which lands in the catch.
			Uri uriFile = FileProvider.getUriForFile (activity, BuildMode.getApplicationID() + ".provider", apkFile);
			
			Intent intent = new Intent  (Intent.ACTION_VIEW, uriFile);
			intent.putExtra 			("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
			// Sets the URI and the APK MIME type together, because setting only the type would
			// clear the data URI.
			intent.setDataAndType 		(uriFile, "application/vnd.android.package-archive");
			intent.setFlags 			(Intent.FLAG_ACTIVITY_NEW_TASK);
			// setFlags replaces all flags, so the read grant must be added after it; without the
			// grant the installer cannot open the content URI.
			intent.addFlags 			(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			activity.startActivityForResult (intent, 11);
			
		} catch (Exception e) {
			/*
	         * Report the failure to the server and notify the listener
	         * */
			SplashManager.getInstance ().updateAPIStatus    (activity, dao, "0", activity.getResources ().getString (R.string.UNABLE_TO_UPDATE_APP), "0", "",
															 "APP");
			AsosManager.getInstance   ().sendSos            (activity, dao, "APP_FAIL", activity.getResources ().getString (R.string.UNABLE_TO_UPDATE_APP));
	
			Utils.logPrint ('E', Utils.stackTraceToString   (e));
			
			// Lets the caller react; TimerHeartBeat shows the update card here, which makes the
			// layout visible again, so showAppInstallCardView does not finish the activity.
			listener.onInstallFailed ();
		}
	}
	
	/*
	 * Function used to set the flags of APP updation, For process re-acquisition
	 * */
	private void keepAppInstallerLaunchedFlag (Activity activity, File apkFile) {
		
		String						absolutePath = apkFile.getAbsolutePath ();
		CommonAppPreference			appPreference = new CommonAppPreference (activity);
		
		appPreference.putBoolean									("APP_INSTALLER_LAUNCHED", true);
		appPreference.putString 									("APK_FILE_PATH", absolutePath);
	}
	
	/*
	 * Function used to show the APP UPDATE CARD VIEW
	 * */
	public void showAppUpdateCardView (Activity activity, UpdateClickListener listener) {
		// Reuses the install card's layout and buttons; the texts are overwritten with update
		// wording and the new click listeners replace any set by showAppInstallCardView, so the
		// last method called decides what the buttons do.
		final ConstraintLayout m_AppInstallLayout		 = activity.findViewById (R.id.aspl_appInstallLayout);
		final AppCompatTextView m_AppUpdateTxt			 = activity.findViewById (R.id.aspl_appUpdateTxt);
		final AppCompatTextView m_AppUpdateDescTxt		 = activity.findViewById (R.id.aspl_appUpdateDescTxt);
		final CardView		    m_InstallNotNowCardView	 = activity.findViewById (R.id.aspl_installNotNowCardView);
		final CardView			m_InstallAppCardView	 = activity.findViewById (R.id.aspl_installAppCardView);
		final AppCompatTextView m_InstallAppTxt    	     = activity.findViewById (R.id.aspl_installAppTxt);
		
        showAppUpdateLayout (m_AppInstallLayout);

        m_InstallAppTxt.setText	       (activity.getResources ().getString (R.string.tap_update));
    	m_AppUpdateTxt.setText         (activity.getResources ().getString (R.string.tap_app_update));
        m_AppUpdateDescTxt.setText     (activity.getResources ().getString (R.string.tap_app_update_des));
        
		m_InstallNotNowCardView.setOnClickListener		(v -> {
			closeAppUpdateLayout (m_AppInstallLayout);
			listener.onDismissClicked ();
		});
		
		m_InstallAppCardView.setOnClickListener			(v -> {
			closeAppUpdateLayout (m_AppInstallLayout);
			listener.onUpdateClicked ();
		});
	}
	
	/*
	 * Function used to show the APP UPDATE Layout - App install screen
	 * */
	private void showAppUpdateLayout (ConstraintLayout layout) {
		// Only a GONE layout is made visible; an INVISIBLE one stays hidden.
		if (layout.getVisibility () == View.GONE)
			layout.setVisibility 							(View.VISIBLE);
	}

	/*
	 * Function used to close the APP UPDATE Layout - App install screen
	 * */
	private void closeAppUpdateLayout (ConstraintLayout layout) {
		// Hides only a VISIBLE layout, setting GONE so showAppUpdateLayout can show it again; an
		// INVISIBLE layout is left alone.
		if (layout.getVisibility () == View.VISIBLE)
			layout.setVisibility 							(View.GONE);
	}
}
