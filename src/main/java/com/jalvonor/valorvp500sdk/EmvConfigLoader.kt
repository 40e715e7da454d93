/*
 * Builds EMV kernel configuration from bundled assets and loads it, reporting progress and outcome
 * through an OnResult callback. loadEmvConfig reads a JSON asset once and passes it to
 * parseEmvConfig and loadClessConfig. Terminal-wide and per-AID values from that JSON are merged
 * with per-AID tag tables read from XML by parseAidXml. Each merged set is encoded as TLV with
 * TlvUtil.TlvBuilder, turned into hex and handed to EmvConfigurator.loadConfig: contact sets
 * first, then contactless sets, then CAPK entries parsed from a third XML go to
 * ConfigLoader.processEntries. putTag is the shared merge step, and the first failing stage calls
 * Fail and stops the whole sequence.
 */
package com.jalvonor.valorvp500sdk

import android.content.Context
import android.util.ArrayMap
import android.util.SparseArray
import com.newland.sdk.emvl3.api.common.configuration.EMVTagAttr
import com.newland.sdk.emvl3.api.common.util.StringUtils
import com.jalvonor.valorsdk.Listener.OnResult
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Arrays
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.xml.sax.SAXException

/**
 * Keeps no fields; every call builds its own configurators, loader and parsed tables, so nothing
 * carries over between runs.
 */
class EmvConfigLoader {

    /**
     * JSON values win over XML values for the same tag. The tag is removed from the XML table
     * before being appended because each caller later appends every entry still left in that
     * table, and without the removal the tag would be written twice. A null table only skips the
     * removal. The table passed in is the live SparseArray held in the parsed map, so it is
     * consumed in place.
     */
    fun putTag(tag: Int, valueHex: String?, tlvBuilder: TlvUtil.TlvBuilder, ava: SparseArray<ByteArray>?) {
        ava?.remove(tag)
        tlvBuilder.append(tag, HexUtil.hexToBytesPadded(valueHex))
    }

    /**
     * Returns 0 after result.Success(), or -1 after a Fail callback. Both arguments must be
     * non-null because they are dereferenced with !!. The stages run in a fixed order: contact
     * common set, contact AID sets, contactless sets, finish(), then CAPK entries. A failure in
     * any stage skips every later stage.
     */
    fun loadEmvConfig(context: Context?, result: OnResult?): Int {
        // This configurator only brackets the two loading stages with begin()/finish() and
        // receives the CAPK entries. The actual loadConfig calls go through the separate
        // emvContact and emvClesss instances.
        val emv = EmvConfigurator()

        val loader = ConfigLoader(context)

        result!!.Onprocess("EMV Config File Generating")

        // finish() is reached only when the contact and contactless stages both succeed; each
        // early return between them exits without it.
        emv.begin()

        val emvConfigJsonString: String? = try {
            // Reads the whole asset into one buffer sized by available() and decodes it as UTF-8.
            // An IOException is logged and leaves the string null.
            val inputStream = context!!.assets.open("ValorPay_EmvCls.json")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, StandardCharsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            AppLogger().logDebug("loadJSONFromAsset", "$e ----->" + Arrays.toString(e.stackTrace))
            null
        }
        // All later JSON reads, in this method, parseEmvConfig and loadClessConfig, use this
        // single object.
        val emvConfigJson = JSONObject(emvConfigJsonString)


        // -------------------------- 0: EMV Contact config file --------------------------
        val contactAidMap = parseAidXml("emv_aid_contact_configuration.xml", context)

        // Receives the contact common set and then one set per contact AID, in that order.
        val emvContact = EmvConfigurator()

        // Returns an EmvContactConfig whose fields stay at their defaults for anything the JSON
        // lacks or that fails to parse.
        val contactConfig =  parseEmvConfig(emvConfigJson)

        val tlvBuilderCfg = TlvUtil.TlvBuilder()
        // contactAidMap!! throws when parseAidXml returned null after an IO or XML error. The
        // looked-up key is the same string written under tag 40710 just below, so this common
        // block pairs with the XML entry under that prefix. When no such entry exists, commonAva
        // is null and only the JSON tags are emitted.
        val commonAva = contactAidMap!!["00000000000000000000000000000000"]

        // Append order here fixes the byte order of the TLV set. The fields are not taken in
        // letter order: j and k come before f.
        putTag(40710, "00000000000000000000000000000000",  tlvBuilderCfg, commonAva)
        putTag(40755, contactConfig.a, tlvBuilderCfg, commonAva)
        putTag(40768, contactConfig.b, tlvBuilderCfg, commonAva)
        putTag(40730, contactConfig.c, tlvBuilderCfg, commonAva)
        putTag(24362, contactConfig.d, tlvBuilderCfg, commonAva)
        putTag(40757, contactConfig.e, tlvBuilderCfg, commonAva)
        putTag(57156, contactConfig.j, tlvBuilderCfg, commonAva)
        putTag(57157, contactConfig.k, tlvBuilderCfg, commonAva)
        putTag(40733, contactConfig.f, tlvBuilderCfg, commonAva)
        // Passes null as the value. The same call still removes tag 24374 from the XML table, so
        // an XML value for that tag never reaches this set.
        putTag(24374, null, tlvBuilderCfg, commonAva)
        putTag(40764, contactConfig.g, tlvBuilderCfg, commonAva)
        putTag(40765, contactConfig.h, tlvBuilderCfg, commonAva)
        // The JSON text is widened with "0" to 8 characters by StringUtils.fill before hex
        // conversion. Tag 40731 below gets the same treatment.
        putTag(57122, StringUtils.fill(contactConfig.i, "0", 8, true), tlvBuilderCfg, commonAva)
        putTag(40731, StringUtils.fill(contactConfig.l, "0", 8, true), tlvBuilderCfg, commonAva)

        // Appends the XML entries that no putTag call claimed. SparseArray iterates keys in
        // ascending order, so these follow the JSON tags sorted by tag number.
        commonAva?.let {
            for (i in 0 until it.size()) {
                val tag = it.keyAt(i)
                val value = it.valueAt(i)
                tlvBuilderCfg.append(tag, value)
            }
        }

        // loadConfig takes hex text rather than bytes. The variable is reused for each AID set
        // below.
        var contactcfg = HexUtil.bytesToHex(tlvBuilderCfg.toByteArray())

        // Across the four call sites the flags pair up as (true,true) for the contact common set,
        // (true,false) for contact AIDs, (false,true) for the contactless common set and
        // (false,false) for contactless AIDs.
        if (!emvContact.loadConfig(contactcfg, true, true)) {
            result.Fail("EMVconfig Load Fail")
            return -1
        }

        // Each row is a JSON array read by position and needs at least 16 entries. The catch
        // swallows every exception, so a missing section or a bad row silently ends parsing. Rows
        // added before the bad one are kept, and later ones are lost.
        val aidConfigList = mutableListOf<AidConfig>()
        try {
            if (emvConfigJson.has("")) {
                val aidObject: JSONObject = emvConfigJson.getJSONObject("")
                val emvConfigureArray: JSONArray = aidObject.getJSONArray("")
                val emvConfigureLength: Int = emvConfigureArray.length()
                if (emvConfigureLength > 0) {
                    for (i in 0 until emvConfigureLength) {
                        val dataArray = emvConfigureArray.getJSONArray(i)
                        val config = AidConfig()
                        // Positions map to fields as 0-2 to a-c, 3 to d, 5-7 to e-g, 8-9 to h-i,
                        // 10 to j and 14 to k.
                        config.a = ApplicationUtil().toStringOrEmpty(dataArray[0]);
                        config.b = ApplicationUtil().toStringOrEmpty(dataArray[1]);
                        config.c = ApplicationUtil().toStringOrEmpty(dataArray[2]);
                        config.d = ApplicationUtil().toInt(dataArray[3]);
                        ApplicationUtil().toInt(dataArray[4]);
                        config.e = ApplicationUtil().toStringOrEmpty(dataArray[5]);
                        config.f = ApplicationUtil().toStringOrEmpty(dataArray[6]);
                        config.g = ApplicationUtil().toStringOrEmpty(dataArray[7]);
                        config.h = ApplicationUtil().toInt(dataArray[8]);
                        config.i = ApplicationUtil().toInt(dataArray[9]);
                        config.j = ApplicationUtil().toStringOrEmpty(dataArray[10]);
                        ApplicationUtil().toInt(dataArray[11]);
                        ApplicationUtil().toInt(dataArray[12]);
                        ApplicationUtil().toInt(dataArray[13]);
                        config.k = ApplicationUtil().toStringOrEmpty(dataArray[14]);
                        ApplicationUtil().toInt(dataArray[15]);
                        aidConfigList.add(config)
                    }
                }
            }
        } catch (e: Exception) {

        }

        // Reached when the section is absent, has no rows, or its first row throws.
        if (aidConfigList.isEmpty()) {
            result.Fail( "")
            return -1
        }

        // Each AID becomes its own TLV set and its own loadConfig call. The first rejected set
        // aborts all remaining AIDs and the contactless stage.
        for (aidConfig in aidConfigList) {
            // Looks up the XML table whose prefix equals the AID text exactly, including case.
            // With no match, ava is null and only JSON-derived tags are written. Matched tables
            // are emptied of claimed tags by putTag, so a second row with the same AID finds those
            // tags already removed.
            val ava = contactAidMap[aidConfig.a]
            val tlvBuilder = TlvUtil.TlvBuilder()

            putTag(40710, aidConfig.a, tlvBuilder, ava)
            putTag(40713, aidConfig.b, tlvBuilder, ava)
            putTag(40731, StringUtils.fill(aidConfig.c, "0", 8, true), tlvBuilder, ava)
            // Int fields go through toString(), so hexToBytesPadded receives their decimal digits.
            // For example, d = 12 is passed as the text "12".
            putTag(57089, aidConfig.d.toString(), tlvBuilder, ava)

            putTag(57105, aidConfig.e, tlvBuilder, ava)
            putTag(57107, aidConfig.f, tlvBuilder, ava)
            putTag(57106, aidConfig.g, tlvBuilder, ava)
            putTag(57110, aidConfig.h.toString(), tlvBuilder, ava)
            putTag(57111, aidConfig.i.toString(), tlvBuilder, ava)
            putTag(57109, StringUtils.fill(aidConfig.j, "0", 8, true), tlvBuilder, ava)
            putTag(24400, aidConfig.k, tlvBuilder, ava)

            ava?.let {
                for (i in 0 until it.size()) {
                    val tag = it.keyAt(i)
                    val value = it.valueAt(i)
                    tlvBuilder.append(tag, value)
                }
            }

            if (aidConfig.a!!.contains("") ||
                aidConfig.a!!.contains("") ||
                aidConfig.a!!.contains("")
            ) {
                // Builds a tag-attribute record for tag 40814 and appends its serialized bytes as
                // the value of tag 2064671. It is appended after the XML leftovers, so it is the
                // last element of this AID's set.
                val attr = EMVTagAttr()
                attr.tag = 40814
                attr.template1 = 0
                attr.template2 = 0
                attr.source = 2
                attr.format = 3
                attr.maxLen = 8
                attr.maxLen = 8
                tlvBuilder.append(2064671, attr.toByteArray())
            }

            // Overwrites the common-set hex; only the current AID's set is passed on.
            contactcfg = HexUtil.bytesToHex(tlvBuilder.toByteArray())

            if (!emvContact.loadConfig(contactcfg, true, false)) {
                result.Fail( contactcfg)
                return -1
            }
        }

        // loadClessConfig already calls Fail with its own message, so this path only returns -1.
        if(!loadClessConfig(context, emvConfigJson,result)){
            return -1
        }

        emv.finish()

        // Each element child of the XML root becomes one entry keyed by its name attribute. Its
        // children become key/value text pairs, and a CUSTOM child is assembled into an EMVTagAttr
        // and stored as hex. IO, parser-configuration and SAX errors print a trace and yield null,
        // which is still passed to processEntries. Other runtime exceptions are not caught here
        // and leave loadEmvConfig as exceptions.
        val capkMap: Map<String, ArrayMap<String, String>>? = try {
            loader.context.assets.open("emv_capk_configuration.xml").use { inputStream ->
                val factory = DocumentBuilderFactory.newInstance()
                val builder = factory.newDocumentBuilder()
                val document = builder.parse(inputStream)
                val root = document.documentElement
                // This local result shadows the OnResult parameter inside the use block.
                // LinkedHashMap keeps entries in file order.
                val result = LinkedHashMap<String, ArrayMap<String, String>>()

                val entryNodes = root.childNodes
                for (i in 0 until entryNodes.length) {
                    val entryNode = entryNodes.item(i)
                    if (entryNode is Element) {
                        // DOM getAttribute returns an empty string when the attribute is missing.
                        // Two entries with the same name collapse into one, the later replacing
                        // the earlier's value.
                        val entryName = entryNode.getAttribute("name")
                        loader.store.logDebug("ccc", "entryName$entryName")
                        val entryChildNodes = entryNode.childNodes
                        val dataList = ArrayMap<String, String>()
                        for (j in 0 until entryChildNodes.length) {
                            val dataNode = entryChildNodes.item(j)
                            if (dataNode is Element) {
                                // The element name is matched ignoring case. Every other element
                                // is read as a plain key/value pair.
                                if ("CUSTOM".equals(dataNode.nodeName, ignoreCase = true)) {
                                    val templates = dataNode.childNodes
                                    val emvTagAttr = EMVTagAttr()
                                    for (k in 0 until templates.length) {
                                        val customNode = templates.item(k)
                                        if (customNode is Element) {
                                            // getAttributeNode returns null when the attribute is
                                            // absent, so a child without key or value throws
                                            // NullPointerException, which none of the catches
                                            // below handle.
                                            val name = customNode.getAttributeNode("key").value
                                            val `val` = customNode.getAttributeNode("value").value
                                            if ("Tag name".equals(
                                                    name,
                                                    ignoreCase = true
                                                )
                                            ) {
                                                // Every attribute value in this block is parsed as
                                                // base 16, for example "1A" becomes 26. Non-hex text
                                                // throws NumberFormatException, which is not caught
                                                // here.
                                                emvTagAttr.setTag(`val`.toInt(16))
                                            } else if ("Template1".equals(
                                                    name, ignoreCase = true
                                                )
                                            ) {
                                                emvTagAttr.setTemplate1(`val`.toInt(16))
                                            } else if ("Template2".equals(
                                                    name, ignoreCase = true
                                                )
                                            ) {
                                                emvTagAttr.setTemplate2(`val`.toInt(16))
                                            } else if ("Source".equals(
                                                    name, ignoreCase = true
                                                )
                                            ) {
                                                emvTagAttr.source = `val`.toInt(16)
                                            } else if ("Format".equals(
                                                    name, ignoreCase = true
                                                )
                                            ) {
                                                emvTagAttr.format = `val`.toInt(16)
                                            } else if ("Min lenth".equals(
                                                    name, ignoreCase = true
                                                )
                                            ) {
                                                // The key names are matched only in the spellings
                                                // written here, ignoring case. Keys that match none
                                                // of the branches are ignored.
                                                emvTagAttr.setMinLen(`val`.toInt(16))
                                            } else if ("Max lenth".equals(
                                                    name, ignoreCase = true
                                                )
                                            ) {
                                                emvTagAttr.setMaxLen(`val`.toInt(16))
                                            }
                                        }
                                    }
                                    // The record is serialized after all its child keys have been
                                    // applied. Its hex form is stored in dataList with the plain
                                    // pairs.
                                    val value = HexUtil2.encodeHex(
                                        emvTagAttr.toByteArray()
                                    )
                                    loader.store.logDebug("ccc", "$value")
                                    dataList.put(
                                        "",
                                        value
                                    )
                                } else {
                                    // Plain children must carry both key and value attributes. A
                                    // repeated key in one entry replaces the earlier value.
                                    dataList.put(
                                        dataNode.getAttributeNode("key").value,
                                        dataNode.getAttributeNode("value").value
                                    )
                                }

                            }
                        }
                        loader.store.logDebug("ccc", "put " + entryName + ":" + dataList.size)
                        result[entryName] = dataList
                    }
                }
                loader.store.logDebug("ccc", "result " + result.size)
                result
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
            null
        } catch (e: SAXException) {
            e.printStackTrace()
            null
        }

        // Receives the map even when it is null after a parse error. Whether that passes or fails
        // is decided inside processEntries.
        if (!loader.processEntries(capkMap, emv)) {
            AppLogger().logDebug("LoadEMVConfig", "FAILURE EMV capk--------------->")
            result.Fail( "CAPK Load Fail")
            return -1
        }

        // The only path that reports success: contact, contactless and CAPK stages have all
        // passed.
        result.Success()
        return 0
    }

    /**
     * Reads EMV_CONFIG.EMV_CONFIGURE. Every row writes the same fields, so only the last row's
     * values are visible in the returned object. Any exception, such as a missing key or a row too
     * short, is swallowed, and the object is returned with whatever had been assigned before it.
     */
    fun parseEmvConfig(mjsonObject: JSONObject): EmvContactConfig {
        val config = EmvContactConfig()

        try {
            if (mjsonObject.has("EMV_CONFIG")) {
                val aidObject: JSONObject = mjsonObject.getJSONObject("EMV_CONFIG")
                val emvConfigureArray: JSONArray = aidObject.getJSONArray("EMV_CONFIGURE")
                val emvConfigureLength: Int = emvConfigureArray.length()
                if (emvConfigureLength > 0) {
                    for (i in 0 until emvConfigureLength) {
                        val dataArray = emvConfigureArray.getJSONArray(i)
                        if (!dataArray.get(
                                0
                            ).toString().isEmpty()
                        ) dataArray.get(
                            0
                        )
                            .toString() else ""
                        // org.json turns each entry into text with toString(). A JSON number 5
                        // becomes "5" and a JSON null becomes "null", and that text is what the
                        // hex conversion later receives.
                        config.a =
                            if (!dataArray.get(
                                    1
                                ).toString().isEmpty()
                            ) dataArray.get(
                                1
                            ).toString() else ""
                        config.b =
                            if (!dataArray.get(
                                    2
                                ).toString().isEmpty()
                            ) dataArray.get(
                                2
                            ).toString() else ""
                        config.c =
                            if (!dataArray.get(
                                    3
                                ).toString().isEmpty()
                            ) dataArray.get(
                                3
                            ).toString() else ""
                        config.d =
                            if (!dataArray.get(
                                    4
                                ).toString().isEmpty()
                            ) dataArray.get(
                                4
                            ).toString() else ""

                        if (!dataArray.get(
                                5
                            ).toString().isEmpty()
                        ) dataArray.get(
                            5
                        ).toString()
                        config.e =
                            if (!dataArray.get(
                                    6
                                ).toString().isEmpty()
                            ) dataArray.get(
                                6
                            ).toString() else ""
                        config.f =
                            if (!dataArray.get(
                                    7
                                ).toString().isEmpty()
                            ) dataArray.get(
                                7
                            ).toString() else ""
                        config.h =
                            if (!dataArray.get(
                                    8
                                ).toString().isEmpty()
                            ) dataArray.get(
                                8
                            ).toString() else ""
                        config.g =
                            if (!dataArray.get(
                                    9
                                ).toString().isEmpty()
                            ) dataArray.get(
                                9
                            ).toString() else ""
                        config.h =
                            if (!dataArray.get(
                                    10
                                ).toString().isEmpty()
                            ) dataArray.get(
                                10
                            ).toString() else ""
                        config.i =
                            if (!dataArray.get(
                                    11
                                ).toString().isEmpty()
                            ) dataArray.get(
                                11
                            ).toString() else ""


                        // These reads still require positions 12 to 23 to exist. JSONArray.get
                        // throws JSONException for an index past the end, which the outer catch
                        // swallows, leaving j, k and l unassigned for that row. The inner catches
                        // only keep non-numeric text from stopping the row.
                        try {
                            dataArray.get(12).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(13).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(14).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(15).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(16).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(17).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(18).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(19).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(20).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(21).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(22).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(23).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        // Positions 24 to 26 are the last ones read, so a row needs 27 entries for
                        // j, k and l to be set.
                        config.j =
                            if (!dataArray.get(
                                    24
                                ).toString().isEmpty()
                            ) dataArray.get(
                                24
                            ).toString() else ""
                        config.k =
                            if (!dataArray.get(
                                    25
                                ).toString().isEmpty()
                            ) dataArray.get(
                                25
                            ).toString() else ""

                        config.l =
                            if (!dataArray.get(26).toString().isEmpty()) dataArray.get(26).toString() else ""

                    }
                }
            }
        } catch (e: Exception) {

        }
        return config;
    }

    /**
     * Mirrors the contact flow for contactless data and returns false after calling Fail, so
     * result must be non-null on any failure path. It parses the common JSON again and reads a
     * separate XML file. Its common set leaves out fields b and f, and it writes tag 40731 before
     * tag 24374.
     */
    fun loadClessConfig(context: Context?, emvConfigJson: JSONObject, result: OnResult?): Boolean {

        val clessAidMap = parseAidXml("emv_aid_contactless_configuration.xml", context)

        val emvClesss = EmvConfigurator()

        val clessConfig =  parseEmvConfig(emvConfigJson)

        val tlvBuilderCfg = TlvUtil.TlvBuilder()
        // Same !! and lookup rules as the contact common block: a null map throws, and a missing
        // entry only drops the XML extras.
        val commonAva = clessAidMap!!["00000000000000000000000000000000"]

        putTag(40710, "00000000000000000000000000000000", tlvBuilderCfg, commonAva)
        putTag(40755, clessConfig.a, tlvBuilderCfg, commonAva)
        putTag(40730, clessConfig.c, tlvBuilderCfg, commonAva)
        putTag(24362, clessConfig.d, tlvBuilderCfg, commonAva)
        putTag(40757, clessConfig.e, tlvBuilderCfg, commonAva)
        putTag(57156, clessConfig.j, tlvBuilderCfg, commonAva)
        putTag(57157, clessConfig.k, tlvBuilderCfg, commonAva)
        putTag(40731, StringUtils.fill(clessConfig.l, "0", 8, true), tlvBuilderCfg, commonAva)
        putTag(24374, null, tlvBuilderCfg, commonAva)
        putTag(40764, clessConfig.g, tlvBuilderCfg, commonAva)
        putTag(40765, clessConfig.h, tlvBuilderCfg, commonAva)
        putTag(57122, StringUtils.fill(clessConfig.i, "0", 8, true), tlvBuilderCfg, commonAva)

        commonAva?.let {
            for (i in 0 until it.size()) {
                val tag = it.keyAt(i)
                val value = it.valueAt(i)
                tlvBuilderCfg.append(tag, value)
            }
        }

        val clesscfg = HexUtil.bytesToHex(tlvBuilderCfg.toByteArray())

        // (false, true) marks the contactless common set; see the contact call sites for the other
        // combinations.
        if (!emvClesss.loadConfig(clesscfg, false, true)) {
            result!!.Fail(  "CLESS config Load Fail" )
            return false
        }

        // Reads CLESS.CLESS_AID rows. A row must have at least 19 positions because position 18 is
        // read last, before the add. A shorter row throws, the outer catch swallows it, and that
        // row and all later rows are lost.
        val clessAidConfigList = mutableListOf<ClessAidConfig>()
        try {
            if (emvConfigJson.has("CLESS")) {
                val aidObject: JSONObject = emvConfigJson.getJSONObject("CLESS")
                val emvConfigureArray: JSONArray = aidObject.getJSONArray("CLESS_AID")
                val emvConfigureLength: Int = emvConfigureArray.length()
                if (emvConfigureLength > 0) {
                    for (i in 0 until emvConfigureLength) {
                        val dataArray = emvConfigureArray.getJSONArray(i)
                        val config = ClessAidConfig()
                        // Stored positions are 0-1 to a-b, 4-6 to c-e, 7-8 to f-g, 9 to h, 11-12
                        // to i-j and 17 to k.
                        config.a = if (!dataArray.get(0).toString().isEmpty()) dataArray.get(0).toString() else ""

                        config.b = if (!dataArray.get(1).toString().isEmpty()) dataArray.get(1).toString() else ""

                        try {
                            dataArray.get(2).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(3).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        config.c = if (!dataArray.get(4).toString().isEmpty()) dataArray.get(4).toString() else ""
                        config.d = if (!dataArray.get(5).toString().isEmpty()) dataArray.get(5).toString() else ""
                        config.e = if (!dataArray.get(6).toString().isEmpty()) dataArray.get(6).toString() else ""

                        // f and g fall back to 0 when the text is not a whole number. For example
                        // "12" gives 12, while "1.5" or "null" gives 0.
                        config.f = try {
                            dataArray.get(7).toString().toInt()
                        } catch (e: NumberFormatException) {

                            0
                        }

                        config.g = try {
                            dataArray.get(8).toString().toInt()
                        } catch (e: NumberFormatException) {

                            0
                        }

                        config.h = if (!dataArray.get(9).toString().isEmpty()) dataArray.get(9).toString() else ""

                        if (!dataArray.get(10).toString().isEmpty()) dataArray.get(10).toString()

                        config.i = if (!dataArray.get(11).toString().isEmpty()) dataArray.get(11).toString() else ""
                        config.j = if (!dataArray.get(12).toString().isEmpty()) dataArray.get(12).toString() else ""

                        if (!dataArray.get(13).toString().isEmpty()) dataArray.get(13).toString()

                        try {
                            dataArray.get(14).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(15).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        try {
                            dataArray.get(16).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }

                        config.k = if (!dataArray.get(17).toString().isEmpty()) dataArray.get(17).toString() else ""

                        try {
                            dataArray.get(18).toString().toInt()
                        } catch (e: NumberFormatException) {

                        }


                        clessAidConfigList.add(config)
                    }
                }
            }
        } catch (e: Exception) {

        }

        // An empty list fails the whole contactless stage, and loadEmvConfig then returns -1.
        if (clessAidConfigList.isEmpty()) {
            result!!.Fail(  "CLESS AID Get Empty")
            return false
        }

        // Each AID is loaded once, and for one AID a second time below. Any rejected load stops
        // everything.
        for (aidConfig in clessAidConfigList) {
            val ava = clessAidMap[aidConfig.a]
            val tlvBuilder = TlvUtil.TlvBuilder()

            putTag(40710, aidConfig.a, tlvBuilder, ava)

            if (ava == null || ava.get(57143) == null) {
                // No value for tag 57143 in the XML: derive one from the AID's RID
                val aid = HexUtil.hexToBytes(aidConfig.a)
                // An AID that does not parse or has fewer than 5 bytes leaves ludol empty, so no
                // value is appended for tag 57143.
                var rid: ByteArray? = null
                var ludol: ByteArray = byteArrayOf()
                if (aid != null && aid.size >= 5) {
                    rid = ByteArray(5)
                    System.arraycopy(aid, 0, rid, 0, 5)

                    // Starts as eight zero bytes. The branches below set only the first byte,
                    // except the last two: one copies a whole array and the final else empties it.
                    ludol = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

                    if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x03
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x03
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x02
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x05
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x04
                    } else if (Arrays.equals(rid, byteArrayOf()) ||
                        Arrays.equals(rid, byteArrayOf()) ||
                        Arrays.equals(rid, byteArrayOf()) ||
                        Arrays.equals(rid, byteArrayOf())
                    ) {
                        ludol[0] = 0x07
                    } else if (Arrays.equals(rid, byteArrayOf()) ||
                        Arrays.equals(rid, byteArrayOf()) ||
                        Arrays.equals(rid, byteArrayOf())
                    ) {
                        ludol[0] = 0x06
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x20
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x21
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        ludol[0] = 0x0D
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        // This branch also inspects AID bytes 5 and 6 when the AID has at least 7
                        // bytes. If neither comparison matches, ludol stays all zero and is still
                        // appended.
                        if (aid.size >= 7) {
                            val prefix2 = ByteArray(2)
                            System.arraycopy(aid, 5, prefix2, 0, 2)
                            if (Arrays.equals(prefix2, byteArrayOf())) {
                                ludol[0] = 0x2D
                            } else if (Arrays.equals(prefix2, byteArrayOf())) {
                                ludol[0] = 0x03
                            }
                        }
                    } else if (Arrays.equals(rid, byteArrayOf())) {
                        System.arraycopy(byteArrayOf(), 0, ludol, 0, 8)
                    } else {
                        ludol = byteArrayOf()
                    }
                }

                // Written right after tag 40710, so it precedes the other tags in this set.
                if (ludol.isNotEmpty()) {
                    tlvBuilder.append(57143, ludol)
                }
            } else {
                // The XML value is used as-is and removed from the table, so the copy loop below
                // does not append it a second time. ava and its value are non-null here because of
                // the check above.
                tlvBuilder.append(57143, ava.get(57143))
                ava.remove(57143)
            }

            putTag(40713, aidConfig.b, tlvBuilder, ava)
            putTag(57105, aidConfig.c, tlvBuilder, ava)
            putTag(57107, aidConfig.d, tlvBuilder, ava)
            putTag(57106, aidConfig.e, tlvBuilder, ava)
            putTag(57110, aidConfig.f.toString(), tlvBuilder, ava)
            putTag(57111, aidConfig.g.toString(), tlvBuilder, ava)
            putTag(57109, StringUtils.fill(aidConfig.h, "0", 8, true), tlvBuilder, ava)
            // Fields i and j are widened to 12 characters rather than 8 before hex conversion.
            putTag(57121, StringUtils.fill(aidConfig.i, "0", 12, true), tlvBuilder, ava)
            putTag(57120, StringUtils.fill(aidConfig.j, "0", 12, true), tlvBuilder, ava)
            putTag(24400, aidConfig.k, tlvBuilder, ava)

            // Copies the XML leftovers in ascending tag order. Under the same AID condition as the
            // second load below, an XML value for tag 57213 is dropped, so that tag enters the
            // builder only through the explicit append there.
            ava?.let {
                for (i in 0 until it.size()) {
                    val tag = it.keyAt(i)
                    if (aidConfig.a.equals("", ignoreCase = true) && tag == 57213) continue

                    val value = it.valueAt(i)
                    tlvBuilder.append(tag, value)
                }
            }

            val aidcfg = HexUtil.bytesToHex(tlvBuilder.toByteArray())

            // (false, false) marks a contactless AID set; a rejection reports the hex that was
            // refused.
            if (!emvClesss.loadConfig(aidcfg, false, false)) {
                result!!.Fail(   "CLESS AID Load Fail " + aidcfg)
                return false
            }

            // The builder still holds every tag of the set just loaded, so the second set is the
            // first with tag 57213 = 0x20 appended at the end. Both sets are loaded into the same
            // configurator.
            if (aidConfig.a.equals("", ignoreCase = true)) {
                val refundSign = byteArrayOf(0x20)
                tlvBuilder.append(57213, refundSign)

                val refundcfg = HexUtil.bytesToHex(tlvBuilder.toByteArray())

                if (!emvClesss.loadConfig(refundcfg, false, false)) {
                    result!!.Fail( "CLESS Refund AID Load Fail " + refundcfg)
                    return false
                }
            }
        }

        return true;
    }

    /**
     * Each element child of the root becomes one SparseArray of tag to bytes. Tag numbers come
     * from the hex key attribute, and values go through hexToBytesPadded. A child whose key does
     * not parse prints a trace and is skipped. Returns null after IO or XML errors, and context
     * must be non-null.
     */
    fun parseAidXml(fileName: String, context: Context?): Map<String, SparseArray<ByteArray>>? {
        try {
            context!!.assets.open(fileName).use { inputStream ->
                val factory = DocumentBuilderFactory.newInstance()
                val builder = factory.newDocumentBuilder()
                val document = builder.parse(inputStream)
                val root = document.documentElement
                val result = LinkedHashMap<String, SparseArray<ByteArray>>()
                val aidNodes = root.childNodes
                for (i in 0 until aidNodes.length) {
                    val aidNode = aidNodes.item(i)
                    if (aidNode !is Element) continue
                    val dataList = SparseArray<ByteArray>()
                    var prefix: String? = null
                    val dataNodes = aidNode.childNodes
                    for (j in 0 until dataNodes.length) {
                        val dataNode = dataNodes.item(j)
                        // Elements without a key attribute are skipped. One with a key but no
                        // value attribute makes getAttributeNode return null and throws outside
                        // the inner try, so the exception leaves this method.
                        if (dataNode !is Element || !dataNode.hasAttribute("key")) continue
                        val name = dataNode.getAttributeNode("key").value
                        val `val` = dataNode.getAttributeNode("value").value
                        if ("" == name) {
                            prefix = `val`
                        }

                        try {
                            // The key is read as base 16, for example "1A" becomes tag 26. A
                            // repeated tag in one entry replaces the earlier bytes.
                            val tag: Int = name.toInt(16)
                            val s: ByteArray = HexUtil.hexToBytesPadded(`val`)
                            dataList.put(tag, s)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Entries that never set prefix are discarded. A repeated prefix replaces the
                    // earlier table but keeps its first position in the LinkedHashMap.
                    if (prefix != null) {
                        result[prefix] = dataList
                    }
                }
                // Returning from inside use still closes the asset stream before the map reaches
                // the caller.
                return result
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        }
        return null
    }
}
