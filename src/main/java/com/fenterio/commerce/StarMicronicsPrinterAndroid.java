/*
 * Drives a Star Micronics printer through StarIO. Every port operation goes through withPort,
 * which opens the port from the current name, settings and timeout, runs one action and releases
 * the port. The rest of the class builds raw command bytes from StarMobile, StarLineMode and
 * StarRasterDocument. sendToPrinter writes those bytes inside a checked block and turns any StarIO
 * failure into a printer communication error. The 3-inch model check is cached after its first
 * success, and it decides both the character width and the image width.
 */
package com.fenterio.commerce;

import android.graphics.BitmapFactory;

import com.fenterio.commerce.common.ECCError;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import deckard.graphics.Bitmap;
import deckard.graphics.android.AndroidBitmap;
import deckard.graphics.android.AndroidBitmapUtil;
import deckard.util.android.AndroidBase64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Port name, settings and timeout are plain mutable fields and are read again on every port open,
 * so setter changes apply to the next operation.
 */
public class StarMicronicsPrinterAndroid extends PrinterImpl {

    public static final String BUSINESS_NAME = "business_name";
    public static final String CUSTOM_MESSAGE = "custom_message";

    static final String TCP_PREFIX = "TCP:";
    static final String USB_PREFIX = "USB:";
    static final String BT_PREFIX  = "BT:";

    private static final String TRANS_DATE = "trans_date";
    private static final String TRANS_TIME = "trans_time";
    private static final String TENDER_TYPE = "tender_type";
    private static final String CARD_NUMBER = "card_number";
    private static final String CARD_SCHEME = "card_scheme";
    private static final String AUTH_CODE = "auth_code";
    private static final String TRANS_REF = "trans_ref";
    private static final String TRANS_TYPE = "trans_type";
    private static final String TRANS_AMOUNT = "trans_amount";
    private static final String TRANS_TAX = "trans_tax";
    private static final String TRANS_TIP = "trans_tip";
    private static final String TRANS_DISCOUNT = "trans_discount";
    private static final String TRANS_TOTAL = "trans_total";
    private static final String INDENT = "  ";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;


    private static final Logger LOG = LoggerFactory.getLogger(StarMicronicsPrinterAndroid.class);

    /**
     * Compared case-insensitively with the firmware's "ModelName"; any model not listed is treated
     * as the narrower printer.
     */
    private static final String[] KNOWN_3INCH_MODELS = new String[] {
            "SM-T300i"
    };

    String portName;
    String portSettings;
    /**
     * Passed to StarIOPort.getPort as the open timeout on each withPort call.
     */
    int timeoutMilliseconds = 20000;
    String printerName;
    /**
     * Null means not yet determined. It is set only after a successful firmware query, so a failed
     * query is retried on the next call.
     */
    private Boolean printer3inchCache = null;

    public StarMicronicsPrinterAndroid(ECLDispatcher dispatcher, String printerName, String portName) {
        super(dispatcher);

        this.printerName = printerName;
        this.portName = portName;
        // Every instance starts with these port settings until setPortSettings replaces them.
        this.portSettings = "MINI;f;l";
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getPortSettings() {
        return portSettings;
    }

    public void setPortSettings(String portSettings) {
        this.portSettings = portSettings;
    }

    public int getTimeoutMilliseconds() {
        return timeoutMilliseconds;
    }

    public void setTimeoutMilliseconds(int timeoutMilliseconds) {
        this.timeoutMilliseconds = timeoutMilliseconds;
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    @Override
    public int getPaperSize() {
        // Characters per line: 48 on a known 3-inch model, otherwise 32. getWidthInCharacters
        // returns the same value.
        return isPrinter3inch() ? 48 : 32;
    }

    public StarPrinterStatus getPrinterStatus() {
        // A one-element array lets the lambda pass the status out, because a lambda can only use
        // effectively final locals.
        final StarPrinterStatus[] statusHolder = {null};
        try {
            withPort(port -> statusHolder[0] = port.retreiveStatus());
        } catch (StarIOPortException e) {
            LOG.error("getPrinterStatus: StarIOPortException=" + e.getMessage());
            return null;
        }

        return statusHolder[0];
    }

    @Override
    public boolean isPrinterOnline() {
        StarPrinterStatus status = getPrinterStatus();
        // An unreachable printer yields a null status, which counts as offline.
        return status != null ? !status.offline : false;
    }

    public boolean isPrinter3inch() {
        // Each uncached check opens the port, which costs at least two seconds of the pauses in
        // withPort.
        if (printer3inchCache == null) {
            try {
                final boolean[] gotPrinter = new boolean[1];
                withPort(port -> {
                    Map<?, ?> firmwareInformation = port.getFirmwareInformation();
                    String modelName = (String) firmwareInformation.get("ModelName");

                    for (String knownModel : KNOWN_3INCH_MODELS) {
                        if (knownModel.equalsIgnoreCase(modelName)) {
                            gotPrinter[0] = true;
                            return;
                        }
                    }
                    gotPrinter[0] = false;
                });

                // The loop ends with gotPrinter[0] true on the first matching model, or false
                // after the whole list is checked.
                printer3inchCache = gotPrinter[0];
            } catch (StarIOPortException e) {
                LOG.error("Error in isPrinter3inch(): " + e.getLocalizedMessage());
                // Returns false without caching, so a temporary port error does not fix the
                // printer as 2-inch.
                return false;
            }
        }

        return printer3inchCache;
    }

    @Override
    protected ECCError sendToPrinter(final byte[] data) {
        try {
            // Send the 'data' passed into this method to the printer
            withPort(port -> {
                // The offline check before writing stops data from being sent to a printer that
                // cannot take it.
                StarPrinterStatus status = port.beginCheckedBlock();
                if (status.offline) {
                    throw new StarIOPortException("Printer is offline");
                }
                // write data to the port
                port.writePort(data, 0, data.length);
                // Get the status message after the printing is finished.
                status = port.endCheckedBlock();
                // The end-of-block status is checked in order: cover open, paper empty, then
                // offline. The first one that holds aborts with its own message.
                if (status.coverOpen) {
                    throw new StarIOPortException("Printer cover is open");
                }
                if (status.receiptPaperEmpty) {
                    throw new StarIOPortException("Receipt paper is empty");
                }
                if (status.offline) {
                    throw new StarIOPortException("PRINTER is offline");
                }
            });

        } catch (StarIOPortException e) {
            LOG.error("sendToPrinter: StarIOPortException=" + e.getMessage());
            // All StarIO failures, including the status checks above, collapse to this one error
            // code; the detailed reason appears only in the log.
            return new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterCommunicationFailure);
        }

        // Null is the success result for this method.
        return null;
    }

    // Opens the port with a pause before and after, runs the action and always releases the port
    private void withPort(PortAction action) throws StarIOPortException {
        // Stays null if getPort throws, so the finally block only releases a port that was
        // actually opened.
        StarIOPort port = null;
        try {
            try {
                // Interruptions during either pause are ignored, so both pauses always run and the
                // thread's interrupt status is not restored.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            port = StarIOPort.getPort(portName, portSettings, timeoutMilliseconds);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            // Exceptions from the action leave this method after the port is released, so callers
            // see the action's own StarIO error.
            action.execute(port);
        } finally {
            // A failed release is only logged, so it never hides the result or exception of the
            // action.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    LOG.info("Unable to release port (" + port + "). Error: " + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public int getWidthInCharacters() {
        // Widths are counted in characters, so this is the same 48 or 32 as getPaperSize.
        return getPaperSize();
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return StarMobile.alignmentCommand(StarMobile.Alignment.Right);
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return StarMobile.alignmentCommand(StarMobile.Alignment.Left);
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return StarMobile.alignmentCommand(StarMobile.Alignment.Center);
    }

    @Override
    public byte[] getFeedBytes() {
        // Feeds the paper and makes a partial cut.
        return StarLineMode.feedCutCommand(StarLineMode.FeedCutMode.FeedAndPartialCut);
    }

    @Override
    public byte[] getInitialFormattingBytes() {
        // The initialize command is followed by the trailer, as printed images are.
        return appendTrailer(StarMobile.initializeCommand());
    }

    @Override
    public byte[] getEmphasizedText(boolean emphasized) {
        return StarMobile.emphasisCommand(emphasized);
    }

    /**
     * Sets the font to a considerably larger size
     * @param on True if the font should be this big, False if it should be normal
     * @return Raw bytes that would cause the printer to set/reset this property
     */
    @Override
    public byte[] getBigFontBytes(boolean on) {
        return StarMobile.bigFontCommand(on);
    }
    public byte[] getBeginRasterDocumentBytes(boolean partialCut) throws IOException {
        // Medium speed, standard top margin; the three zero values are passed unchanged

        return (partialCut ? new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
                StarRasterDocument.RasPageEndMode.FeedAndFullCut,
                StarRasterDocument.RasPageEndMode.FeedAndFullCut,
                StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset())
                : new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
                StarRasterDocument.RasPageEndMode.None,
                StarRasterDocument.RasPageEndMode.None,
                StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset())).beginDocumentCommand();
    }

    public byte[] getEndRasterDocumentBytes(boolean partialCut) {
        return (partialCut ? new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
                StarRasterDocument.RasPageEndMode.FeedAndFullCut,
                StarRasterDocument.RasPageEndMode.FeedAndFullCut,
                StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset())
                : new StarRasterDocument(StarRasterDocument.RasSpeed.Medium,
                StarRasterDocument.RasPageEndMode.None,
                StarRasterDocument.RasPageEndMode.None,
                StarRasterDocument.RasTopMargin.Standard, 0, 0, 0, getCharset())).endDocumentCommand();
    }


    public byte[] getImageRasterBytes(final Bitmap bitmap, int x) {
        return new StarBitmapAndroid(bitmap, false, x).getImageRasterDataForPrinting_Standard(true);
    }

    @Override
    public byte[] getPrintImageBytes(Bitmap bitmap, boolean scaleToFit) {

        // Chosen by the same model check as the paper size, and passed as the width to
        // StarBitmapAndroid.
        int x = isPrinter3inch() ? 576 : 384;
        StarBitmapAndroid starBitmap = new StarBitmapAndroid(bitmap, false, x);
        try {
            return appendTrailer(starBitmap.getImageEscPosDataForPrinting(false, false));
        } catch (StarIOPortException e) {
            // An encoding failure yields an empty array, so the caller prints nothing for the
            // image instead of getting an exception.
            return new byte[0];
        }
    }

    /**
     * Appends the StarMobile trailer command bytes to the given bytes
     * @param bytes Bytes which should be printed
     * @return the byte array with the trailer bytes appended
     */
    private byte[] appendTrailer(byte[] bytes) {
        // The result is the input followed by the trailer; for example, 10 input bytes and a
        // 3-byte trailer give 13 bytes with the trailer at indexes 10 to 12.
        byte[] bytes2 = StarMobile.trailerCommand();
        byte[] bytes3 = new byte[bytes2.length + bytes.length];
        System.arraycopy(bytes, 0, bytes3, 0, bytes.length);
        System.arraycopy(bytes2, 0, bytes3, bytes.length, bytes2.length);
        return bytes3;
    }

    /**
     * Converts Base 64 data to a Bitmap
     * @param base64 Base 64 data
     * @return Bitmap
     */
    @Override
    public Bitmap convertBase64ToBitmap(String base64) {
        // The 0 is the flags argument to decode. If BitmapFactory cannot decode the bytes it
        // returns null, and that null is wrapped as it is.
        byte[] decodedString = new AndroidBase64().decode(base64, 0);
        android.graphics.Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return new AndroidBitmap(decodedByte);
    }

    @Override
    public Bitmap convertSigBin2ToBitmap(String sigBin2) {
        // The signature string is turned into its UTF-8 bytes, and those bytes go to the
        // converter.
        byte[] data = sigBin2.getBytes(Charset.forName("UTF-8"));
        Bitmap decodedByte = null;
        try {
            decodedByte = AndroidBitmapUtil.convertToBitmap(data, data.length);

        } catch (IOException e) {
            LOG.error("convertSigBin2ToBitmap: IOException=" + e.getMessage(), e);
        }

        // Null when conversion failed, after the error has been logged.
        return decodedByte;
    }

    /**
     * The Windows code page 1252 character set used for this printer's text
     * @return CP1252 character set object
     */
    @Override
    public Charset getCharset() {
        return Charset.forName("Cp1252");
    }

    @Override
    public byte[] getColorBytes(FormatProvider.Color color) {
        // No color command is sent for this printer.
        return new byte[0];
    }

    /**
     * Lets lambdas throw StarIOPortException, which the standard functional interfaces do not
     * allow.
     */
    private interface PortAction {
        void execute(StarIOPort port) throws StarIOPortException;
    }
}
