/*
 * Lists the printers that can be reached over the network, Bluetooth or USB for whichever brand
 * the user picks, and hands the chosen one on to an add-printer dialog. scanPrinters() chooses a
 * discovery routine from currentPrinterSelected and the view's connection mode. Each routine
 * clears the two shared lists, then fills them as results arrive: from SDK callbacks (onDiscovery,
 * foundPrinter) or from IO coroutines. The lists are changed on the main thread, and each routine
 * then refreshes contentView. Switching brand or closing the dialog first stops the other brands'
 * discoveries through their scanning flags, jobs and SDK stop calls, so results from an earlier
 * scan are dropped.
 */
package com.torsabex.quanticpos.dialogs.printer.scan

import POSAPI.POSUSBAPI
import POSAPI.POSWIFIAPI
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import android_wifi_api.SearchPortInfo
import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.DiscoveryListener
import com.epson.epos2.discovery.FilterOption
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toCapsWords
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrinterScanDM
import com.torsabex.quanticpos.printer.MPSNBCPrinterManager
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.zebra.sdk.printer.discovery.DiscoveredPrinter
import com.zebra.sdk.printer.discovery.DiscoveryException
import com.zebra.sdk.printer.discovery.DiscoveryHandler
import com.zebra.sdk.printer.discovery.NetworkDiscoverer
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Acts as its own MPPrinterListener for the view and the add dialog, as the Epson
 * DiscoveryListener and as the Zebra DiscoveryHandler, so every discovery path ends in the methods
 * of this class.
 */
class MPPrinterScanDialog(private val listener: MPPrinterListener, private val ctx: Context): MPBaseDialog(ctx), MPPrinterListener, DiscoveryListener, DiscoveryHandler {
    // Views
    private lateinit var mainLayout: FrameLayout
    /**
     * Created in onCreate, so no method that touches it may run before onCreate; every scan
     * routine reads its currentConnectionMode and calls updateList.
     */
    internal lateinit var contentView: MPPrinterScanDialogView

    /**
     * Set only by the Epson scan, and cleared in onCloseDialog.
     */
    private var mFilterOption: FilterOption? = null

    // SNBC Variables
    private val searchPortMAX = 10
    /**
     * Holds searchPortMAX slots that scanSNBCPrinterUsingWifi refills with fresh SearchPortInfo
     * objects before each search; only the first numOfPort entries are read back.
     */
    private val portInfo = arrayOfNulls<SearchPortInfo?>(searchPortMAX)
    /**
     * Created lazily on the first SNBC Wi-Fi scan and reused by later ones until closeSNBC sets
     * both references back to null.
     */
    private var interfaceWifi: POSWIFIAPI? = null
    private var interfaceState: POSWIFIAPI? = null
    // USB related variables
    internal var interfaceSNBCUsb: POSUSBAPI? = null
    internal var interfaceStateSNBCUsb: POSUSBAPI? = null

    // Star Variables
    private var isScanningStar = false
    /**
     * Set before the Zebra broadcast starts, and cleared by discoveryFinished, by a
     * DiscoveryException or by stopZebraScanning; foundPrinter ignores results while it is false.
     */
    private var isScanningZebra = false
    /**
     * Checked by the Lyntek coroutines before each probe or device, so setting it to false stops
     * new work from starting without waiting for the job to be cancelled.
     */
    internal var isScanningLyntek = false
    /**
     * Only the Lyntek Wi-Fi scan is stored here, so stopLyntekScanning can cancel that scan and
     * its child probes; the Bluetooth coroutine is stopped only through the flag.
     */
    private var lyntekScanJob: Job? = null
    /**
     * Addresses already added by addLyntekWifiPrinter during the current Wi-Fi scan; concurrent
     * probes use it to avoid adding the same address twice.
     */
    internal val lyntekFoundIps = HashSet<String>()

    // Main Variables
    internal val peripheralList = arrayListOf<CBPeripheral>()
    /**
     * Kept parallel to peripheralList: each add puts a row here whose ipAddress equals the ip of a
     * CBPeripheral added at the same moment. onAddPrinterClicked relies on that match to find the
     * full peripheral for a tapped row.
     */
    internal val peripheralDMList = arrayListOf<MPPrinterScanDM>()

    /**
     * Starts as EPSON, so the first scan run from onCreate is the Epson discovery.
     */
    private var currentPrinterSelected: MPPrinterType = MPPrinterType.EPSON

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize UI
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        // The content view is built with this dialog as its listener and added to mainLayout once
        // mainLayout is the dialog's content view.
        contentView = MPPrinterScanDialogView(ctx, this).also {
            setContentView(mainLayout)
            mainLayout.addView(it)
        }

        // Must run after contentView exists, and before scanPrinters fills the list.
        setFrameOfView()

        // Start initial scan
        scanPrinters()
    }

    private fun setFrameOfView() {
        // Fixed dimensions calculation
        val dialogWidth = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        // The width uses the shared dialog ratio and the height uses 90% of mainLayout's measured
        // size; both become 0 if mainLayout has not been measured yet.
        val dialogHeight = (mainLayout.measuredHeight * 0.9f).toInt()

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            leftMargin = 0,
            topMargin = MPUtility.kDefaultInternalSmallPadding(),
            width = dialogWidth,
            height = dialogHeight
        )
        contentView.setFrameOfActivityView()
    }

    private fun scanPrinters() {
        // Any type without its own branch falls back to the Epson Wi-Fi discovery.
        when (currentPrinterSelected) {
            MPPrinterType.EPSON -> scanEpsonPrinterUsingWifi()
            MPPrinterType.SNBC -> {
                // Check if USB is selected
                if (contentView.currentConnectionMode == NetworkType.USB) {
                    scanSNBCPrinterUsingUSB()
                } else {
                    scanSNBCPrinterUsingWifi()
                }
            }
            // Any Lyntek mode other than Bluetooth, USB included, runs the LAN port scan.
            MPPrinterType.LYNTEK -> {
                when (contentView.currentConnectionMode) {
                    NetworkType.BLUETOOTH -> scanLyntekPrinterUsingBluetooth()
                    NetworkType.WIFI -> scanLyntekPrinterUsingWifi()
                    else -> scanLyntekPrinterUsingWifi()
                }
            }
            // Star uses one search routine for each connection mode; only the prefix given to
            // StarIOPort differs.
            MPPrinterType.STAR -> {
                if (contentView.currentConnectionMode == NetworkType.BLUETOOTH) {
                    startStarPrinterBlueToothSearch()
                } else {
                    scanStarPrinter()
                }
            }
            MPPrinterType.ZEBRA -> startZebraWIFISearch()
            else -> scanEpsonPrinterUsingWifi()
        }
    }

    // ----------------------------------------------------------- Star Scanning Methods
    private fun scanStarPrinter() {
        // Both lists are cleared before the flag is raised, so only this search fills them; unlike
        // the other routines, the view is refreshed only when the search ends.
        peripheralDMList.clear()
        peripheralList.clear()
        isScanningStar = true

        // StarIOPort.searchPrinter blocks until the search completes, so it runs on the IO
        // dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val printerList = StarIOPort.searchPrinter("TCP:")
                for (info in printerList) {
                    val portName = info.portName.replace("TCP:", "").trim { it <= ' ' }
                    // Entries are skipped once stopStarScanning has cleared the flag or when the
                    // port name is empty; the list work runs on Main because the lists are only
                    // changed there.
                    if (isScanningStar && portName.isNotEmpty()) withContext<Unit>(Dispatchers.Main) {
                        // Check if IP already exists in peripheralList
                        val exists = peripheralList.any { it.ip == portName }

                        if (!exists) {
                            peripheralDMList.add(MPPrinterScanDM().apply {
                                ipAddress = portName
                                model = info.modelName
                            })

                            peripheralList.add(CBPeripheral().apply {
                                peripheralName = "printer"
                                ip = portName
                                networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                                macAddress = info.macAddress
                                model = info.modelName
                                brand = "STAR"
                            })
                        }
                    }
                }

                // Runs after the loop even when nothing was found, so the view always gets a final
                // refresh.
                withContext(Dispatchers.Main) {
                    contentView.updateList(peripheralDMList, true)
                }
            } catch (e: StarIOPortException) {
                // A failed Star search still refreshes the view with whatever had been collected
                // before the error.
                withContext(Dispatchers.Main) {
                    contentView.updateList(peripheralDMList, true)
                }
            }
        }
    }

    /**
     * Same steps as scanStarPrinter, but it searches the "BT:" ports, so the ip field holds the
     * Bluetooth port name rather than an IP address.
     */
    private fun startStarPrinterBlueToothSearch() {
        peripheralDMList.clear()
        peripheralList.clear()
        isScanningStar = true

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val printerList = StarIOPort.searchPrinter("BT:")
                for (info in printerList) {
                    // For example, a port name of "BT:ABC" becomes the key "ABC" after the prefix
                    // is removed.
                    val portName = info.portName.replace("BT:", "").trim { it <= ' ' }
                    if (isScanningStar && portName.isNotEmpty()) withContext<Unit>(Dispatchers.Main) {
                        // Check if IP already exists in peripheralList
                        val exists = peripheralList.any { it.ip == portName }

                        if (!exists) {
                            peripheralDMList.add(MPPrinterScanDM().apply {
                                ipAddress = portName
                                model = info.modelName
                            })

                            peripheralList.add(CBPeripheral().apply {
                                peripheralName = "printer"
                                ip = portName
                                networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                                macAddress = info.macAddress
                                model = info.modelName
                                brand = "STAR"
                            })
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    contentView.updateList(peripheralDMList, true)
                }
            } catch (e: StarIOPortException) {
                withContext(Dispatchers.Main) {
                    contentView.updateList(peripheralDMList, true)
                }
            }
        }
    }

    /**
     * Only clears the flag, so a Star search already in progress runs to the end but adds nothing
     * more.
     */
    private fun stopStarScanning() {
        isScanningStar = false
    }

    // ----------------------------------------------------------- Lyntek Scanning Methods
    private fun scanLyntekPrinterUsingWifi() {
        // Cancels any earlier Lyntek scan first, so two probe sets never write to the lists at the
        // same time.
        stopLyntekScanning()

        peripheralDMList.clear()
        peripheralList.clear()
        // Cleared together with the lists, so addresses found in an earlier scan do not block the
        // same addresses now.
        lyntekFoundIps.clear()
        contentView.updateList(peripheralDMList, true)

        isScanningLyntek = true

        // The job is stored so stopLyntekScanning can cancel it, and cancelling it also cancels
        // the child probes started inside coroutineScope.
        lyntekScanJob = CoroutineScope(Dispatchers.IO).launch {
            val ethernetIp = getEthernetIpAddress(ctx)
            // The Ethernet lookup is tried first; getLocalIpAddress is used only when that lookup
            // returns null.
            val baseIp = ethernetIp ?: getLocalIpAddress()

            // If no local IPv4 address is found there is no subnet to scan, so the scan ends with
            // an empty list.
            if (baseIp.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    isScanningLyntek = false
                    contentView.updateList(peripheralDMList, true)
                }
                return@launch
            }

            val subnet = baseIp.substringBeforeLast(".")

            // These four host numbers are probed first because the list order sets the order in
            // which the probes are launched.
            val addressesToProbe = listOf(
                "$subnet.251",
                "$subnet.250",
                "$subnet.254",
                "$subnet.1"
            ).toMutableList()

            // Common printer addresses are probed first, then the rest of the subnet.
            for (i in 1..254) {
                val ipAddress = "$subnet.$i"
                if (ipAddress != baseIp && ipAddress !in addressesToProbe) addressesToProbe.add(ipAddress)
            }

            // Allows at most 40 connection attempts at once; the other launched probes wait at
            // acquire.
            val lanSemaphore = Semaphore(40)
            // coroutineScope returns only after every probe has finished, so the final refresh
            // below comes after all results are in.
            coroutineScope {
                addressesToProbe.forEach { ipAddress ->
                    if (!isScanningLyntek) return@forEach
                    launch(Dispatchers.IO) {
                        // Checked again inside each child, because probes launched before a stop
                        // can still start later.
                        if (!isScanningLyntek) return@launch
                        // The permit is taken outside try, so finally releases it only when it was
                        // actually acquired.
                        lanSemaphore.acquire()
                        try {
                            // Port 9100 = Generic/RAW Ethernet printing.
                            if (isPortOpen(ipAddress, 9100, 120)) {
                                // A reverse lookup runs only for hosts that accept a connection on
                                // port 9100.
                                val hostName = resolveWifiPrinterName(ipAddress)
                                // A name that is blank or equals the IP is replaced with
                                // "Printer", so every row has a readable model.
                                val realName = hostName?.takeIf { it.isNotBlank() && it != ipAddress } ?: "Printer"
                                addLyntekWifiPrinter(ipAddress, realName)
                            }
                        } finally {
                            lanSemaphore.release()
                        }
                    }
                }
            }

            // Clears the flag and refreshes once more after all probes finish, even when nothing
            // was found.
            withContext(Dispatchers.Main) {
                isScanningLyntek = false
                contentView.updateList(peripheralDMList, true)
            }
        }
    }

    /**
     * Safe to call from many probe coroutines at once, because every check and add runs on Main,
     * which makes them happen one after another.
     */
    internal suspend fun addLyntekWifiPrinter(ipAddress: String, realName: String) {
        withContext(Dispatchers.Main) {
            // Three checks against duplicates: the found-address set, the peripheral list and the
            // row list all have to be free of this address.
            if (lyntekFoundIps.contains(ipAddress)) return@withContext
            val exists = peripheralList.any { it.ip == ipAddress }
            if (exists) return@withContext

            val already = peripheralDMList.any { it.ipAddress == ipAddress }
            if (already) return@withContext

            // The set, both lists and the view are updated in one Main block, so a second probe
            // cannot slip in between the check and the add.
            lyntekFoundIps.add(ipAddress)
            peripheralList.add(CBPeripheral().apply {
                peripheralName = realName
                ip = ipAddress
                networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                macAddress = ""
                model = realName
                target = ipAddress
                brand = MPPrinterType.LYNTEK.rawValue.toUpper()
            })
            peripheralDMList.add(MPPrinterScanDM().apply {
                this.ipAddress = ipAddress
                model = realName
            })
            contentView.updateList(peripheralDMList, true)
        }
    }

    /**
     * Returns a hostname only when the lookup gives a non-blank name that differs from the
     * address; lookup failures become null.
     */
    private fun resolveWifiPrinterName(ipAddress: String): String? {
        return try {
            InetAddress.getByName(ipAddress).hostName?.takeIf { it.isNotBlank() && it != ipAddress }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Lists only devices already paired with the phone, taken from the adapter's bonded set; it
     * starts no Bluetooth discovery.
     */
    private fun scanLyntekPrinterUsingBluetooth() {
        stopLyntekScanning()

        peripheralDMList.clear()
        peripheralList.clear()
        contentView.updateList(peripheralDMList, true)

        isScanningLyntek = true

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // If there is no adapter or Bluetooth is off, the scan ends at once with an empty
                // list.
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                    withContext(Dispatchers.Main) {
                        isScanningLyntek = false
                        contentView.updateList(peripheralDMList, true)
                    }
                    return@launch
                }

                // Get paired devices
                val pairedDevices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Both branches read bondedDevices; on API 31 and above the read goes through
                    // getBondedBluetoothDevices.
                    getBondedBluetoothDevices(bluetoothAdapter)
                } else {
                    bluetoothAdapter.bondedDevices
                }

                // A null bonded set is skipped. Devices are added one by one while the flag stays
                // true.
                pairedDevices?.forEach { device ->
                    if (isScanningLyntek) {
                        // An unnamed device gets a generic label. Devices without an address are
                        // skipped, because the address is the row key.
                        val deviceName = device.name ?: "Bluetooth Printer"
                        val macAddress = device.address ?: ""

                        if (macAddress.isNotEmpty()) {
                            // The duplicate check for Bluetooth matches on macAddress, but the
                            // peripheral also stores that address as ip, so onAddPrinterClicked
                            // can still match the row.
                            val exists = withContext(Dispatchers.Main) { peripheralList.any { it.macAddress == macAddress } }

                            if (!exists) {
                                withContext(Dispatchers.Main) {
                                    peripheralList.add(CBPeripheral().apply {
                                        peripheralName = deviceName
                                        ip = macAddress
                                        networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                                        this.macAddress = macAddress
                                        model = deviceName
                                        target = macAddress
                                        brand = MPPrinterType.LYNTEK.rawValue.toUpper()
                                    })
                                    peripheralDMList.add(MPPrinterScanDM().apply {
                                        ipAddress = macAddress
                                        model = deviceName
                                    })
                                    contentView.updateList(peripheralDMList, true)
                                }
                            }
                        }
                    }
                }

                // Final refresh once all paired devices have been looked at.
                withContext(Dispatchers.Main) {
                    contentView.updateList(peripheralDMList, true)
                }

            } catch (e: SecurityException) {
                // A missing Bluetooth permission surfaces as SecurityException; it, like any other
                // failure, clears the flag and shows the list as it stands.
                withContext(Dispatchers.Main) {
                    isScanningLyntek = false
                    contentView.updateList(peripheralDMList, true)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    isScanningLyntek = false
                    contentView.updateList(peripheralDMList, true)
                }
            }
        }
    }

    /**
     * Reads the adapter's paired-device set; any permission failure from this call is caught by
     * the caller's SecurityException branch.
     */
    private fun getBondedBluetoothDevices(bluetoothAdapter: BluetoothAdapter): Set<BluetoothDevice>? {
        return bluetoothAdapter.bondedDevices
    }

    /**
     * Clearing the flag stops new probes, cancel() stops the running job and its children, and
     * clearing the set resets the duplicate check for the next scan.
     */
    private fun stopLyntekScanning() {
        isScanningLyntek = false
        lyntekScanJob?.cancel()
        lyntekScanJob = null
        lyntekFoundIps.clear()
    }

    /**
     * Picks the local IPv4 address to scan around. The first non-loopback IPv4 address that either
     * starts with the prefix below or sits on an Ethernet-transport network is returned; failing
     * that, it tries an interface whose address starts with the prefix, then the first IPv4
     * address found, then null.
     */
    private fun getEthernetIpAddress(context: Context): String? {
        return try {
            // Takes everything before the last dot of the literal, which gives "192.168.1";
            // addresses are then compared against "192.168.1." with the trailing dot.
            val ethernetPrefix = "192.168.1.251".substringBeforeLast(".")
            var firstIpAddress: String? = null

            // Preferred method for Android devices that expose Ethernet as connectivity network.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // forEach is inline, so the return statements inside these lambdas return from
            // getEthernetIpAddress itself, not just from the lambda.
            cm.allNetworks.forEach { network: Network ->
                val caps = cm.getNetworkCapabilities(network) ?: return@forEach
                val lp = cm.getLinkProperties(network) ?: return@forEach
                val isEthernet = caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)

                lp.linkAddresses.forEach { linkAddress ->
                    val address = linkAddress.address
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        val ipAddress = address.hostAddress ?: return@forEach
                        Log.d("LyntekScan", "Connectivity IP=$ipAddress ethernet=$isEthernet capabilities=$caps")

                        // A match on the prefix wins even on a network that is not Ethernet.
                        if (ipAddress.startsWith("$ethernetPrefix.")) return ipAddress
                        if (isEthernet) return ipAddress
                    }
                }
            }

            // Fallback for Ethernet USB adapters/Android devices where Link Properties do not expose the interface.
            val interfaces = NetworkInterface.getNetworkInterfaces()
            // This second pass runs only when no address was returned from the connectivity
            // networks; it checks interfaces that are up and not loopback.
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (!networkInterface.isUp || networkInterface.isLoopback) continue

                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        val hostAddress = address.hostAddress ?: continue
                        Log.d("LyntekScan", "Interface=${networkInterface.name}, display=${networkInterface.displayName}, IP=$hostAddress")

                        if (hostAddress.startsWith("$ethernetPrefix.")) return hostAddress
                        // Keeps the first IPv4 address seen, so some address is returned whenever
                        // any interface has one.
                        if (firstIpAddress == null) firstIpAddress = hostAddress
                    }
                }
            }

            // Null only when no interface has a non-loopback IPv4 address; any exception also
            // gives null.
            firstIpAddress
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Prefers an interface whose name starts with "eth" or "en", or whose display name contains
     * "eth", and otherwise returns the first non-loopback IPv4 address found.
     */
    private fun getLocalIpAddress(): String? {
        return try {
            var fallbackIp: String? = null
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (!networkInterface.isUp || networkInterface.isLoopback) continue

                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        val ipAddress = address.hostAddress ?: continue
                        val itsName = networkInterface.name.orEmpty()
                        val displayName = networkInterface.displayName.orEmpty()

                        // The "ethernet" test is already covered by the "eth" test on the same
                        // display name; the name checks ignore case.
                        val isEthernet = itsName.startsWith("eth", ignoreCase = true) ||
                                itsName.startsWith("en", ignoreCase = true) ||
                                displayName.contains("eth", ignoreCase = true) ||
                                displayName.contains("ethernet", ignoreCase = true)

                        if (isEthernet) return ipAddress
                        if (fallbackIp == null) fallbackIp = ipAddress
                    }
                }
            }
            fallbackIp
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The timeout is in milliseconds. The socket is opened and then closed at once through use;
     * any failure to connect, timeouts included, returns false.
     */
    internal fun isPortOpen(ip: String, port: Int, timeout: Int): Boolean {
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, port), timeout)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    // ----------------------------------------------------------- Main Methods

    override fun onPrinterModelSelect(type: MPPrinterType, networkType: NetworkType) {
        // Stop all scanning processes before switching
        stopAllOtherScan(type)

        // The other brands are stopped before the type changes. A scan of the same type is not
        // stopped here; the scan routine starts a new one.
        currentPrinterSelected = type

        // The list is emptied and the view refreshed at once, so no rows from the previous brand
        // stay visible while the new scan starts.
        peripheralDMList.clear()
        peripheralList.clear()
        contentView.updateList(peripheralDMList, true)

        scanPrinters()
    }

    /**
     * Stops every brand except the one being switched to.
     */
    private fun stopAllOtherScan(type: MPPrinterType) {
        if (type != MPPrinterType.EPSON) closeEPSON()
        if (type != MPPrinterType.SNBC) closeSNBC()
        if (type != MPPrinterType.STAR) stopStarScanning()
        if (type != MPPrinterType.ZEBRA) stopZebraScanning()
        if (type != MPPrinterType.LYNTEK) stopLyntekScanning()
    }

    // ----------------------------------------------------------- Scan Epson Printer
    private fun scanEpsonPrinterUsingWifi() {
        // Epson discovery is limited to printers, filtered by device name, with USB device names
        // included.
        mFilterOption = FilterOption().also {
            it.deviceType = Discovery.TYPE_PRINTER
            it.epsonFilter = Discovery.FILTER_NAME
            it.usbDeviceName = Discovery.TRUE
        }

        peripheralDMList.clear()
        peripheralList.clear()
        contentView.updateList(peripheralDMList, true)

        try {
            // The SDK reports each printer through onDiscovery on this listener. If starting
            // fails, the exception is swallowed and the list stays empty.
            Discovery.start(ctx, mFilterOption, this)
        } catch (e: Epos2Exception) {
        }
    }

    /**
     * Opens the add dialog for the tapped row's peripheral only when the row is not null, a top
     * activity exists and the list is not empty.
     */
    override fun onAddPrinterClicked(item: MPPrinterScanDM?) {
        if (item != null) {
            val activity = MPUtility.getTopActivity()
            if (activity != null) {
                if (peripheralList.isNotEmpty()) {
                    // first throws when no peripheral has a matching ip. Every row is added
                    // together with a peripheral whose ip equals the row's ipAddress, which is
                    // what lets this lookup find one.
                    val peripheral = peripheralList.first { it.ip == item.ipAddress }
                    if (currentPrinterSelected == MPPrinterType.LYNTEK) {
                        val PARTNER_ID = MPCacheManager.getLaunchObj()?.partnerID
                        // For Lyntek printers under one fixed partner ID only, the peripheral's
                        // type is set from the view's default print type. For the LABEL type the
                        // brand is also replaced with a localized string.
                        if (PARTNER_ID?.equals("1b284978-919a-4171-8142-d75bb28a9e4f", ignoreCase = true) == true) {
                            when (contentView.currentDefaultPrintType) {
                                MPPrinterPrintType.THERMAL -> {
                                    peripheral.type = "Thermal"
                                }
                                MPPrinterPrintType.LABEL -> {
                                    peripheral.brand = R.string.ca_printer.localizedString()
                                    peripheral.type = "Label"
                                }
                                MPPrinterPrintType.IMPACT -> {
                                    peripheral.type = "Impact"
                                }
                                else -> {}
                            }
                        }
                    }
                    // This dialog is passed as the listener, so a successful add comes back
                    // through onNewPrinterAdded.
                    MPDialogManager.showPrinterAddDialog(cbPeripheral = peripheral, activity = activity, this)
                }
            }
        }
    }

    /**
     * Closes and dismisses this dialog first, and only then tells the outer listener a printer was
     * added.
     */
    override fun onNewPrinterAdded() {
        onCloseDialog()
        listener.onNewPrinterAdded()
    }

    /**
     * Stops every brand's discovery before dismissing, so no callback or coroutine goes on
     * updating the lists after the dialog is gone.
     */
    override fun onCloseDialog() {
        closeAllPrinter()
        mFilterOption = null
        dismiss()
    }

    /**
     * Stops all brands in one step, unlike stopAllOtherScan, which keeps one running.
     */
    private fun closeAllPrinter() {
        closeEPSON()
        closeSNBC()
        stopStarScanning()
        stopZebraScanning()
        stopLyntekScanning()
    }

    //-------------------------------------------Close EPSON
    private fun closeEPSON() {
        // An Epos2Exception from stopping is ignored, so closing still goes on when no Epson
        // discovery is running.
        try {
            Discovery.stop()
        } catch (e: Epos2Exception) {
        }
    }

    /**
     * Only drops the references, so the next SNBC Wi-Fi scan creates new instances.
     */
    private fun closeSNBC() {
        if (interfaceWifi != null) {
            interfaceWifi = null
        }
        if (interfaceState != null) {
            interfaceState = null
        }
    }

    /**
     * Called by the Epson SDK. The calling thread is paused 100 ms, then the work is posted to
     * Main, where the lists are changed; the callback does not wait for it.
     */
    override fun onDiscovery(deviceInfo: DeviceInfo?) {
        Thread.sleep(100)
        CoroutineScope(Dispatchers.Main).launch {
            if (deviceInfo != null) {
                val ipAddress = deviceInfo.ipAddress
                // Only devices whose IP is not already listed are added; target is kept from the
                // SDK's DeviceInfo.
                if (peripheralList.none { it.ip == ipAddress }) {
                    peripheralDMList.add(MPPrinterScanDM().apply {
                        this.ipAddress = ipAddress
                        model = deviceInfo.deviceName
                    })
                    peripheralList.add(CBPeripheral().apply {
                        peripheralName = deviceInfo.deviceName
                        ip = ipAddress
                        networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                        macAddress = deviceInfo.macAddress
                        model = deviceInfo.deviceName
                        target = deviceInfo.target
                        brand = MPPrinterType.EPSON.rawValue.toUpper()
                    })
                    contentView.updateList(peripheralDMList, true)
                }
            }
        }
    }

    // ----------------------------------------------------------- Scan SNBC Printer
    private fun scanSNBCPrinterUsingWifi() {
        // The lists are cleared on the calling thread before the search starts on IO.
        peripheralDMList.clear()
        peripheralList.clear()
        contentView.updateList(peripheralDMList, true)

        CoroutineScope(Dispatchers.IO).launch {
            // The two instances are created together only when interfaceWifi is null, so later
            // scans reuse them.
            if (interfaceWifi == null) {
                interfaceWifi = POSWIFIAPI()
                interfaceState = POSWIFIAPI()
            }

            // A fresh SearchPortInfo goes into every slot before each search, so no data from an
            // earlier search is left.
            for (i in 0 until searchPortMAX) {
                portInfo[i] = SearchPortInfo()
            }

            // Returns the number of ports found; if interfaceWifi is null, the coroutine ends
            // without a refresh.
            val numOfPort = interfaceWifi?.WIFISearchPort(portInfo, searchPortMAX) ?: return@launch

            if (numOfPort > 0) {
                for (i in 0 until numOfPort) {
                    val description = portInfo[i]?.GetPrtName()
                    // The "TCP:" prefix is removed, so only the address is used as ip and target.
                    val IP = portInfo[i]?.GetIPAddress()?.replace("TCP:", "")
                    val macAddress = portInfo[i]?.GetMACAddress()

                    withContext(Dispatchers.Main) {
                        // Each found port is checked and added on Main one at a time; a null IP or
                        // one already listed is skipped.
                        if (IP != null && peripheralList.none { it.ip == IP }) {
                            peripheralDMList.add(MPPrinterScanDM().apply {
                                ipAddress = IP
                                model = description.orEmpty()
                            })
                            peripheralList.add(CBPeripheral().apply {
                                peripheralName = description.orEmpty()
                                ip = IP
                                networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                                this.macAddress = macAddress.orEmpty()
                                model = description.orEmpty()
                                target = IP
                                brand = MPPrinterType.SNBC.rawValue.toUpper()
                            })
                            contentView.updateList(peripheralDMList, true)
                        }
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------- Scan SNBC USB Printer
    private fun scanSNBCPrinterUsingUSB() {
        // The scan runs only when the permission callback reports true; otherwise nothing is
        // listed and the view is not refreshed.
        MPSNBCPrinterManager.checkPermissionForSNBCPrinter { hasPermission ->
            if (hasPermission) {
                CoroutineScope(Dispatchers.IO).launch {
                    val usbManager = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
                    // The device map is copied on IO, and the list is then built on Main.
                    val devices = usbManager.deviceList.values.toList()
                    withContext(Dispatchers.Main) {
                        // Every attached USB device is listed without filtering, and its system
                        // device name serves as both the row key and the target.
                        devices.forEach { device ->
                            if (peripheralList.none { it.ip == device.deviceName }) {
                                peripheralDMList.add(MPPrinterScanDM().apply {
                                    ipAddress = device.deviceName
                                    model = device.productName.orEmpty()
                                })
                                peripheralList.add(CBPeripheral().apply {
                                    peripheralName = device.productName.orEmpty()
                                    ip = device.deviceName
                                    networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                                    model = device.productName.orEmpty()
                                    target = device.deviceName
                                    brand = MPPrinterType.SNBC.rawValue.toUpper()
                                })
                            }
                        }
                        contentView.updateList(peripheralDMList, true)
                    }
                }
            }
        }
    }

    /**
     * Same steps as the SNBC USB scan, except that the peripherals are given the brand "AMP".
     */
    private fun scanAMPPrinterUsingUSB() {
        MPSNBCPrinterManager.checkPermissionForSNBCPrinter { hasPermission ->
            if (hasPermission) {
                CoroutineScope(Dispatchers.IO).launch {
                    val usbManager = ctx.getSystemService(Context.USB_SERVICE) as UsbManager
                    val devices = usbManager.deviceList.values.toList()
                    withContext(Dispatchers.Main) {
                        devices.forEach { device ->
                            if (peripheralList.none { it.ip == device.deviceName }) {
                                peripheralDMList.add(MPPrinterScanDM().apply {
                                    ipAddress = device.deviceName
                                    model = device.productName.orEmpty()
                                })
                                peripheralList.add(CBPeripheral().apply {
                                    peripheralName = device.productName.orEmpty()
                                    ip = device.deviceName
                                    networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                                    model = device.productName.orEmpty()
                                    target = device.deviceName
                                    brand = "AMP"
                                })
                            }
                        }
                        contentView.updateList(peripheralDMList, true)
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------- Scan ZEBRA Printer

    private fun startZebraWIFISearch() {
        // Zebra's localBroadcast runs on a new plain thread; results come back through
        // foundPrinter and discoveryFinished.
        Thread {
            isScanningZebra = true
            try {
                // Start discovery
                NetworkDiscoverer.localBroadcast(this)
            } catch (e: DiscoveryException) {
                // The stack trace is printed from a Main coroutine. The flag is cleared on the
                // discovery thread, so foundPrinter ignores any later results.
                CoroutineScope(Dispatchers.Main).launch {
                    e.printStackTrace()
                }
                isScanningZebra = false
            }
        }.start()
    }

    /**
     * The flag is cleared at once, so foundPrinter ignores results from the earlier broadcast; a
     * separate thread then calls localBroadcast with a null handler and ignores any
     * DiscoveryException.
     */
    private fun stopZebraScanning() {
        isScanningZebra = false
        Thread {
            try {
                NetworkDiscoverer.localBroadcast(null)
            } catch (e: DiscoveryException) {
            }
        }.start()
    }

    override fun foundPrinter(discoveredPrinter: DiscoveredPrinter?) {
        // Results that arrive after a stop or a finish are dropped before anything is posted to
        // Main.
        if (isScanningZebra) {
            CoroutineScope(Dispatchers.Main).launch {
                if (discoveredPrinter != null) {
                    val ipAddress = discoveredPrinter.address
                    if (peripheralList.none { it.ip == ipAddress }) {
                        // The model name comes from the PRODUCT_NAME key of the discovery data and
                        // is empty when that key is missing.
                        val modelName = discoveredPrinter.discoveryDataMap["PRODUCT_NAME"].orEmpty()
                        peripheralDMList.add(MPPrinterScanDM().apply {
                            this.ipAddress = ipAddress
                            model = modelName
                        })
                        peripheralList.add(CBPeripheral().apply {
                            peripheralName = modelName
                            ip = ipAddress
                            networkType = contentView.currentConnectionMode.rawValue.toCapsWords()
                            model = modelName
                            target = ipAddress
                            brand = MPPrinterType.ZEBRA.rawValue.toUpper()
                        })
                        contentView.updateList(peripheralDMList, true)
                    }
                }
            }
        }
    }

    /**
     * Discovery errors are ignored, so isScanningZebra stays as it was after an error.
     */
    override fun discoveryError(errorMessage: String?) {
    }

    /**
     * Clearing the flag here makes later foundPrinter calls no-ops until the next Zebra search
     * sets it again.
     */
    override fun discoveryFinished() {
        isScanningZebra = false
    }
}
