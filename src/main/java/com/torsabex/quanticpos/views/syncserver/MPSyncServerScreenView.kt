/*
 * Shows a sync-server settings screen with a top bar and three switch cards (Local, Hub labelled
 * hybrid, Cloud), and keeps the cards in line with an integer serverType stored in Prefs. Turning
 * any card's switch calls back into clickDelegateToSyncSingleViewSwitch, which writes 1 for cloud,
 * 2 for local, 3 for hybrid or 0 for none, redraws every card from that stored value and then
 * restarts replication. The restart needs saved login credentials that pass an authorization
 * check. It stops the running replicator, picks a sync URL from the SSO auth object by type, and
 * then either connects or falls back to loadSyncType.
 */
package com.torsabex.quanticpos.views.syncserver

import android.content.Context
import android.view.View
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.couchbase.CouchbaseHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPReplicatorSyncType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPLoginManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * Serves as the delegate of all three cards, so every card's switch change comes back here.
 */
class MPSyncServerScreenView(private val ctx: Context, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener) : MPBaseView(ctx), MPSyncSingleView.MPSyncSingleViewDelegate {

    //--------------------------------------------------
    // region properties
    //--------------------------------------------------

    private var pref: Prefs? = null
    private lateinit var vwTopBar: MPCommonTopBar
    /**
     * Property initializers run before the init block below, so the three cards already exist when
     * initializeAllView adds them.
     */
    private val vwLocal = MPSyncSingleView(ctx,this)
    private val vwHub = MPSyncSingleView(ctx,this)
    private val vwCloud = MPSyncSingleView(ctx,this)

    //endregion

    //--------------------------------------------------
    // region initializer
    //--------------------------------------------------

    init {
        initializeAllView()
    }

    /**
     * Adds children in a fixed order: top bar, local, hub, cloud.
     */
    private fun initializeAllView() {
        this.pref = Prefs.getInstance(ctx)
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(this.vwTopBar)
        addView(this.vwLocal)
        addView(this.vwHub)
        addView(this.vwCloud)
        this.setBackgroundColor(MPTheme.colorLightBG)
        // Must run after pref is assigned above, because designActivityView reads serverType from
        // it.
        designActivityView()
    }

    /**
     * Builds one data object per card; the HUB type is shown under the hybrid label.
     */
    private fun designActivityView() {
        this.vwTopBar.setTitleForHeader(ctx.getString(R.string.sync_server))
        this.vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        val localObj = MPSyncSingleView.MPSyncSingleViewDM()
        localObj.name = localizedString(R.string.local)
        localObj.syncType = MPReplicatorSyncType.LOCAL
        val cloudObj = MPSyncSingleView.MPSyncSingleViewDM()
        cloudObj.name = localizedString(R.string.cloud)
        cloudObj.syncType = MPReplicatorSyncType.CLOUD
        val hybrdeObj = MPSyncSingleView.MPSyncSingleViewDM()
        hybrdeObj.name = localizedString(R.string.hybrid)
        hybrdeObj.syncType = MPReplicatorSyncType.HUB

        // A null pref, or any value other than 1, 2 or 3, leaves all three cards disabled.
        val syncServerType = pref?.serverType

        if (syncServerType == 1){
            cloudObj.isEnable= true //Cloud
        }
        if (syncServerType == 2){
            localObj.isEnable= true //Local
        }
        if (syncServerType == 3){
            hybrdeObj.isEnable= true //Hybride
        }

        this.vwLocal.setCurrentData(localObj)
        this.vwHub.setCurrentData(hybrdeObj)
        this.vwCloud.setCurrentData(cloudObj)
    }
    //endregion

    //--------------------------------------------------
    // region public methods
    //--------------------------------------------------

    fun setFrameOfActivityView() {
        // Reads this view's own layoutParams, so the parent must set them with concrete sizes
        // before calling this.
        val parentWidth = this.layoutParams.width
        val parentHeight = this.layoutParams.height

        this.vwTopBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        this.vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            originX = 0,
            originY = 0,
            width = parentWidth,
            height = this.vwTopBar.requiredHeight
        )
        this.vwTopBar.setFrameOfView()
        // Cards are placed below this offset so they do not overlap the top bar.
        val topMargin = this.vwTopBar.requiredHeight

        // With parentWidth 1000, padding 10 and parentHeight 800, each card is (1000 - 30) / 3 =
        // 323 wide and 200 high.
        val height = parentHeight / 4
        val width = (parentWidth - MPUtility.kDefaultInternalSmallPadding() * 3) / 3

        // Offset from centering the card height within the space under the top bar; topMargin is
        // added back at each card.
        val originY = MPUtility.centerOrigin(parentHeight - topMargin, height)

        this.vwLocal.layoutParams = MPUtility.getConstraintLayoutParam(
            originX = MPUtility.kDefaultInternalSmallPadding(),
            originY = topMargin + originY,
            width = width,
            height = height
        )
        this.vwLocal.setFrameOfActivityView()
        // Hub starts after two paddings and one card, for example 10 + 10 + 323 = 343.
        this.vwHub.layoutParams = MPUtility.getConstraintLayoutParam(
            originX = MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultInternalSmallPadding() + width,
            originY = topMargin + originY,
            width = width,
            height = height
        )
        this.vwHub.setFrameOfActivityView()
        // Cloud starts after three paddings and two cards, for example 30 + 646 = 676, so it ends
        // at 999 within a width of 1000.
        this.vwCloud.layoutParams = MPUtility.getConstraintLayoutParam(
            originX = MPUtility.kDefaultInternalSmallPadding() + width + MPUtility.kDefaultInternalSmallPadding() + width + MPUtility.kDefaultInternalSmallPadding(),
            originY = topMargin + originY,
            width = width,
            height = height
        )
        this.vwCloud.setFrameOfActivityView()
    }
    /**
     * Sets each card's isEnable from the stored value by equality, so at most one card shows as
     * on; turning local on while cloud was 1 switches the cloud card off.
     */
    private fun refreshDataForAllView() {
        val syncServerType = pref?.serverType
        val localSyncObj = this.vwLocal.getObject()
        if (localSyncObj != null) {
            localSyncObj.isEnable = syncServerType == 2
            this.vwLocal.setCurrentData(localSyncObj)
        }
        val cloudSyncObj = this.vwCloud.getObject()
        if (cloudSyncObj != null) {
            cloudSyncObj.isEnable = syncServerType == 1

            this.vwCloud.setCurrentData(cloudSyncObj)
        }
        val hubSyncObj = this.vwHub.getObject()
        if (hubSyncObj != null) {
            hubSyncObj.isEnable = syncServerType == 3
            this.vwHub.setCurrentData(hubSyncObj)
        }

        // Lays the cards out again after their data changes.
        setFrameOfActivityView()
    }
    //endregion

    //--------------------------------------------------
    // region SyncSingleView delegate methods
    //--------------------------------------------------

    override fun clickDelegateToSyncSingleViewSwitch(obj: MPSyncSingleView.MPSyncSingleViewDM?) {
        // A null obj gives a null type and isOn false, so no branch matches and the pref stays
        // unchanged, but the refresh and the replicator restart below still run.
        val syncType = obj?.syncType
        val isOn = obj?.isEnable ?: false
        if (syncType == MPReplicatorSyncType.LOCAL) {
            if (isOn) {
                this.pref?.serverType = 2 //Local
            } else {
                this.pref?.serverType = 0 // None
            }
        } else if (syncType == MPReplicatorSyncType.CLOUD) {
            if (isOn) {
                this.pref?.serverType = 1 //Cloud
            } else {
                this.pref?.serverType = 0 // None
            }
        } else
            if (syncType == MPReplicatorSyncType.HUB) {
                if (isOn) {
                    this.pref?.serverType = 3 //Hybrid
                } else {
                    this.pref?.serverType = 0 // None
                }
            }


        // The UI is updated from the new pref before the replicator work starts.
        refreshDataForAllView()

        //Do code for peform
        doCodeToPerformActionForReplicator()

    }



    /**
     * Every path quietly does nothing unless the credentials map has a non-empty email and
     * password that the authorization check accepts.
     */
    private fun doCodeToPerformActionForReplicator() {
        // A null pref, for example after onDestroy, is treated as 0 (none).
        val syncServerType = this.pref?.serverType ?: 0
            var strSyncURL = ""
        val _loginCredentials = MPLoginManager.loginCredentials
        if (_loginCredentials != null) {
            val mUserName = _loginCredentials["loginemailid"]
            val mPassword = _loginCredentials["loginpassword"]
            if(!mUserName.isNullOrEmpty() && !mPassword.isNullOrEmpty()) {
                if(MPCommonFunctions.isReplicatorCredentailsAlreadyAuthoriszed(mUserName, mPassword)) {

                    //--------------------------------------------------
                    // region stop currently running replicator if any
                    //--------------------------------------------------

                    CouchbaseHelper.stopReplicator(isStop = false)
                    // The running replicator is stopped and the local DB released before a new
                    // connection is made, so two sessions never run together.
                    CouchbaseHelper.deinitLocalDB(isClear = false)
                    CouchbaseHelper.setRetryCount(0)
                    //endregion

                    //--------------------------------------------------
                    // region connect to local or cloud db
                    when (syncServerType) {
                        // Cloud (1) and hybrid (3) both use syncURL, while local (2) uses
                        // localSyncURL; 0 or any other value leaves the URL empty.
                        1 -> { //Cloud sync
                            val ssoAuthObject = MPSSOManager.ssoAuthObject
                            if (ssoAuthObject?.syncURL?.isNotEmpty() == true) {
                                ssoAuthObject.syncURL?.let { strSyncURL = it }
                            }
                        }
                        2 -> {
                            val ssoAuthObject = MPSSOManager.ssoAuthObject
                            if (ssoAuthObject?.localSyncURL?.isNotEmpty() == true) {
                                ssoAuthObject.localSyncURL?.let { strSyncURL = it } //Local sync
                            }
                        }
                        3 -> { //Hybrid
                            val ssoAuthObject = MPSSOManager.ssoAuthObject
                            if (ssoAuthObject?.syncURL?.isNotEmpty() == true) {
                                ssoAuthObject.syncURL?.let { strSyncURL = it }
                            }
                        }
                    }

                    // An empty URL, as after turning a switch off (type 0) or when the SSO object
                    // has no URL, falls back to loadSyncType instead of connecting.
                    if (strSyncURL.isNotEmpty()) {
                        // The numeric type is passed along with the URL so the helper knows which
                        // mode it is connecting in.
                        CouchbaseHelper.connectToCouchDB(mUserName, mPassword, strSyncURL, syncServerType);
                    } else {
                        CouchbaseHelper.loadSyncType()
                    }
                }
            }
        }
        //endregion
    }

    /**
     * After this, every pref?. call does nothing, so switch changes are no longer saved and
     * replication work reads type 0.
     */
    fun onDestroy() {
        this.pref = null
    }
    //endregion



}
