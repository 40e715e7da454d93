/*
 * Starts a QR payment on a TransactionManager2 when invoke gets a selector that reduces to 995,
 * either from run, which passes a fixed selector, or from dispatch. It marks the owner's remote QR
 * request as started, then requires two non-empty string entries in customData, and reports error
 * E131 to the owner's transaction manager callback when either is missing. With both present, it
 * records the parsed amount, installs a TransactionCallback, and packs the last known location,
 * the current date and time and all customData entries into one JSON-valued DataField on the
 * request. A flow entry selects the predefined flow, where one matching value completes the
 * transaction locally with an empty payload, while every other path enqueues the remote QR call.
 * Key strings are built at run time by shifting code points through CharCodec with seed-derived
 * salts.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable wrapper that holds the inputs for a single QR transaction start and applies them to its
 * owner when run.
 */
public class QrTransactionTask implements Runnable {

    /**
     * Always passes the same fixed selector, so whether running the task starts anything depends
     * on the divisor that invoke derives from DispatchSeed.
     */
    @Override
    public void run() {
        invoke(108092);
    }

    /**
     * Combines the caller's seed with a value derived from the StringDecryptor seed and a fixed
     * mask, leaving the actual mixing to BitMixer.mix.
     */
    public static int mixSeed(int seed) {
        int newSeed = StringDecryptor.getSeedInt();
        return BitMixer.mix(seed, newSeed ^ 0x749adbd6);
    }

    /**
     * Manager whose amount, manual flag, remote QR request, callbacks and payment session are all
     * changed in place by invoke.
     */
    final TransactionManager2 owner;
    /**
     * Copied onto the remote QR request before any customData checks, so it is set even when the
     * start later fails with E131.
     */
    final String qrTransactionId;
    /**
     * Raw map whose looked-up values are cast to String, so a non-String value under one of the
     * looked-up keys raises ClassCastException.
     */
    final Map customData;

    /**
     * Stores the three references as given, so later changes the caller makes to customData are
     * visible when the task runs.
     */
    QrTransactionTask(TransactionManager2 owner, String qrTransactionId, Map customData) {
        this.owner = owner;
        this.qrTransactionId = qrTransactionId;
        this.customData = customData;
    }

    /**
     * Public entry that forwards any selector to invoke; the extra arguments are never read there,
     * and the result is always null.
     */
    public Object dispatch(int seed, Object... args) {
        return invoke(seed, args);
    }

    /**
     * Every path returns null, so callers learn the outcome only through the owner's callbacks or
     * through an exception.
     */
    private Object invoke(int seed, Object... args) {
        // Only the selector that reduces to 995 starts the QR transaction
        if (seed % (DispatchSeed.getSeedInt() ^ 0xeaea77f8) == 995) {
            // The cast keeps the low 16 bits of the seed-derived value, so the salt is
            // sign-extended when it is added as an int in the loop below.
            short logSalt = (short) (PrimarySeed.getSeedInt() ^ 0xffff9fd1);
            // Each decoding loop writes into a fixed-size buffer, so the reader must yield no more
            // code points than the buffer length, 14 here, or the store throws
            // ArrayIndexOutOfBoundsException.
            int[] logChars = new int[14];
            CodePointReader logReader = new CodePointReader("");
            int logLength = 0;
            while (logReader.hasNext()) {
                int codePoint = logReader.nextCodePoint();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each code point is moved down by twice the salt plus its index; for a salt of 3,
                // the code point at index 2 is shifted by 8 before CharCodec maps it back.
                logChars[logLength] = codec.fromValue(codec.toValue(codePoint) - (logSalt + logSalt + logLength));
                logLength++;
            }
            SoftPosLogger.d(new String(logChars, 0, logLength));
            // Resets the owner's amount holder and sets manual mode before validation, and the
            // E131 path below does not undo these settings.
            QrTransactionTask.this.owner.setInvAmount(new QrPaymentData());
            QrTransactionTask.this.owner.setManual(true);
            QrTransactionTask.this.owner.getRemoteQrRequest().setQrTransactionId(qrTransactionId);
            QrTransactionTask.this.owner.getRemoteQrRequest().setCallState(CallStateType.STARTED);

            short referenceSalt = (short) (MaskSeed.getSeedInt() ^ 0xe9b);
            int[] referenceChars = new int[3];
            CodePointReader referenceReader = new CodePointReader("");
            int referenceLength = 0;
            while (referenceReader.hasNext()) {
                int codePoint = referenceReader.nextCodePoint();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Here the offset is the salt XOR the index, so index 0 is shifted by the bare
                // salt and later positions flip its low bits.
                referenceChars[referenceLength] = codec.fromValue(codec.toValue(codePoint) + (referenceSalt ^ referenceLength));
                referenceLength++;
            }
            String referenceKey = new String(referenceChars, 0, referenceLength);

            // An entry that is present but empty is treated exactly like a missing one, and both
            // fall through to the E131 error.
            if (customData.get(referenceKey) != null && !((String) customData.get(referenceKey)).isEmpty()) {
                short amountSalt = (short) (OffsetSeed.getSeedInt() ^ 0x2109);
                short amountShift = (short) (OffsetSeed.getSeedInt() ^ 0x2b3b);
                int[] amountChars = new int[17];
                CodePointReader amountReader = new CodePointReader("");
                int amountLength = 0;
                while (amountReader.hasNext()) {
                    int codePoint = amountReader.nextCodePoint();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    amountChars[amountLength] = codec.fromValue(codec.toValue(codePoint) - (amountSalt + amountLength) - amountShift);
                    amountLength++;
                }
                String amountKey = new String(amountChars, 0, amountLength);

                if (customData.get(amountKey) != null && !((String) customData.get(amountKey)).isEmpty()) {
                    // Long.parseLong accepts only an optional sign and digits, so "1250" gives
                    // 1250 while "12.50" throws NumberFormatException, which nothing here catches.
                    QrTransactionTask.this.owner.setForeignExAmount(Long.parseLong((String) customData.get(amountKey)));
                    // The callback wraps this task and is installed before the request is sent, so
                    // the enqueued call below can fetch it back from the owner.
                    QrTransactionTask.this.owner.setTransactionCallback(new TransactionCallback(QrTransactionTask.this));

                    // The location is read only inside the try block, but a null result would
                    // raise NullPointerException there, which the JSONException handler does not
                    // catch.
                    GeoPoint loc = QrTransactionTask.this.owner.getLocationClient().getProvider().getLastLocation();
                    List<DataField> qrCustomData = new ArrayList<>();
                    JSONObject locationDataObj = new JSONObject();
                    try {
                        short latitudeSalt = (short) (StringDecryptor.getSeedInt() ^ 0xffffd0d2);
                        short latitudeShift = (short) (StringDecryptor.getSeedInt() ^ 0xffff8dfc);
                        int[] latitudeChars = new int[8];
                        CodePointReader latitudeReader = new CodePointReader("");
                        int latitudeLength = 0;
                        while (latitudeReader.hasNext()) {
                            int codePoint = latitudeReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            latitudeChars[latitudeLength] = codec.fromValue(codec.toValue(codePoint) - (latitudeSalt + latitudeLength) + latitudeShift);
                            latitudeLength++;
                        }
                        locationDataObj.put(new String(latitudeChars, 0, latitudeLength), String.valueOf(loc.getLatitude()));

                        short longitudeSalt = (short) (BiasSeed.getSeedInt() ^ 0x7214);
                        int[] longitudeChars = new int[9];
                        CodePointReader longitudeReader = new CodePointReader("");
                        int longitudeLength = 0;
                        while (longitudeReader.hasNext()) {
                            int codePoint = longitudeReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            longitudeChars[longitudeLength] = codec.fromValue(codec.toValue(codePoint) + (longitudeSalt + longitudeSalt + longitudeSalt + longitudeLength));
                            longitudeLength++;
                        }
                        locationDataObj.put(new String(longitudeChars, 0, longitudeLength), String.valueOf(loc.getLongitude()));

                        short dateKeySalt = (short) (ShiftSeed.getSeedInt() ^ 0xffffc189);
                        int[] dateKeyChars = new int[16];
                        CodePointReader dateKeyReader = new CodePointReader("");
                        int dateKeyLength = 0;
                        while (dateKeyReader.hasNext()) {
                            int codePoint = dateKeyReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            dateKeyChars[dateKeyLength] = codec.fromValue(codec.toValue(codePoint) - (dateKeySalt + dateKeySalt + dateKeySalt + dateKeyLength));
                            dateKeyLength++;
                        }
                        String dateKey = new String(dateKeyChars, 0, dateKeyLength);

                        short datePatternSalt = (short) (OffsetSeed.getSeedInt() ^ 0x1819);
                        int[] datePatternChars = new int[6];
                        CodePointReader datePatternReader = new CodePointReader("");
                        int datePatternLength = 0;
                        while (datePatternReader.hasNext()) {
                            int codePoint = datePatternReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            datePatternChars[datePatternLength] = codec.fromValue(codec.toValue(codePoint) + (datePatternSalt + datePatternSalt + datePatternLength));
                            datePatternLength++;
                        }
                        String datePattern = new String(datePatternChars, 0, datePatternLength);
                        // SimpleDateFormat uses the default locale and time zone, and the date and
                        // time are taken from two separate Calendar.getInstance calls, so a start
                        // at 23:59:59.999 can record one day's date with the next day's time.
                        locationDataObj.put(dateKey, new SimpleDateFormat(datePattern).format(Calendar.getInstance().getTime()));

                        short timeKeySalt = (short) (PrimarySeed.getSeedInt() ^ 0xffffebe9);
                        int[] timeKeyChars = new int[16];
                        CodePointReader timeKeyReader = new CodePointReader("");
                        int timeKeyLength = 0;
                        while (timeKeyReader.hasNext()) {
                            int codePoint = timeKeyReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            timeKeyChars[timeKeyLength] = codec.fromValue(codec.toValue(codePoint) - (timeKeyLength ^ timeKeySalt));
                            timeKeyLength++;
                        }
                        String timeKey = new String(timeKeyChars, 0, timeKeyLength);

                        short timePatternSalt = (short) (ShiftSeed.getSeedInt() ^ 0xffffb70c);
                        int[] timePatternChars = new int[6];
                        CodePointReader timePatternReader = new CodePointReader("");
                        int timePatternLength = 0;
                        while (timePatternReader.hasNext()) {
                            int codePoint = timePatternReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            // KeyTable.VALUES is indexed modulo its length, so the per-position
                            // key repeats once the index passes the end of the table.
                            short tableKey = KeyTable.VALUES[timePatternLength % KeyTable.VALUES.length];
                            timePatternChars[timePatternLength] = codec.fromValue(codec.toValue(codePoint) - ((timePatternSalt + timePatternLength) ^ tableKey));
                            timePatternLength++;
                        }
                        String timePattern = new String(timePatternChars, 0, timePatternLength);
                        locationDataObj.put(timeKey, new SimpleDateFormat(timePattern).format(Calendar.getInstance().getTime()));

                        // These entries are written after the fixed fields, and JSONObject.put
                        // replaces existing keys, so a customData key equal to a location, date or
                        // time key overwrites that value.
                        for (Map.Entry<String, String> entry : (Set<Map.Entry>) customData.entrySet()) {
                            locationDataObj.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        // The exception is only printed, so a partly filled object, holding
                        // whatever fields were put before the failure, is still sent below.
                        e.printStackTrace();
                    }

                    DataField customDataField = new DataField();
                    short tagSalt = (short) (PrimarySeed.getSeedInt() ^ 0xfffff4bc);
                    short tagStep = (short) (PrimarySeed.getSeedInt() ^ 0xffffc515);
                    int[] tagChars = new int[4];
                    CodePointReader tagReader = new CodePointReader("");
                    int tagLength = 0;
                    while (tagReader.hasNext()) {
                        int codePoint = tagReader.nextCodePoint();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // Multiplication binds tighter than XOR, so the offset is (index * step) ^
                        // salt, and at index 0 it is exactly the salt.
                        tagChars[tagLength] = codec.fromValue(codec.toValue(codePoint) - (tagLength * tagStep ^ tagSalt));
                        tagLength++;
                    }
                    customDataField.setTag(new String(tagChars, 0, tagLength));
                    customDataField.setValue(locationDataObj.toString());
                    qrCustomData.add(customDataField);

                    // The request carries a single DataField whose value is the whole JSON object
                    // as a string.
                    QrTransactionTask.this.owner.getRemoteQrRequest().setCustomData(qrCustomData);

                    short flowKeySalt = (short) (PrimarySeed.getSeedInt() ^ 0xffff8142);
                    short flowKeyStep = (short) (PrimarySeed.getSeedInt() ^ 0xffff9db5);
                    int[] flowKeyChars = new int[7];
                    CodePointReader flowKeyReader = new CodePointReader("");
                    int flowKeyLength = 0;
                    while (flowKeyReader.hasNext()) {
                        int codePoint = flowKeyReader.nextCodePoint();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        short tableKey = KeyTable.VALUES[flowKeyLength % KeyTable.VALUES.length];
                        flowKeyChars[flowKeyLength] = codec.fromValue(codec.toValue(codePoint) - (tableKey ^ (flowKeyLength * flowKeyStep + flowKeySalt)));
                        flowKeyLength++;
                    }
                    String flowKey = new String(flowKeyChars, 0, flowKeyLength);

                    // Presence alone selects the predefined flow, even with an empty value, while
                    // a missing key leaves the standard flow.
                    if (customData.get(flowKey) != null) {
                        QrTransactionTask.this.owner.getRemoteQrRequest().setQrFlowType(QrStatus.PREDEFINED.ordinal());
                        String flowValue = (String) customData.get(flowKey);

                        short flowValueSalt = (short) (BiasSeed.getSeedInt() ^ 0x581a);
                        short flowValueStep = (short) (BiasSeed.getSeedInt() ^ 0x4c28);
                        int[] flowValueChars = new int[2];
                        CodePointReader flowValueReader = new CodePointReader("");
                        int flowValueLength = 0;
                        while (flowValueReader.hasNext()) {
                            int codePoint = flowValueReader.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            // The offset is (index * step) ^ salt, so the first code point is
                            // shifted by the bare salt.
                            flowValueChars[flowValueLength] = codec.fromValue(codec.toValue(codePoint) + ((flowValueLength * flowValueStep) ^ flowValueSalt));
                            flowValueLength++;
                        }

                        // Completes locally instead of calling the QR service
                        if (flowValue.equalsIgnoreCase(new String(flowValueChars, 0, flowValueLength))) {
                            // Parses the same amount entry already validated and parsed above, so
                            // a value that got this far parses the same way again.
                            long parsedAmount = Long.parseLong((String) customData.get(amountKey));
                            String reference = (String) customData.get(referenceKey);
                            QrTransactionTask.this.owner.setQrTransactionData(new QrTransactionData(parsedAmount, reference, customData));
                            // Transaction data and the empty payload are set before
                            // completeTransaction is called, so both are in place when it runs.
                            QrTransactionTask.this.owner.getPaymentSession().setPayload(new byte[0]);
                            QrTransactionTask.this.owner.completeTransaction();
                            return null;
                        }
                    } else {
                        QrTransactionTask.this.owner.getRemoteQrRequest().setQrFlowType(QrStatus.STANDARD.ordinal());
                    }

                    // enqueue returns at once, and the result arrives later through the
                    // TransactionCallback installed earlier.
                    ApiFacade.createQrTransactionCall(QrTransactionTask.this.owner.getRemoteQrRequest()).enqueue(QrTransactionTask.this.owner.getTransactionCallback());
                    return null;
                }
            }

            // Reached only when the reference or amount entry is missing or empty, after the
            // request has already been marked STARTED.
            SoftPosError error = new SoftPosError();
            error.setErrorCode(InternalErrorCodes.E131);
            // The error goes to the caller's callback before the diagnostic message is built and
            // logged.
            QrTransactionTask.this.owner.getTransactionManagerCallback().onStartTransactionError(error);
            short errorSalt = (short) (OffsetSeed.getSeedInt() ^ 0xe9a);
            short errorStep = (short) (OffsetSeed.getSeedInt() ^ 0x66c0);
            int[] errorChars = new int[58];
            CodePointReader errorReader = new CodePointReader("");
            int errorLength = 0;
            while (errorReader.hasNext()) {
                int codePoint = errorReader.nextCodePoint();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                short tableKey = KeyTable.VALUES[errorLength % KeyTable.VALUES.length];
                errorChars[errorLength] = codec.fromValue(codec.toValue(codePoint) + (tableKey ^ (errorSalt + errorSalt + errorLength * errorStep)));
                errorLength++;
            }
            SoftPosLogger.d(new String(errorChars, 0, errorLength));
            return null;
        }
        return null;
    }

    public int manager;
}
