/*
 * Holds one process-wide set of payment-terminal settings in static fields, fills them with
 * defaults when the class loads, and exposes them through public static getters, setters and
 * enable/disable toggles. The public methods do no work themselves: each passes a fixed integer
 * code, plus any argument, to dispatchExtended. dispatchExtended reduces the code modulo a value
 * from PcgRandom and either runs a setter case itself or forwards the reduced code to
 * dispatchBasic, which runs getters and toggles. Because every field is static, all callers in the
 * process read and change the same values. Host certificates are kept as byte buffers and handed
 * back as new streams on each read.
 */
package com.pelriren.softpos.utils;

import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.interfaces.DetectionListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.softpos.pin.sdk.OrientationType;
import com.softpos.pin.sdk.SoftPosPinManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.DataCodec;
import orion.acquila.libra.support.EntropySource;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.MethodNameDecoder;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.RiskWorker;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.StringDecodingProvider;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.TextDecoder;

/**
 * All members are static and there is no instance state, so the class acts as a single global
 * settings holder.
 */
public class SoftPosInfo {
    /**
     * Starts empty but is overwritten in the static block; later writes go through case 81, which
     * appends a fixed suffix when the given value lacks it.
     */
    private static String url = "";
    private static CurrencyCode currency;
    private static String safetyNetApiKey;
    private static long acquirerId;
    private static String UiName;
    private static String UiVersion;
    private static int connectionTimeoutSec;
    /**
     * Milliseconds. The setter boxes a Long, which case 73 needs for its (long) cast; an Integer
     * would throw ClassCastException there.
     */
    private static long pinAppTimeoutMs;
    /**
     * Defaults to 180000 ms and can only be lowered afterwards, because case 67 keeps the smaller
     * of the old and new values.
     */
    private static int L2HostResponseTimeoutMs;
    /**
     * Each entry holds the full bytes read from one certificate stream. Readers get copies wrapped
     * as ByteArrayInputStream (case 26), so the stored buffers are never consumed by a read.
     */
    private static List<ByteArrayOutputStream> HostCertificateList;
    private static String HostName;
    private static String TestUIIP;
    private static int TestUIPort;
    /**
     * Stored and returned as the same array reference with no copy, so a caller that changes the
     * array after setting or getting it changes this value too.
     */
    private static byte[] testUICert;
    private static int BeepSampleRate;
    private static boolean nfcForegroundDispatch;
    private static int PayloadStoreTimeoutMs;
    private static String pinAppPackageName;
    private static String pinAppVersion;
    private static String pinAppLanguage;
    private static char forceAmountDecimalSeparator;
    private static char forceAmountThousandSeparator;
    private static boolean pinAppAutoKill;
    private static int displayID;
    private static boolean cookieManager;
    private static int isoDepTimeoutMs;
    private static boolean askPinOnRefund;
    private static boolean fileLogging;
    private static String fileLogPath;
    private static String fileNameId;
    private static boolean certExract;
    private static boolean geoCoordinates;
    private static boolean LogApiDisable;
    /**
     * Holds an OrientationType ordinal, or -1 while unset; case 36 maps a negative value to null
     * and otherwise indexes OrientationType.values() with it.
     */
    private static int pinOrientation;
    private static String LogApiURL;
    static {
        // Default values below are decoded from obfuscated strings at class load
        int urlSeed = SeedSource.randomInt();
        // XNOR of urlSeed and the constant, truncated to 16 bits: bits that agree in both become 1
        // and the rest become 0. Together with the character position, this key shapes each
        // character's offset below.
        short urlKey = (short) (~urlSeed & ~0x217e | 0x217e & urlSeed);
        // The capacity caps the result at 23 characters; a longer code sequence from the cursor
        // would throw ArrayIndexOutOfBoundsException.
        int[] urlChars = new int[23];
        CharCursor urlCursor = new CharCursor("");
        int urlLength = 0;
        while (urlCursor.hasNext()) {
            int code = urlCursor.next();
            // The same codec turns the code into a number and later turns the adjusted number back
            // into a character code, so the subtraction below works on that number.
            IntCodec codec = IntCodec.of(code);
            int value = codec.toValue(code);
            // The key-table entry cycles with the position, so position KeyTable.keys.length
            // reuses entry 0.
            short tableKey = KeyTable.keys[urlLength % KeyTable.keys.length];
            int sum = urlKey;
            int addend = urlLength;
            // Adds urlLength to urlKey without using +. XOR gives the sum without carries, and AND
            // shifted left gives the carries; this repeats until no carry is left. For example, 3
            // and 5 pass through sum/carry pairs 6/2, 4/4 and 0/8 to reach 8/0, which is 8.
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = partial;
            }
            // Subtracts the key-table entry XORed with (urlKey + position) from the numeric value,
            // then converts the result back to a character code.
            urlChars[urlLength] = codec.fromValue(value - (tableKey ^ sum));
            // Equals urlLength + 1: for 4 it gives 5 + 0, and for 5 it gives 5 + 1.
            urlLength = (urlLength | 1) + (urlLength & 1);
        }
        // Only the first urlLength slots are used, so the unused capacity of the array does not
        // become part of the string.
        url = new String(urlChars, 0, urlLength);
        currency = CurrencyCode.EUR;
        int keySeed = SeedGenerator.nextSeed();
        // Uses the same XNOR-with-constant construction as the url key.
        short keyMask = (short) (~keySeed & ~0x43bf | 0x43bf & keySeed);
        int[] keyChars = new int[39];
        CharCursor keyCursor = new CharCursor("");
        int keyLength = 0;
        while (keyCursor.hasNext()) {
            int code = keyCursor.next();
            IntCodec codec = IntCodec.of(code);
            // The subtracted amount is the position XOR keyMask, so each character's offset
            // depends on its place in the string.
            keyChars[keyLength] = codec.fromValue(codec.toValue(code) - (~keyLength & keyMask | ~keyMask & keyLength));
            // Increments keyLength by carry propagation. Starting from 3, the steps give 2 with
            // carry 2, then 0 with carry 4, then 4 with no carry.
            int carry = 1;
            while (carry != 0) {
                int partial = keyLength ^ carry;
                carry = (keyLength & carry) << 1;
                keyLength = partial;
            }
        }
        safetyNetApiKey = new String(keyChars, 0, keyLength);
        // The setter boxes a Long, which case 52 unboxes with a (long) cast.
        acquirerId = 400025L;
        // The decrypt call receives a 16-bit key made from a PcgRandom value XORed with a
        // constant.
        UiName = StringDecryptor.decrypt("", (short) (PcgRandom.nextInt() ^ 0x7da2));
        int versionSeed = MersenneRandom.nextInt();
        // XNOR of versionSeed with 0x1517, since 0xffffeae8 is the bitwise complement of 0x1517.
        short versionMask = (short) ((~versionSeed | 0x1517) & (versionSeed | 0xffffeae8));
        // Per-position step: character i is offset by (i * versionStep) XOR versionMask, as
        // computed just below.
        short versionStep = (short) (MersenneRandom.nextInt() ^ 0xffffa8df);
        int[] versionChars = new int[3];
        CharCursor versionCursor = new CharCursor("");
        int versionLength = 0;
        while (versionCursor.hasNext()) {
            int code = versionCursor.next();
            IntCodec codec = IntCodec.of(code);
            int value = codec.toValue(code);
            int offset = versionLength * versionStep;
            versionChars[versionLength] = codec.fromValue(value - (~offset & versionMask | ~versionMask & offset));
            int carry = 1;
            while (carry != 0) {
                int partial = versionLength ^ carry;
                carry = (versionLength & carry) << 1;
                versionLength = partial;
            }
        }
        UiVersion = new String(versionChars, 0, versionLength);
        // Measured in seconds, unlike the millisecond timeouts set next (60000 and 180000 ms).
        connectionTimeoutSec = 30;
        pinAppTimeoutMs = 60 * 1000;
        L2HostResponseTimeoutMs = 180 * 1000;
        // Starts empty; certificates are added only through setHostCertificate or
        // setHostCertificateList.
        HostCertificateList = new ArrayList<ByteArrayOutputStream>();
        HostName = "";
        int ipSeed = ScrambledRandom.nextInt();
        // XOR (not XNOR) of ipSeed with the constant, giving the base offset. Character i is then
        // offset by i * ipStep + ipBase.
        short ipBase = (short) (~ipSeed & 0x3d07 | ~0x3d07 & ipSeed);
        short ipStep = (short) (ScrambledRandom.nextInt() ^ 0x4b4b);
        int[] ipChars = new int[13];
        CharCursor ipCursor = new CharCursor("");
        int ipLength = 0;
        while (ipCursor.hasNext()) {
            int code = ipCursor.next();
            IntCodec codec = IntCodec.of(code);
            int value = codec.toValue(code);
            short tableKey = KeyTable.keys[ipLength % KeyTable.keys.length];
            int offset = ipLength * ipStep + ipBase;
            // The subtracted amount is tableKey XOR offset, written here as (NOT a OR NOT b) AND
            // (a OR b).
            ipChars[ipLength] = codec.fromValue(value - ((~tableKey | ~offset) & (tableKey | offset)));
            ipLength++;
        }
        TestUIIP = new String(ipChars, 0, ipLength);
        TestUIPort = 5744;
        testUICert = null;
        BeepSampleRate = 44100;
        nfcForegroundDispatch = false;
        PayloadStoreTimeoutMs = 180 * 1000;
        // Java evaluates the arguments from left to right, so the first MersenneRandom value goes
        // into the first key and the second value into the second key.
        pinAppPackageName = TextDecoder.decode("", (short) (MersenneRandom.nextInt() ^ 0xffff8554),
                (short) (MersenneRandom.nextInt() ^ 0xffffa14c));
        pinAppVersion = "";
        int languageSeed = SeededRandom.getSeedInt();
        // XOR of languageSeed with the constant 0xcb7.
        short languageBase = (short) (~languageSeed & 0xcb7 | ~0xcb7 & languageSeed);
        short languageStep = (short) (SeededRandom.getSeedInt() ^ 0x2ec3);
        int[] languageChars = new int[2];
        CharCursor languageCursor = new CharCursor("");
        int languageLength = 0;
        while (languageCursor.hasNext()) {
            int code = languageCursor.next();
            IntCodec codec = IntCodec.of(code);
            int value = codec.toValue(code);
            short tableKey = KeyTable.keys[languageLength % KeyTable.keys.length];
            // Copies languageBase into offset, then the loop adds carry to it. Because both start
            // equal, the result is double the base: for 3, the steps give 0 with carry 6, then 6
            // with no carry.
            int carry = languageBase;
            int offset = carry;
            while (carry != 0) {
                int partial = offset ^ carry;
                carry = (carry & offset) << 1;
                offset = partial;
            }
            int addend = languageLength * languageStep;
            // Adds languageLength * languageStep to the doubled base using the same carry loop.
            while (addend != 0) {
                int partial = offset ^ addend;
                addend = (addend & offset) << 1;
                offset = partial;
            }
            int mixed = (~tableKey | ~offset) & (tableKey | offset);
            // (a AND b) + (a OR b) equals a + b, so this field adds the mixed key instead of
            // subtracting it. For example, 6 and 3 give 2 + 7 = 9.
            languageChars[languageLength] = codec.fromValue((mixed & value) + (value | mixed));
            languageLength = (languageLength | 1) + (languageLength & 1);
        }
        pinAppLanguage = new String(languageChars, 0, languageLength);
        forceAmountDecimalSeparator = 0;
        forceAmountThousandSeparator = 0;
        pinAppAutoKill = false;
        displayID = 0;
        cookieManager = false;
        isoDepTimeoutMs = 2000;
        askPinOnRefund = false;
        fileLogging = false;
        fileLogPath = "";
        fileNameId = "";
        certExract = false;
        // These two flags start true, unlike the other boolean settings here.
        geoCoordinates = true;
        LogApiDisable = true;
        // -1 marks that no orientation has been chosen, so getPinOrientation returns null until
        // setPinOrientation is called.
        pinOrientation = -1;
        LogApiURL = "";
    }

    // Handles toggles and getters; the code is reduced modulo a runtime key
    public static Object dispatchBasic(int code, Object ...args) {
        // Java's % keeps the sign of code, so a negative code gives a remainder of zero or below
        // and falls through to null. A divisor of zero would throw ArithmeticException. Cases 3 to
        // 52 cover getters and toggles.
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 52:
                // (long) on an Object unboxes a Long; an Integer argument would throw
                // ClassCastException, which setAcquirerId avoids by taking a long parameter.
                acquirerId = (long) args[0];
                return null;
            case 51:
                return askPinOnRefund;
            case 50:
                return pinAppAutoKill;
            case 49:
                return LogApiDisable;
            case 48:
                return geoCoordinates;
            case 47:
                return nfcForegroundDispatch;
            case 46:
                return fileLogging;
            case 45:
                return cookieManager;
            case 44:
                return certExract;
            case 43:
                return url;
            case 42:
                return UiVersion;
            case 41:
                return UiName;
            case 40:
                return TestUIPort;
            case 39:
                return TestUIIP;
            case 38:
                return testUICert;
            case 37:
                return safetyNetApiKey;
            case 36:
                // An unset orientation returns null rather than indexing the enum with -1.
                if (pinOrientation < 0)
                    return null;
                return OrientationType.values()[pinOrientation];
            case 35:
                return pinAppVersion;
            case 34:
                return pinAppTimeoutMs;
            case 33:
                return pinAppPackageName;
            case 32:
                return pinAppLanguage;
            case 31:
                return PayloadStoreTimeoutMs;
            case 30:
                return LogApiURL;
            case 29:
                return L2HostResponseTimeoutMs;
            case 28:
                return isoDepTimeoutMs;
            case 27:
                return HostName;
            case 26:
                // Builds a new list of new streams, each over a copy of one buffer's bytes.
                // Callers can read or close these streams, and change the list, without affecting
                // HostCertificateList.
                List<InputStream> tempHostCertificateList = new ArrayList<>();
                for (ByteArrayOutputStream bao : HostCertificateList) {
                    tempHostCertificateList.add(new ByteArrayInputStream(bao.toByteArray()));
                }
                return tempHostCertificateList;
            case 25:
                return forceAmountThousandSeparator;
            case 24:
                return forceAmountDecimalSeparator;
            case 23:
                return fileNameId;
            case 22:
                return fileLogPath;
            case 21:
                return displayID;
            case 20:
                // The listener lives in a static field of RiskWorker, not in this class, so this
                // getter and case 57 share it with that class.
                return RiskWorker.listener;
            case 19:
                return currency;
            case 18:
                return connectionTimeoutSec;
            case 17:
                return BeepSampleRate;
            case 16:
                return acquirerId;
            case 15:
                askPinOnRefund = true;
                return null;
            case 14:
                pinAppAutoKill = true;
                return null;
            case 13:
                geoCoordinates = true;
                return null;
            case 12:
                nfcForegroundDispatch = true;
                return null;
            case 11:
                // The path form turns logging on and stores the path. The form without a path
                // (case 10) turns logging on and keeps any earlier path.
                fileLogging = true;
                fileLogPath = (String) args[0];
                return null;
            case 10:
                fileLogging = true;
                return null;
            case 9:
                // Among the toggles, only the cookie ones return a value: true here and false in
                // case 3. The public enable and disable methods unbox that value, so a null result
                // there would throw NullPointerException.
                cookieManager = true;
                return true;
            case 8:
                askPinOnRefund = false;
                return null;
            case 7:
                pinAppAutoKill = false;
                return null;
            case 6:
                geoCoordinates = false;
                return null;
            case 5:
                nfcForegroundDispatch = false;
                return null;
            case 4:
                fileLogging = false;
                return null;
            case 3:
                cookieManager = false;
                return false;
        }
        // Unmatched remainders return null; a getter declared with a primitive return type would
        // then throw NullPointerException when it unboxes the result.
        return null;
    }

    // Handles setters and passes any other code on to dispatchBasic
    public static Object dispatchExtended(int code, Object ...args) {
        // The reduced value, not the original code, is passed on to dispatchBasic, which reduces
        // it again with a fresh PcgRandom call.
        int reduced = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (reduced) {
            case 81: {
                String value = (String) args[0];
                int baseSeed = SeededRandom.getSeedInt();
                // XNOR of baseSeed with 0x380a, since 0xffffc7f5 is its complement.
                short base = (short) ((~baseSeed | 0xffffc7f5) & (baseSeed | 0x380a));
                int shiftSeed = SeededRandom.getSeedInt();
                // XOR of shiftSeed with 0x7b85; shift is subtracted from each character's total at
                // the end.
                short shift = (short) (~shiftSeed & 0x7b85 | ~0x7b85 & shiftSeed);
                int[] suffixChars = new int[1];
                CharCursor suffixCursor = new CharCursor("");
                int suffixLength = 0;
                while (suffixCursor.hasNext()) {
                    int charCode = suffixCursor.next();
                    IntCodec codec = IntCodec.of(charCode);
                    int addend = codec.toValue(charCode);
                    // The offset is base + position; the loop then adds the numeric value by carry
                    // propagation before shift is subtracted.
                    int offset = base + suffixLength;
                    while (addend != 0) {
                        int partial = offset ^ addend;
                        addend = (addend & offset) << 1;
                        offset = partial;
                    }
                    suffixChars[suffixLength] = codec.fromValue(offset - shift);
                    suffixLength = (suffixLength | 1) + (suffixLength & 1);
                }
                String suffix = new String(suffixChars, 0, suffixLength);
                // Appends the suffix only when it is absent, so setting the same input twice
                // stores the same URL and never doubles the suffix.
                if (!value.endsWith(suffix)) {
                    url = value + suffix;
                    return null;
                }
                url = value;
                return null;
            }
            case 80:
                UiVersion = (String) args[0];
                return null;
            case 79:
                UiName = (String) args[0];
                return null;
            case 78:
                TestUIPort = (int) args[0];
                return null;
            case 77:
                TestUIIP = (String) args[0];
                return null;
            case 76:
                testUICert = (byte[]) args[0];
                return null;
            case 75:
                // Stores only the ordinal; a null orientation would throw NullPointerException at
                // ordinal().
                pinOrientation = ((OrientationType) args[0]).ordinal();
                return null;
            case 74:
                pinAppVersion = (String) args[0];
                return null;
            case 73:
                pinAppTimeoutMs = (long) args[0];
                return null;
            case 72:
                pinAppPackageName = (String) args[0];
                return null;
            case 71:
                // The assignment's value is what gets passed on, so the stored language and the
                // one given to SoftPosPinManager are the same string.
                SoftPosPinManager.setLanguage(pinAppLanguage = (String) args[0]);
                return null;
            case 70:
                PayloadStoreTimeoutMs = (int) args[0];
                return null;
            case 69: {
                String value = (String) args[0];
                int suffixSeed = SeedSource.randomInt();
                // The key passed to decodeString is an XNOR of the seed with 0x3bfb.
                String suffix = StringDecodingProvider.decodeString("", (short) (~suffixSeed & ~0x3bfb | 0x3bfb & suffixSeed));
                // Uses the same append-only-if-missing rule as setUrl, so a log URL that already
                // ends with the suffix is stored unchanged.
                if (!value.endsWith(suffix)) {
                    LogApiURL = value + suffix;
                    return null;
                }
                LogApiURL = value;
                return null;
            }
            case 68:
                LogApiDisable = (boolean) args[0];
                return null;
            case 67:
                // Keeps the smaller value: from the default 180000, setting 60000 stores 60000,
                // and a later 200000 leaves it at 60000.
                L2HostResponseTimeoutMs = Math.min((int) args[0], L2HostResponseTimeoutMs);
                return null;
            case 66:
                isoDepTimeoutMs = (int) args[0];
                return null;
            case 65:
                HostName = (String) args[0];
                return null;
            case 64: {
                // Arrays.asList wraps the array as a fixed-size view without copying, then
                // re-enters through the List setter, so the clear-and-reload rule of case 63
                // applies.
                List<InputStream> tempHostCertificateList = Arrays.asList((InputStream[]) args[0]);
                setHostCertificateList(tempHostCertificateList);
                return null;
            }
            case 63: {
                List<InputStream> tempHostCertificateList = (List<InputStream>) args[0];
                // The list is cleared before reading. If a stream throws IOException, the list
                // keeps only the certificates read before it, and the error is logged and rethrown
                // as RuntimeException.
                HostCertificateList.clear();
                for (InputStream is : tempHostCertificateList) {
                    try {
                        HostCertificateList.add(DataCodec.readStream(is));
                    } catch (IOException e) {
                        short first = (short) (SeededRandom.getSeedInt() ^ 0x6a4f);
                        int secondSeed = SeededRandom.getSeedInt();
                        SoftPosLogger.e(MethodNameDecoder.padString("", first, (short) ((~secondSeed | 0xffffeda0) & (secondSeed | 0x125f))), e.getMessage());
                        throw new RuntimeException(e);
                    }
                }
                // certExract is reset to false only after every stream has been read; a failure
                // skips this reset.
                certExract = false;
                return null;
            }
            case 62: {
                InputStream is = (InputStream) args[0];
                try {
                    // Appends to the existing list without clearing it, unlike case 63.
                    HostCertificateList.add(DataCodec.readStream(is));
                } catch (IOException e) {
                    int errorSeed = EntropySource.nextInt();
                    short errorMask = (short) ((~errorSeed | 0xffffa106) & (errorSeed | 0x5ef9));
                    int[] messageChars = new int[20];
                    CharCursor messageCursor = new CharCursor("");
                    int messageLength = 0;
                    while (messageCursor.hasNext()) {
                        int charCode = messageCursor.next();
                        IntCodec codec = IntCodec.of(charCode);
                        int value = codec.toValue(charCode);
                        short tableKey = KeyTable.keys[messageLength % KeyTable.keys.length];
                        // The offset is 2 * errorMask + position; the character is the numeric
                        // value plus (tableKey XOR offset).
                        int offset = errorMask + errorMask + messageLength;
                        messageChars[messageLength] = codec.fromValue((~tableKey & offset | ~offset & tableKey) + value);
                        int carry = 1;
                        while (carry != 0) {
                            int partial = messageLength ^ carry;
                            carry = (messageLength & carry) << 1;
                            messageLength = partial;
                        }
                    }
                    // Logs the rebuilt message with the cause's text, then rethrows, so the
                    // certificate is not added and certExract keeps its old value.
                    SoftPosLogger.e(new String(messageChars, 0, messageLength), e.getMessage());
                    throw new RuntimeException(e);
                }
                certExract = false;
                return null;
            }
            case 61:
                forceAmountThousandSeparator = (char) args[0];
                return null;
            case 60:
                forceAmountDecimalSeparator = (char) args[0];
                return null;
            case 59:
                fileNameId = (String) args[0];
                return null;
            case 58:
                displayID = (int) args[0];
                return null;
            case 57:
                // Writes the shared RiskWorker field that case 20 reads back.
                RiskWorker.listener = (DetectionListener) args[0];
                return null;
            case 56:
                currency = (CurrencyCode) args[0];
                return null;
            case 55:
                connectionTimeoutSec = (int) args[0];
                return null;
            case 54:
                certExract = (boolean) args[0];
                return null;
            case 53:
                BeepSampleRate = (int) args[0];
                return null;
        }
        // Every code outside 53 to 81 is handled by dispatchBasic.
        return dispatchBasic(reduced, args);
    }

    public static boolean disableCookieManager() {
        // The boolean cast needs a Boolean result; a null from dispatch would throw
        // NullPointerException.
        return (boolean) dispatchExtended(22161);
    }

    public static void disableFileLogging() {
        dispatchExtended(55399);
    }

    public static void disableForegroundDispatch() {
        dispatchExtended(36935);
    }

    public static void disableGeoCoordinates() {
        dispatchExtended(23395);
    }

    public static void disablePinAppAutoKill() {
        dispatchExtended(6162);
    }

    public static void disablePinOnRefund() {
        dispatchExtended(115722);
    }

    public static boolean enableCookieManager() {
        return (boolean) dispatchExtended(52942);
    }

    public static void enableFileLogging() {
        dispatchExtended(109569);
    }

    public static void enableFileLogging(String path) {
        // Passes the path as args[0], which case 11 stores alongside turning logging on.
        dispatchExtended(45558, path);
    }

    public static void enableForegroundDispatch() {
        dispatchExtended(98492);
    }

    public static void enableGeoCoordinates() {
        dispatchExtended(33250);
    }

    public static void enablePinAppAutoKill() {
        dispatchExtended(86184);
    }

    public static void enablePinOnRefund() {
        dispatchExtended(91109);
    }

    public static long getAcquirerId() {
        return (long) dispatchExtended(76338);
    }

    public static int getBeepSampleRate() {
        return (int) dispatchExtended(76339);
    }

    public static int getConnectionTimeoutSec() {
        return (int) dispatchExtended(118194);
    }

    public static CurrencyCode getCurrency() {
        return (CurrencyCode) dispatchExtended(107116);
    }

    public static DetectionListener getDetectionListener() {
        return (DetectionListener) dispatchExtended(55415);
    }

    public static int getDisplayID() {
        return (int) dispatchExtended(20948);
    }

    public static String getFileLogPath() {
        return (String) dispatchExtended(89885);
    }

    public static String getFileNameId() {
        return (String) dispatchExtended(45570);
    }

    public static char getForceAmountDecimalSeparator() {
        return (char) dispatchExtended(70191);
    }

    public static char getForceAmountThousandSeparator() {
        return (char) dispatchExtended(82502);
    }

    public static List<InputStream> getHostCertificateList() {
        // The unchecked cast relies on case 26 returning a List of InputStream, and each call
        // produces new streams.
        return (List<InputStream>) dispatchExtended(73886);
    }

    public static String getHostName() {
        return (String) dispatchExtended(77580);
    }

    public static int getIsoDepTimeoutMs() {
        return (int) dispatchExtended(108356);
    }

    public static int getL2HostResponseTimeoutMs() {
        return (int) dispatchExtended(17263);
    }

    public static String getLogApiURL() {
        return (String) dispatchExtended(96048);
    }

    public static int getPayloadStoreTimeoutMs() {
        return (int) dispatchExtended(8648);
    }

    public static String getPinAppLanguage() {
        return (String) dispatchExtended(71430);
    }

    public static String getPinAppPackageName() {
        return (String) dispatchExtended(30808);
    }

    public static long getPinAppTimeoutMs() {
        return (long) dispatchExtended(3727);
    }

    public static String getPinAppVersion() {
        return (String) dispatchExtended(94822);
    }

    public static OrientationType getPinOrientation() {
        // Returns null while no orientation has been set.
        return (OrientationType) dispatchExtended(39428);
    }

    public static String getSafetyNetApiKey() {
        return (String) dispatchExtended(62818);
    }

    public static byte[] getTestUICert() {
        // Returns the stored array itself, not a copy.
        return (byte[]) dispatchExtended(46816);
    }

    public static String getTestUIIP() {
        return (String) dispatchExtended(71437);
    }

    public static int getTestUIPort() {
        return (int) dispatchExtended(55435);
    }

    public static String getUiName() {
        return (String) dispatchExtended(61591);
    }

    public static String getUiVersion() {
        return (String) dispatchExtended(116987);
    }

    public static String getUrl() {
        return (String) dispatchExtended(75134);
    }

    public static boolean isCertExract() {
        return (boolean) dispatchExtended(100986);
    }

    public static boolean isCookieManagerEnabled() {
        return (boolean) dispatchExtended(84984);
    }

    public static boolean isFileLoggingEnabled() {
        return (boolean) dispatchExtended(9894);
    }

    public static boolean isForegroundDispatchEnabled() {
        return (boolean) dispatchExtended(23436);
    }

    public static boolean isGeoCoordinates() {
        return (boolean) dispatchExtended(34516);
    }

    public static boolean isLogApiDisable() {
        return (boolean) dispatchExtended(104684);
    }

    public static boolean isPinAppAutoKillEnabled() {
        return (boolean) dispatchExtended(87451);
    }

    public static boolean isPinOnRefundEnabled() {
        return (boolean) dispatchExtended(38212);
    }

    public static void setAcquirerId(long acquirerId) {
        // The long parameter is boxed to Long, which is what case 52's (long) cast expects.
        dispatchExtended(109611, acquirerId);
    }

    public static void setBeepSampleRate(int beepSampleRate) {
        dispatchExtended(59141, beepSampleRate);
    }

    public static void setCertExract(boolean certExract) {
        dispatchExtended(88686, certExract);
    }

    public static void setConnectionTimeoutSec(int connectionTimeoutSec) {
        dispatchExtended(76377, connectionTimeoutSec);
    }

    public static void setCurrency(CurrencyCode currency) {
        dispatchExtended(98536, currency);
    }

    public static void setDetectionListener(DetectionListener detectionListener) {
        dispatchExtended(1288, detectionListener);
    }

    public static void setDisplayID(int displayID) {
        dispatchExtended(18523, displayID);
    }

    public static void setFileNameId(String fileNameId) {
        dispatchExtended(71457, fileNameId);
    }

    public static void setForceAmountDecimalSeparator(char forceAmountDecimalSeparator) {
        dispatchExtended(50531, forceAmountDecimalSeparator);
    }

    public static void setForceAmountThousandSeparator(char forceAmountThousandSeparator) {
        dispatchExtended(17295, forceAmountThousandSeparator);
    }

    public static void setHostCertificate(InputStream hostCertificate) {
        // Adds one certificate to those already stored.
        dispatchExtended(66536, hostCertificate);
    }

    public static void setHostCertificateList(List<InputStream> hostCertificateList) {
        // Replaces every stored certificate with the contents of the given streams.
        dispatchExtended(113315, hostCertificateList);
    }

    public static void setHostCertificateList(InputStream... hostCertificateList) {
        // Wrapping puts the whole array in args[0]. Passed bare, an InputStream[] would become the
        // varargs array itself, since it is an Object[], leaving args[0] as a single stream.
        dispatchExtended(3757, new Object[]{hostCertificateList});
    }

    public static void setHostName(String hostName) {
        dispatchExtended(65, hostName);
    }

    public static void setIsoDepTimeoutMs(int isoDepTimeoutMs) {
        dispatchExtended(49306, isoDepTimeoutMs);
    }

    public static void setL2HostResponseTimeoutMs(int l2HostResponseTimeoutMs) {
        // Can only shorten the timeout; a value above the current one is ignored.
        dispatchExtended(82544, l2HostResponseTimeoutMs);
    }

    public static void setLogApiDisable(boolean logApiDisable) {
        dispatchExtended(34536, logApiDisable);
    }

    public static void setLogApiURL(String logApiURL) {
        // A fixed suffix is appended when the given URL does not already end with it.
        dispatchExtended(86239, logApiURL);
    }

    public static void setPayloadStoreTimeoutMs(int payloadStoreTimeoutMs) {
        dispatchExtended(57927, payloadStoreTimeoutMs);
    }

    public static void setPinAppLanguage(String pinAppLanguage) {
        // Also forwards the language to SoftPosPinManager.setLanguage.
        dispatchExtended(9919, pinAppLanguage);
    }

    public static void setPinAppPackageName(String pinAppPackageName) {
        dispatchExtended(43157, pinAppPackageName);
    }

    public static void setPinAppTimeoutMs(long pinAppTimeoutMs) {
        // Boxed to Long, which case 73's (long) cast requires.
        dispatchExtended(105939, pinAppTimeoutMs);
    }

    public static void setPinAppVersion(String pinAppVersion) {
        dispatchExtended(73934, pinAppVersion);
    }

    public static void setPinOrientation(OrientationType orientation) {
        // Only the ordinal is kept; getPinOrientation maps it back through
        // OrientationType.values().
        dispatchExtended(61625, orientation);
    }

    public static void setTestUICert(byte[] testUICert) {
        // Wrapping places the byte array in args[0] for case 76's (byte[]) cast.
        dispatchExtended(16079, new Object[]{testUICert});
    }

    public static void setTestUIIP(String testUIIP) {
        dispatchExtended(80092, testUIIP);
    }

    public static void setTestUIPort(int testUIPort) {
        dispatchExtended(78, testUIPort);
    }

    public static void setUiName(String uiName) {
        dispatchExtended(81325, uiName);
    }

    public static void setUiVersion(String uiVersion) {
        dispatchExtended(18545, uiVersion);
    }

    public static void setUrl(String url) {
        // A fixed suffix is appended when the given URL lacks it, so getUrl may return a longer
        // string than was set.
        dispatchExtended(60400, url);
    }


}
