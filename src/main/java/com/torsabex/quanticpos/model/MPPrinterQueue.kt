/*
 * Serializes print jobs for one peripheral through a linked-list queue and drives the
 * vendor-specific printer helpers that print them. addToQueue appends jobs and, when no run is in
 * flight, calls printFromQueue, which reads the head job on an IO coroutine, builds the helper for
 * its printer type, connects and hands over the queue. The helpers report back through the
 * delegate callbacks implemented here, which may post a kitchen copy for the order and then either
 * clear printing or start the next run. The printing flag stops addToQueue from starting a second
 * run while one is in flight, and posted limits kitchen posting per batch. After a failed connect
 * the jobs are reported and removed from the head.
 */
package com.torsabex.quanticpos.model

import com.epson.epos2.barcodescanner.BarcodeScanner
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.simpleserial.SimpleSerial
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPEpsonPrinterHelper
import com.torsabex.quanticpos.helpers.MPPrinterPrintType
import com.torsabex.quanticpos.helpers.MPPrinterType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.NetworkType
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPPrintQueueSequence
import com.torsabex.quanticpos.printer.MPAMPPrinterHelper
import com.torsabex.quanticpos.printer.MPFailedPrintManager
import com.torsabex.quanticpos.printer.MPLyntekPrinterHelper
import com.torsabex.quanticpos.printer.sendLabelPrintsToPrinter
import com.torsabex.quanticpos.printer.MPSNBCPrinterHelper
import com.torsabex.quanticpos.printer.MPStarPrinterHelper
import com.torsabex.quanticpos.printer.MPStarPrinterHelperDelegate
import com.torsabex.quanticpos.printer.MPZebraPrinterHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the delegate for every vendor helper it creates, so all print completions for this
 * peripheral come back into this queue.
 */
class MPPrinterQueue(private val printer: CBPeripheral = CBPeripheral()):
    MPEpsonPrinterHelper.MPEpsonPrinterHelperDelegate,
    MPSNBCPrinterHelper.MPSNBCPrinterHelperDelegate,
    MPStarPrinterHelperDelegate,
    MPAMPPrinterHelper.MPAMPPrinterHelperDelegate,
    MPLyntekPrinterHelper.MPLyntekPrinterHelperDelegate,
    MPZebraPrinterHelper.MPZebraPrinterHelperDelegate
{
    // One helper per vendor, replaced on each run of that type, so these always refer to the
    // helper of the latest attempt.
    private var ampPrinterHelper: MPAMPPrinterHelper? = null
    internal var epsonPrinterHelper: MPEpsonPrinterHelper? = null
    internal var lyntekPrinterHelper: MPLyntekPrinterHelper? = null
    // Guards kitchen posting from printerRecieve: it is set true once a kitchen copy is sent and
    // reset to false only when addToQueue starts a fresh run from idle, so one batch posts at most
    // one copy through that path.
    var posted = false
    // The head job of the current run; the callbacks read it to decide on kitchen posting and, in
    // printerRecieve, to route L100 USB results.
    var printerObject: MPPrinterObject? = null
    private var printerObjectNode: MPLinkedList.MPLinkedListNode<MPPrinterObject>? = null
    // True while a run is in flight; addToQueue starts a new run only while it is false.
    var printing = false
    // printing under the name the print-result handler uses.
    var isPrinting: Boolean
        // A Kotlin property named isPrinting gets a setter named setPrinting, which would clash
        // with the setter of printing, so both accessors are renamed for the JVM.
        @JvmName("isPrintingValue") get() = printing
        @JvmName("setIsPrintingValue") set(value) { printing = value }
    private var snbcPrinterHelper: MPSNBCPrinterHelper? = null
    private var starPrinterHelper: MPStarPrinterHelper? = null
    private var zebraPrinterHelper: MPZebraPrinterHelper? = null

    // Starts as the constructor's peripheral and is the target passed to the Epson, SNBC and
    // Lyntek connect calls.
    var peripheral: CBPeripheral? = printer
    var queue: MPLinkedList<MPPrinterObject> = MPLinkedList()

    // Each run prints from the current head; a vendor callback or a failure path decides whether
    // another run follows, so this is re-entered once per job or batch rather than looping.
    internal fun printFromQueue() {
        // Set before the run starts, so a job added meanwhile waits for this run.
        printing = true
        // The work runs on an IO coroutine, so callers such as addToQueue return right away.
        CoroutineScope(Dispatchers.IO).launch {
            // An empty queue ends the run.
            if (this@MPPrinterQueue.queue.count < 1) {
                this@MPPrinterQueue.printing = false
                return@launch
            }

            // Only the head is inspected; its printer type picks the helper for the whole run.
            printerObjectNode = this@MPPrinterQueue.queue.node(0)
            printerObjectNode?.let {
                printerObject = printerObjectNode?.value
                // Each attempt restamps the job with the current time in milliseconds.
                printerObject?.printTime = MPUtility.getCurrentMilliSecond()

                printerObject?.let {
                    when (it.printerType) {
                        MPPrinterType.EPSON -> {
                            // L100 USB Epson printers take a single-job path instead of handing
                            // the whole queue to the helper.
                            if (isL100Usb(it)) {
                                printL100Usb(it)
                                return@launch
                            } else {
                                epsonPrinterHelper =
                                    MPEpsonPrinterHelper(it.configuration!!).also { helper ->
                                        helper.delegate = this@MPPrinterQueue
                                        helper.peripheral = it.printer
                                        // Error messages are allowed only on the last retry or at
                                        // the halfway retry; with retryLimit 5 that is retryCount
                                        // 5 or 2, because 5 / 2 is 2 in integer division.
                                        helper.setErrorMessageAllowed(
                                            it.retryCount == it.retryLimit || it.retryCount == (it.retryLimit / 2)
                                        )
                                    }

                                this@MPPrinterQueue.printing = true

                                val printerDriverResponse =
                                    epsonPrinterHelper?.connectToPrinter(
                                        this@MPPrinterQueue.peripheral,
                                        this@MPPrinterQueue.queue.first()
                                    )

                                // The connect counts as successful only when the driver reports
                                // true and no error message is built from the returned status; a
                                // true result with a non-empty message still takes the failure
                                // path.
                                val errorMessage = MPPrinterManager.makeErrorMessage(printerDriverResponse?.second)

                                if (errorMessage.isEmpty() && printerDriverResponse?.first == true) {
                                    // The whole queue goes to the helper; completion comes back
                                    // through printerRecieve, and this path does not remove jobs
                                    // itself.
                                    epsonPrinterHelper?.sendPrintsToPrinter(this@MPPrinterQueue.queue)
                                    return@launch
                                }

                                // Snapshot of every queued job taken before any removal, so the
                                // report launched below sees the failed jobs regardless of when it
                                // runs.
                                val arrPrintObjSequence = this@MPPrinterQueue.queue.map { printObj ->
                                    printObj.toMPPrintQueueSequence()
                                }

                                this@MPPrinterQueue.printing = false

                                CoroutineScope(Dispatchers.Main).launch {
                                    reportEpsonResult(
                                        printerDriverResponse,
                                        this@MPPrinterQueue,
                                        arrPrintObjSequence
                                    )
                                }

                                // Removing as many head jobs as were snapshotted drops exactly the
                                // reported jobs; anything appended after the snapshot sits behind
                                // them and stays queued. With printing now false, the next
                                // addToQueue starts a new run.
                                if (arrPrintObjSequence.count >= 1) {
                                    for (index in 1..arrPrintObjSequence.count) {
                                        if (this@MPPrinterQueue.queue.count > 0) {
                                            this@MPPrinterQueue.queue.remove(0)
                                        }
                                    }
                                }
                                return@launch
                            }
                        }

                        MPPrinterType.STAR -> {
                            starPrinterHelper =
                                MPStarPrinterHelper(it.starConfiguration!!).also { helper ->
                                    helper.delegate = this@MPPrinterQueue
                                    helper.printer = it.printer
                                    helper.setErrorMessageAllowed(
                                        it.retryCount == it.retryLimit || it.retryCount == (it.retryLimit / 2)
                                    )
                                }

                            this@MPPrinterQueue.printing = true

                            // Star jobs need starConfiguration with portSettings; the connect uses
                            // its address and port settings and is checked for an exact true.
                            val success = starPrinterHelper?.connectToPrinter(
                                it.starConfiguration!!.addressForConnection,
                                it.starConfiguration!!.portSettings!!,
                                this@MPPrinterQueue.queue.first()
                            )

                            if (success == true) {
                                // After a successful Star, SNBC or Zebra connect the head job's
                                // sequence is passed on to the failed-print manager before
                                // printing starts.
                                MPFailedPrintManager.handlePhysicalRerouteAttemptFinished(it.toMPPrintQueueSequence())
                                // Star, like Zebra, posts the kitchen copy only after a successful
                                // connect.
                                if (it.isForKitchen) {
                                    // The kitchen copy is launched on Main and not awaited, so
                                    // sending to the printer proceeds alongside it.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        sendStarKitchenCopy(this@MPPrinterQueue)
                                    }
                                }
                                starPrinterHelper?.sendPrintsToPrinter(this@MPPrinterQueue.queue)
                                return@launch
                            }

                            val arrayOfPrintObjSequence = this@MPPrinterQueue.queue.map { printObj ->
                                printObj.toMPPrintQueueSequence()
                            }

                            // The status message is read after the failed connect and becomes the
                            // error text of the report.
                            val error = starPrinterHelper?.getStatusMessage()
                            this@MPPrinterQueue.printing = false

                            CoroutineScope(Dispatchers.Main).launch {
                                reportStarResult(this@MPPrinterQueue, error, arrayOfPrintObjSequence)
                            }

                            if (arrayOfPrintObjSequence.count >= 1) {
                                // Removes the snapshotted jobs from the head, as in the Epson
                                // failure path.
                                removeSent(arrayOfPrintObjSequence.count)
                            }
                            return@launch
                        }

                        MPPrinterType.SNBC -> {
                            snbcPrinterHelper =
                                MPSNBCPrinterHelper(it.snbcConfiguration!!).also { helper ->
                                    helper.delegate = this@MPPrinterQueue
                                    helper.printer = it.printer
                                }

                            this@MPPrinterQueue.printing = true

                            // SNBC requires peripheral to be non-null; the queue's head job is
                            // passed along with it.
                            val connected = snbcPrinterHelper?.connectToPrinter(
                                this@MPPrinterQueue.peripheral!!,
                                this@MPPrinterQueue.queue.first()
                            )

                            if (connected == true) {
                                MPFailedPrintManager.handlePhysicalRerouteAttemptFinished(it.toMPPrintQueueSequence())
                                // The helper gets the queue and the head job; completion arrives
                                // through snbcPrintsReceived.
                                snbcPrinterHelper?.sendPrintsToPrinter(this@MPPrinterQueue.queue, it)
                                this@MPPrinterQueue.printing = false
                            } else {
                                val arrPrintObjSequence = this@MPPrinterQueue.queue.map { printObj ->
                                    printObj.toMPPrintQueueSequence()
                                }

                                this@MPPrinterQueue.printing = false

                                CoroutineScope(Dispatchers.Main).launch {
                                    reportSnbcFailure(this@MPPrinterQueue, arrPrintObjSequence)
                                }

                                if (arrPrintObjSequence.count >= 1) {
                                    removeSent(arrPrintObjSequence.count)
                                }
                                return@launch
                            }
                        }

                        MPPrinterType.LYNTEK -> {
                            lyntekPrinterHelper =
                                MPLyntekPrinterHelper(it.lyntekConfiguration).also { helper ->
                                    helper.delegate = this@MPPrinterQueue
                                    helper.printer = it.printer
                                }

                            // Label-type Lyntek jobs go through the label extension, whose
                            // completion lambda clears printing; other Lyntek jobs connect first.
                            if (it.lyntekConfiguration?.printType == MPPrinterPrintType.LABEL) {
                                this@MPPrinterQueue.printing = true
                                lyntekPrinterHelper?.sendLabelPrintsToPrinter(
                                    this@MPPrinterQueue.queue,
                                    it
                                ) {
                                    this@MPPrinterQueue.printing = false
                                }
                                return@launch
                            } else {
                                // The connect result arrives in the callback, which hands it to
                                // handleLyntekResult on a fresh IO coroutine.
                                lyntekPrinterHelper?.connectToPrinter(this@MPPrinterQueue.peripheral!!) { success ->
                                    this@MPPrinterQueue.printing = true

                                    CoroutineScope(Dispatchers.IO).launch {
                                        handleLyntekResult(success, this@MPPrinterQueue)
                                    }
                                }
                                return@launch
                            }
                        }

                        MPPrinterType.ZEBRA -> {
                            zebraPrinterHelper =
                                MPZebraPrinterHelper().also { helper ->
                                    helper.listener = this@MPPrinterQueue
                                    helper.configuration = it.zebraConfiguration
                                }

                            this@MPPrinterQueue.printing = true

                            // A null result means no connection; the helper was given this queue
                            // as listener and the job's Zebra configuration first.
                            val connectedPrinter =
                                zebraPrinterHelper?.connect()

                            if (connectedPrinter == null) {
                                val arrPrintObjSequence = this@MPPrinterQueue.queue.map { printObj ->
                                    printObj.toMPPrintQueueSequence()
                                }

                                this@MPPrinterQueue.printing = false

                                // Unlike the launched reports of the other types, withContext
                                // waits for the report on Main before the jobs are removed.
                                withContext(Dispatchers.Main) {
                                    reportZebraFailure(this@MPPrinterQueue, arrPrintObjSequence)
                                }

                                if (arrPrintObjSequence.count >= 1) {
                                    removeSent(arrPrintObjSequence.count)
                                }
                                return@launch
                            } else {
                                MPFailedPrintManager.handlePhysicalRerouteAttemptFinished(it.toMPPrintQueueSequence())
                            }

                            if (it.isForKitchen) {
                                // The Zebra kitchen copy is awaited on Main before the print is
                                // sent.
                                withContext(Dispatchers.Main) {
                                    sendZebraKitchenCopy(this@MPPrinterQueue)
                                }
                            }

                            // Completion comes back through zebraPrintReceived.
                            zebraPrinterHelper?.sendPrint(this@MPPrinterQueue.queue)
                            return@launch
                        }

                        else -> {
                            // Unsupported types are reported and removed from the head, and the
                            // run moves on to any remaining jobs.
                            this@MPPrinterQueue.queue.remove(0)
                            this@MPPrinterQueue.printing = false
                            CoroutineScope(Dispatchers.Main).launch {
                                reportUnsupportedPrinter()
                            }
                            if (this@MPPrinterQueue.queue.count > 0) {
                                // Re-entering sets printing true again before the new head is
                                // read, so one unsupported job does not stall the jobs behind it.
                                printFromQueue()
                            }
                            return@launch
                        }

                    }
                }
            }
        }
    }

    // A job counts as L100 USB when its printer's networkType equals the USB raw value and its
    // model contains "L100" in any letter case; a null job or null model gives false.
    private fun isL100Usb(job: MPPrinterObject?): Boolean {
        if (job == null) return false
        return job.printer.networkType == NetworkType.USB.rawValue &&
                job.printer.model?.contains("L100", ignoreCase = true) == true
    }

    // Prints one job on an L100 USB printer with the same retry-based message rule as the Epson
    // branch. Unlike the other paths, only this job is sent and it leaves the queue before
    // sending, so the next run starts from the following job.
    private suspend fun printL100Usb(job: MPPrinterObject) {
        printing = true

        val helper = MPEpsonPrinterHelper(job.configuration!!)
        epsonPrinterHelper = helper
        helper.delegate = this

        helper.peripheral = job.printer
        helper.setErrorMessageAllowed(
            job.retryCount == job.retryLimit ||
                    job.retryCount == (job.retryLimit / 2)
        )

        val result = helper.connectToPrinter(
            job.printer,
            job
        )

        // As in the Epson branch, a true connect with a non-empty message is still a failure.
        val errorMessage = MPPrinterManager.makeErrorMessage(result.second)

        if (!result.first || errorMessage.isNotEmpty()) {
            printing = false
            val printObjects = MPLinkedList<MPPrintQueueSequence>()
            printObjects.append(job.toMPPrintQueueSequence())

            withContext(kotlinx.coroutines.Dispatchers.Main) {
                reportL100Usb(job, errorMessage, printObjects)
            }

            // remove failed job
            if (queue.head?.value == job) {
                queue.remove(0)
            }

            // continue next job if any
            if (queue.count > 0) printFromQueue()
            return
        }

        // Send job
        val jobList = MPLinkedList<MPPrinterObject>()
        jobList.append(job)

        // Taken off the head before sending, so a run started from the result callback begins with
        // the next job.
        if (queue.head?.value == job) {
            queue.remove(0)
        }

        helper.sendPrintsToPrinter(jobList)
    }

    // All jobs but the last are flagged hasNext, and each gets setPrintStatus with the queue size
    // before its append, which is its zero-based position. Example: with 2 jobs queued and 3
    // added, they get 2, 3 and 4, and the first two get hasNext. A single job keeps its hasNext
    // value.
    fun addToQueue(vararg printerObj: MPPrinterObject) {
        if (printerObj.count() > 1) {
            for (count in 0..(printerObj.count() - 2)) {
                printerObj[count].hasNext = true
                printerObj[count].setPrintStatus(queue.count)
                queue.append(printerObj[count])
            }

            printerObj[printerObj.count() - 1].setPrintStatus(queue.count)
            queue.append(printerObj[printerObj.count() - 1])
        } else {
            printerObj.forEach {
                it.setPrintStatus(queue.count)
                queue.append(it)
            }
        }

        // On devices where isMyDevice is true, the head job's bitmap is prepared on IO; that is
        // the current head, which is not necessarily one of the jobs just added.
        if (MPCommonFunctions().isMyDevice()) {
            CoroutineScope(Dispatchers.IO).launch {
                val printObject = queue.first()
                printObject?.printBitmap?.let {
                    MPPrinterManager.getBitmapFromImageObj(
                        it,
                        printObject
                    )
                }
            }
        }

        // A new run starts only from idle, and posted is reset so the new batch may post its
        // kitchen copy.
        if (!this.printing) {
            this.posted = false
            printFromQueue()
        }
    }

    // Same ordering and status rules as the vararg overload, without the bitmap preparation step.
    fun addToQueue(printerObj: ArrayList<MPPrinterObject>) {
        if (printerObj.count() > 1) {
            for (count in 0..(printerObj.count() - 2)) {
                printerObj[count].hasNext = true
                printerObj[count].setPrintStatus(queue.count)
                queue.append(printerObj[count])
            }

            printerObj[printerObj.count() - 1].setPrintStatus(queue.count)
            queue.append(printerObj[printerObj.count() - 1])
        } else {
            printerObj.forEach {
                it.setPrintStatus(queue.count)
                queue.append(it)
            }
        }

        if (!this.printing) {
            this.posted = false
            printFromQueue()
        }
    }

    // Clearing printing lets the next addToQueue start a new run at once.
    fun clearQueue() {
        this.queue.removeAll()
        this.printing = false
    }

    fun starCompletionHandler(completion: (success: Boolean, printerObject: MPPrinterObject) -> Unit) {

    }

    // Epson result callback. The L100 check uses printerObject, the head job of the latest run, to
    // route the result to the L100 handler.
    override fun printerRecieve(
        printerObj: Printer?,
        code: Int,
        status: PrinterStatusInfo?,
        printJobId: String?,
        success: Boolean
    ) {
        if (isL100Usb(printerObject)) {
            CoroutineScope(Dispatchers.IO).launch {
                handleL100Reception(code, this@MPPrinterQueue, success, status)
            }
            return
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                if (success) {
                    // On success, the kitchen copy is handled first. Then the queue is idle when
                    // empty and otherwise moves on to the next job.
                    if (printerObject?.isForKitchen == true) {
                        MPPrinterManager.isTicketOlderThanOrder(printerObject)
                        val order = printerObject?.order!!
                        // A kitchen copy is posted only when the order still has unsent items and
                        // none has been posted in this batch.
                        if (isAllItemAlreadySentToKitchen(order) != 3 && !posted) {
                            withContext(Dispatchers.Main) {
                                // posted is set on Main just before the copy is sent, so later
                                // results in the batch skip it.
                                posted = true
                                sendKitchenCopy(this@MPPrinterQueue)
                            }
                        }
                    }

                    if (queue.count == 0) {
                        printing = false
                    }

                    if (queue.count > 0) {
                        printFromQueue()
                    }
                } else {
                    // On failure the queue is not advanced; the jobs stay queued until addToQueue
                    // starts another run.
                    printing = false

                    withContext(Dispatchers.Main) {
                        status?.let { showPrinterErrorToast(this@MPPrinterQueue, it) }
                    }
                }
            }
        }
    }

    // Same flow as the Epson success path, but it does not set posted, and the kitchen response is
    // built from the finished job.
    override fun starPrintsReceived(success: Boolean) {
        if (printerObject?.isForKitchen == true) {
            MPPrinterManager.isTicketOlderThanOrder(printerObject)
            val order = printerObject?.order!!
            if (isAllItemAlreadySentToKitchen(order) != 3 && !posted) {
                // Read before the next run replaces printerObject.
                val printed = printerObject?.toMPPrintQueueSequence()
                CoroutineScope(Dispatchers.Main).launch {
                    MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(printed)
                }
            }
        }

        if (queue.count == 0) {
            printing = false
        }

        if (queue.count > 0) {
            printFromQueue()
        }
    }

    // AMP completion, handled like the Star completion.
    override fun ampPrintsReceived(success: Boolean) {
        if (printerObject?.isForKitchen == true) {
            MPPrinterManager.isTicketOlderThanOrder(printerObject)
            val order = printerObject?.order!!
            if (isAllItemAlreadySentToKitchen(order) != 3 && !posted) {
                // Read before the next run replaces printerObject.
                val printed = printerObject?.toMPPrintQueueSequence()
                CoroutineScope(Dispatchers.Main).launch {
                    MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(printed)
                }
            }
        }

        if (queue.count == 0) {
            printing = false
        }

        if (queue.count > 0) {
            printFromQueue()
        }
    }

    // SNBC completion, handled like the Star completion.
    override fun snbcPrintsReceived(success: Boolean) {
        if (printerObject?.isForKitchen == true) {
            MPPrinterManager.isTicketOlderThanOrder(printerObject)
            val order = printerObject?.order!!
            if (isAllItemAlreadySentToKitchen(order) != 3 && !posted) {
                // Read before the next run replaces printerObject.
                val printed = printerObject?.toMPPrintQueueSequence()
                CoroutineScope(Dispatchers.Main).launch {
                    MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(printed)
                }
            }
        }

        if (queue.count == 0) {
            printing = false
        }

        if (queue.count > 0) {
            printFromQueue()
        }
    }

    // Lyntek completion does no kitchen posting; it only ends the run or starts the next one.
    override fun lyntekPrinterHelperDidFinishPrinting(
        helper: MPLyntekPrinterHelper,
        printerObj: MPPrinterObject?
    ) {
        if (queue.count == 0) {
            printing = false
        }

        if (queue.count > 0) {
            printFromQueue()
        }
    }

    // Unlike the other callbacks, a null order is skipped rather than forced, and the kitchen
    // response is sent on the calling thread.
    override fun zebraPrintReceived(success: Boolean) {
        if (printerObject?.isForKitchen == true) {
            MPPrinterManager.isTicketOlderThanOrder(printerObject)
            val order = printerObject?.order
            if (order != null && isAllItemAlreadySentToKitchen(order) != 3 && !posted) {
                MPPrinterManager.makeItemSendToKitchenFromPrintingResponse(printerObject?.toMPPrintQueueSequence())
            }
        }

        if (queue.count == 0) {
            printing = false
        }

        if (queue.count > 0) {
            printFromQueue()
        }
    }

    override fun scanDataReceived(scannerObj: BarcodeScanner?, scanData: String?) {

    }

    override fun scaleDataReceived(
        serialObj: SimpleSerial?,
        data: ByteArray?,
        weight: Float,
        tare: Float
    ) {

    }

    // Each printer type's outcome, told through the model/ report and kitchen-copy functions.
    private fun reportEpsonResult(response: Pair<Boolean, PrinterStatusInfo?>?, queue: MPPrinterQueue, sequences: MPLinkedList<MPPrintQueueSequence>) =
        reportStatusPrintError(response, queue, sequences)

    private fun reportStarResult(queue: MPPrinterQueue, error: String?, sequences: MPLinkedList<MPPrintQueueSequence>) =
        reportUnknownPrintError(queue, error, sequences)

    private fun reportSnbcFailure(queue: MPPrinterQueue, sequences: MPLinkedList<MPPrintQueueSequence>) = reportPrinterFailure(queue, sequences)

    private fun reportZebraFailure(queue: MPPrinterQueue, sequences: MPLinkedList<MPPrintQueueSequence>) = reportPrinterFailureRetry(queue, sequences)

    private fun reportUnsupportedPrinter() = showPrinterNoBrandError()

    private fun reportL100Usb(job: MPPrinterObject, errorMessage: String, sequences: MPLinkedList<MPPrintQueueSequence>) =
        reportL100UsbPrintFailure(job, errorMessage, sequences)

    // Runs on IO from printerRecieve for L100 USB jobs, with the raw result code and status.
    private suspend fun handleL100Reception(code: Int, queue: MPPrinterQueue, success: Boolean, status: PrinterStatusInfo?) =
        printerReceiveDone(queue, code, success, status)

    // Receives the Lyntek connect result on IO from the connect callback in printFromQueue.
    private suspend fun handleLyntekResult(success: Boolean, queue: MPPrinterQueue) = clearPrintedSequences(success, queue)

    private fun sendKitchenCopy(queue: MPPrinterQueue) = sendPrintResponseToKitchen(queue)

    private fun sendStarKitchenCopy(queue: MPPrinterQueue) = sendPrintedItemsToKitchen(queue)

    private fun sendZebraKitchenCopy(queue: MPPrinterQueue) = sendPrintedItemsToKitchenFromContext(queue)

    // Classifies an order by how many of its cart items across all checks have sentToKitchen or
    // isSent equal to 1. Returns 3 when all are sent, 2 when some but not all are sent, and 1 when
    // none are. Example: 4 items with 2 sent gives 2. An order with no items gives 3 because 0
    // equals 0, and callers then skip kitchen posting.
    private fun isAllItemAlreadySentToKitchen(order: CBOrder): Int {
        var totalItem = 0
        var totalPrintItem = 0
        order.checkList?.forEach { check ->
            check.cartList?.forEach { cart ->
                totalItem++
                if (cart.sentToKitchen == 1 || cart.isSent == 1) {
                    totalPrintItem++
                }
            }
        }

        return when {
            totalItem == totalPrintItem -> {
                3
            }

            (totalItem > totalPrintItem) and (totalPrintItem > 0) -> {
                2
            }

            totalPrintItem == 0 -> {
                1
            }

            else -> {
                0
            }
        }
    }

    fun printStuck() {

    }

    fun removePrintFromQueueForSequenceID(sequenceID: String) {

    }

    // Removes count jobs from the head; callers pass the size of a snapshot they just took of this
    // queue.
    private fun removeSent(count: Int) {
        for (id in 1..count) {
            queue.remove(0)
        }
    }
}
