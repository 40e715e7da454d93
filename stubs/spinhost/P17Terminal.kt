// Stand-in for the Dejavoo P17 terminal on a USB serial line, as MPP17UsbSpinManager talks to it: a SPIn XML
// request (<request>…</request>) in, its answer (<xmp><response>…</response></xmp>) out. Sales and authorisations
// are approved up to a limit, in part above it (host code 10, the approved amount in ExtData's Amount), declined at
// zero or less. A run hands each request it reads off the line to [answer] and writes the answer back.
package spinhost

import java.net.URLEncoder
import java.util.Locale

class P17Terminal(private val approvalLimit: Double = 500.0, private val serialNumber: String = "P17B0000000001") {

    private var nextTxn = 1
    private val batchNo = 1

    /** The SPIn answer to [request]. */
    @Synchronized
    fun answer(request: String): String {
        fun field(name: String) = Regex("<$name>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL).find(request)?.groupValues?.get(1)?.trim() ?: ""
        val amount = field("Amount").toDoubleOrNull() ?: 0.0
        val tip = field("Tip").toDoubleOrNull() ?: 0.0
        val common = "<RefId>${field("RefId")}</RefId><RegisterId>${field("RegisterId")}</RegisterId>" +
            "<PaymentType>${field("PaymentType").ifEmpty { "Credit" }}</PaymentType><TransType>${field("TransType")}</TransType><SN>$serialNumber</SN>"
        if (amount <= 0.0) {
            return "<xmp><response>$common<ResultCode>1</ResultCode><Message>Declined</Message><RespMSG>${encode("DECLINED: AMOUNT MUST BE GREATER THAN ZERO")}</RespMSG>" +
                "<HostResponseCode>05</HostResponseCode><HostResponseMessage>DECLINED</HostResponseMessage></response></xmp>"
        }
        val approved = minOf(amount, approvalLimit)
        val partial = approved < amount
        val txn = nextTxn++
        val rrn = String.format(Locale.US, "%012d", txn)
        val auth = String.format(Locale.US, "%06d", txn)
        val hostCode = if (partial) "10" else "00"
        val hostMessage = if (partial) "PARTIAL APPROVAL" else "APPROVAL $auth"
        val extData = listOf("Amount=${money(approved)}", "isPartialApprovalTxn=$partial", "approvedAmnt=${money(approved)}",
            "dueAmnt=${money(amount - approved)}", "InvNum=$txn", "CardType=VISA", "Tip=${money(tip)}", "Fee=0.00", "BatchNum=$batchNo",
            "AcntLast4=1111", "BIN=411111", "BaseAmount=${money(approved)}", "RespCode=$hostCode", "RRN=$rrn", "EntryType=Chip",
            "TotalAmt=${money(approved + tip)}", "ExpDate=1230").joinToString(",")
        return "<xmp><response>$common<AuthCode>$auth</AuthCode><PNRef>$rrn</PNRef><TransNum>$txn</TransNum><ResultCode>0</ResultCode>" +
            "<Message>Approved</Message><RespMSG>${encode(hostMessage)}</RespMSG><Voided>false</Voided><ExtData>$extData</ExtData>" +
            "<HostResponseCode>$hostCode</HostResponseCode><HostResponseMessage>${encode(hostMessage)}</HostResponseMessage></response></xmp>"
    }

    private fun money(value: Double) = String.format(Locale.US, "%.2f", value)

    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
