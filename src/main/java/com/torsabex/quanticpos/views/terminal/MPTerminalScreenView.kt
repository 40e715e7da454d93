/*
 * Shows a grid of the POS terminals at the current location and lets the user pick one to work on.
 * getTerminalList reads the terminals on the login thread pool, keeps only the POS app type, and
 * builds rows from them. It then replaces the contents of dataArray on the main thread. Search
 * text changes, debounced by 500 ms, rebuild dataArray from aryTerminals. Picking a terminal may
 * first ask for confirmation, then processTerminal releases the previous terminal, writes this
 * device's install info, and selects the new one. A login callback then opens the PIN screen.
 */
package com.torsabex.quanticpos.views.terminal

import android.content.Context
import android.graphics.Color
import android.text.InputType
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.LoginListener
import com.torsabex.quanticpos.callbacks.TerminalListener
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.paymenthelpers.MPSyviviaManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPLoginManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.cbmodels.CBTerminal
import com.torsabex.quanticpos.model.cbmodels.CBTerminalInstallInfo
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPTerminalScreenView(private val ctx:Context, private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener):MPBaseView(ctx), TerminalListener {
    private lateinit var vwTopBar:MPCommonTopBar
    private lateinit var txtSearch:MPIconTextField
    private lateinit var rlVwTerminals:RecyclerView
    /**
     * Backing list handed to the adapter. It is only cleared and refilled in place, so the adapter
     * keeps seeing the same list object and only needs a notify.
     */
    private val dataArray= arrayListOf<MPTerminalAdapterDM>()
    /**
     * Last loaded list, already filtered and sorted. Searches filter this list, not dataArray, so
     * clearing the query restores every row.
     */
    private var aryTerminals=arrayListOf<CBTerminal>()
    /**
     * Kept from getTerminalList so that rows rebuilt by a search show the same setting icon as the
     * loaded rows.
     */
    private var showSettingIcons=false

    private var disposable: Job? = null
    /**
     * Main-thread scope that collects the search field, so filterList can touch dataArray and the
     * adapter directly. It is cancelled on detach.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    init {
        initializeAllView()
    }

    private fun initializeAllView(){
        vwTopBar= MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        txtSearch= MPIconTextField(ctx)
        addView(txtSearch)

        rlVwTerminals= RecyclerView(ctx)
        addView(rlVwTerminals)
        designActivityView()
    }

    private fun designActivityView(){
        setBackgroundColor(MPTheme.getWhiteColor())

        vwTopBar.setTitleForHeader(localizedString(R.string.select_the_terminal))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_back))

        //Search Text Input
        txtSearch.setPlaceholderText(localizedString(R.string.search_terminal_name))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setLeftText(localizedString(R.string.icon_search))
        txtSearch.showLeftSideIcon()
        txtSearch.setBackgroundColor(Color.TRANSPARENT)

        //Recycler View
        rlVwTerminals.layoutManager= GridLayoutManager(ctx,4)
        // With clipToPadding off, the left padding offsets the first column but items can still
        // scroll through the padded area.
        rlVwTerminals.clipToPadding=false
        rlVwTerminals.setPadding(MPUtility.kDefaultInternalSmallPadding(),0,0,0)

        //Initialize Search
        initSearching()
    }
    /**
     * Needs layoutParams with a concrete width and height set by the caller first, since both are
     * read here. For example, with status bar 24, top bar 80 and padding 8, the search field sits
     * at y=112. If the field is 60 tall, the grid starts at y=180 and gets height-180.
     */
    fun setFrameOfActivityView() {
        val width=layoutParams.width
        val height=layoutParams.height

        //TOP BAR
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams= MPUtility.getConstraintLayoutParam(0,0,width,vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        //Text field
        txtSearch.measure(0,0)
        var yPos=MPUtility.screenStatusBarHeight+vwTopBar.requiredHeight+MPUtility.kDefaultInternalSmallPadding()
        // The search field is half the view's width, centred horizontally.
        txtSearch.layoutParams= MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(width,width/2),yPos,width/2,txtSearch.measuredHeight)
        txtSearch.setFrameOfView()

        yPos+=txtSearch.measuredHeight+MPUtility.kDefaultInternalSmallPadding()

        //Recycler View
        rlVwTerminals.layoutParams= MPUtility.getConstraintLayoutParam(0,yPos,width, height-yPos)
    }


    /**
     * The first call creates the adapter over dataArray. Later calls only refresh it because the
     * list object never changes.
     */
    fun setupRecyclerView() {
        if (rlVwTerminals.adapter == null) {
            rlVwTerminals.adapter = MPTerminalAdapter(dataArray, this)
        } else {
            rlVwTerminals.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * isFromSideMenu controls whether each cell shows the setting icon.
     */
    fun getTerminalList(isFromSideMenu:Boolean){
        showSettingIcons=isFromSideMenu
        val scrope= CoroutineScope(MPLoginManager.threadLoginPool)
        scrope.launch {
            aryTerminals= ArrayList(CouchbaseDBHelper.getAllTerminalsForLocationID(MPLocationManager.getLocationID()).filter { it.terminalType ==MPUtility.posAppType })

            // Sorting happens only when no terminal has sortingOrder 0 and there are at least two.
            // Orders [3,1,2] become [1,2,3], while [0,2,1] stays in loaded order.
            if (!aryTerminals.any{it.sortingOrder==0} && aryTerminals.size>1){
                val sortedList=aryTerminals.sortedBy { it.sortingOrder }
                aryTerminals=ArrayList(sortedList)
            }

            val rows=arrayListOf<MPTerminalAdapterDM>()
            aryTerminals.forEach {
                val data= MPTerminalAdapterDM()
                // Falls back to the raw name when displayName is empty.
                data.displayName= if (it.displayName.isNotEmpty()) it.displayName.formatName() else it.name.formatName()
                data.terminalName= it.desc.formatName()
                data.terminalID=it.terminalID
                data.showSettingIcon=isFromSideMenu
                rows.add(data)
            }

            // dataArray is swapped on Main because the RecyclerView reads it there.
            withContext(Dispatchers.Main) {
                dataArray.clear()
                dataArray.addAll(rows)
                setupRecyclerView()
            }
        }
    }

    /**
     * A null id becomes an empty string. Confirmation is asked only when MPTerminalManager's
     * cached list has this terminal with isAvailable equal to 0. A missing terminal or any other
     * value goes straight to processTerminal.
     */
    override fun onTerminalSelect(terminalID: String?) {
        val terminalID = terminalID ?: ""
        if (MPTerminalManager.getTerminalList()?.find { it.terminalID==terminalID }?.isAvailable == 0){
            MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes),localizedString(R.string.no),"Do you want to get access of this terminal? Someone using this terminal will get logout","Get Access",object:CommonListeners{
                override fun onPositive() {
                    processTerminal(terminalID)
                }
            })
        }else processTerminal(terminalID)
    }

    private fun processTerminal(terminalID: String){
        QMessage.showLoader("Loading...")
        // Switching to a different terminal disconnects the Dynaflex reader first, but only when
        // running on a Dynaflex device.
        if (MPTerminalManager.getTerminalID().isNotEmpty() && MPTerminalManager.getTerminalID()!=terminalID){
            if (MPUtility.isRunningOnDynaflex()) MPSyviviaManager.disconnectDynaflexDevice()
        }
        // Clears the previous terminal's current-terminal entry for the signed-in employee before
        // another is chosen.
        if (MPTerminalManager.getTerminalID().isNotEmpty()) CouchbaseDBHelper.removeCurrentTerminalForTerminal(MPTerminalManager.getTerminalID(),MPEmployeeManager.getCurrentEmployeeID())
        // The callback is registered before updateAndSelectTerminal so it is in place when the
        // login manager reports back. Only type 1 navigates and clears it, and other types leave
        // it registered.
        MPLoginManager.callback=object : LoginListener {
            override fun onLoginNavigate(type: Int) {
                if (type==1){
                    navigateToNextScreen()
                    MPLoginManager.callback=null
                }
            }
        }

        // Install info is written before the terminal is selected and its document refreshed.
        updateInstallationIDForTerminal(terminalID)
        MPLoginManager.updateAndSelectTerminal(terminalID,false)
        MPTerminalManager.refreshTerminalDocument()
    }

    private fun updateInstallationIDForTerminal(terminalID: String){
        // Writes only when isMyDevice is false or the development preference is on.
        if (!MPCommonFunctions().isMyDevice() || Prefs.getInstance(MPGlobalCache.globalContext).isDevelopment == true){

            // With no current employee, modifiedBy and userID are stored as an empty string.
            val empID=if (MPEmployeeManager.getCurrentEmployee()!=null){
                MPEmployeeManager.getCurrentEmployee()!!.empID
            }else ""

            val installtionID=MPDeviceSettingManager.installtionID
            val objTIFO= CBTerminalInstallInfo().getObjectFromDictonary(hashMapOf())
            objTIFO.brand="Android"
            objTIFO.deviceBrand=MPDeviceSettingManager.deviceBrand
            objTIFO.manufacturer=MPDeviceSettingManager.deviceManufacture
            objTIFO.model=MPDeviceSettingManager.deviceModel
            objTIFO.osVersionName=MPDeviceSettingManager.deviceOSVersion
            objTIFO.ipAddress=MPDeviceSettingManager.IPAddress
            objTIFO.publicIP=MPDeviceSettingManager.refreshIPPublicAddress()
            objTIFO.ssID=MPDeviceSettingManager.deviceSSID

            val dictTIFO=CBTerminalInstallInfo().getHashMapFromObject(objTIFO)
            // Partial update of the terminal document. It sets isAvailable to 0, the value
            // onTerminalSelect treats as needing a takeover confirmation.
            val dictHeadData: HashMap<String, Any?> = hashMapOf(
                "installationInfo" to dictTIFO,
                "modifiedBy" to empID,
                "dateModified" to MPUtility.getCurrentMilliSecond(),
                "deviceInstallationID" to installtionID,
                "userID" to empID,
                "buildNumber" to MPDeviceSettingManager.getBuildVersionNumber(),
                "isAvailable" to 0,
                "ssID" to objTIFO.ssID
            )
            CouchbaseDBHelper.updateTerminalDocumentWithPartialData(terminalID,dictHeadData)

        }
    }

    private fun navigateToNextScreen(){
        MPCommonFunctions.goToPinScreen()
    }

    private fun initSearching() {
        val weakReference= WeakReference(this).get()
        if (weakReference!=null){
            // Collected in dialogScope. A filter runs only after 500 ms without further text
            // changes.
            disposable = weakReference.txtSearch.editText.textChangesFlow()
                .debounce(500)
                .onEach {
                    filterList(it)
                }.launchIn(dialogScope)
        }
    }

    private fun filterList(str:String?){
        // Matches name, displayName or desc case-insensitively. For example, the query "bar" keeps
        // a terminal named "Bar 2" or described as "Sidebar".
        dataArray.clear()
        // An empty or null query shows all loaded terminals again. Rows built here use the same
        // formatting and setting icon as the loaded list.
        if (str.isNullOrEmpty()){
            aryTerminals.forEach {
                val data= MPTerminalAdapterDM()
                data.displayName= if (it.displayName.isNotEmpty()) it.displayName.formatName() else it.name.formatName()
                data.terminalName= it.desc.formatName()
                data.terminalID=it.terminalID
                data.showSettingIcon=showSettingIcons
                dataArray.add(data)
            }
        }else{
            aryTerminals.forEach {
                if (MPUtility.containsIgnoreCase(it.name,str)
                    || MPUtility.containsIgnoreCase(it.displayName,str)
                    || MPUtility.containsIgnoreCase(it.desc,str)){
                    val data= MPTerminalAdapterDM()
                    data.displayName= if (it.displayName.isNotEmpty()) it.displayName.formatName() else it.name.formatName()
                    data.terminalName= it.desc.formatName()
                    data.terminalID=it.terminalID
                    data.showSettingIcon=showSettingIcons
                    dataArray.add(data)
                }
            }
        }
        (rlVwTerminals.adapter as? MPTerminalAdapter)?.notifyDataSetChanged()
    }

    /**
     * Stops the search collection and its scope when the view leaves the window. The cancellation
     * exception is swallowed so super is still called.
     */
    override fun onDetachedFromWindow() {
        try {
            disposable?.cancel()
            dialogScope.cancel()
        }catch (ex:CancellationException){}
        super.onDetachedFromWindow()
    }

    override fun onTerminalSettingSelect(terminalID: String?) {
        // A null id is passed on as an empty string.
        MPCommonFunctions.goToTerminalSettingScreen(terminalID ?: "")
    }
}
