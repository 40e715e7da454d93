/*
 * Turns receipt text marked with tilde-prefixed codes into printer bytes, taking the width,
 * charset and every command's bytes from a FormatProvider. The text is scanned as runs of plain
 * text, each followed by an optional code. A run is written as characters, or decoded into an
 * image while an invert or signature toggle is on. Each code then emits its provider bytes or
 * flips a toggle. Initial formatting bytes open the output and feed bytes close it.
 */
package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is for building the receipts.
 * It converts a string with formatting tags into a byte array to be consumed by the reader.
 */
class ReceiptFormatter {

    static final String cutPaperCode = "~0A";
    static final String redColorCode = "~12";
    static final String invertToggleCode = "~0i";
    static final String signatureToggleCode = "~0S";
    static final String centerAlignCode = "~0C";
    static final String rightAlignCode = "~0R";
    static final String leftAlignCode = "~0L";
    static final String bigFontOnCode = "~1B";
    static final String bigFontOffCode = "~0B";
    static final String emphasisOnCode = "~1E";
    static final String emphasisOffCode = "~0E";
    static final String feedCode = "~0F";

    static byte[] formatToBytes(String data, FormatProvider provider) throws IOException {

        ReceiptWriter output = new ReceiptWriter(new ByteArrayOutputStream(),
                provider.getWidthInCharacters(),
                provider.getLeftAlignmentBytes(),
                provider.getRightAlignmentBytes(),
                provider.getCharset());

        // Each match takes a run of non-tilde text, then optionally a tilde plus two characters.
        // For example, "Total~1BX" yields text "Total" with tag "~1B", then text "X" with no tag,
        // then an empty match at the end of input.
        Matcher pm = Pattern.compile("([^~]*)(~?..)?").matcher(data);

        // While inverted is on, each text run is decoded as Base64 image data. While hasSignature
        // is on, each run is decoded as signature data. If both are on, inverted takes precedence.
        boolean inverted = false;
        boolean hasSignature = false;
        output.write(provider.getInitialFormattingBytes());

        while (pm.find()) {
            String text = pm.group(1);
            String closeTag = pm.group(2);

            // Between invert codes (~0i) the text is a Base64 image
            if (inverted) {
                output.write(provider.getPrintImageBytes(provider.convertBase64ToBitmap(text), false));
            }
            else if (hasSignature) {
                output.write(provider.getPrintImageBytes(provider.convertSigBin2ToBitmap(text), false));
            }
            else {
                // Plain text goes through writeText, not write, after encoding with the provider's
                // charset.
                output.writeText(text.getBytes(provider.getCharset()));
            }
            if (closeTag != null) {
                // The red code is compared ignoring case, while the other codes match with case,
                // so "~0a" does not cut paper. The two toggle codes write nothing; they only
                // change how following runs are treated.
                if (closeTag.equalsIgnoreCase(redColorCode)) {
                    output.write(provider.getColorBytes(FormatProvider.Color.RED));
                } else if (closeTag.endsWith(cutPaperCode)) {
                    output.cutPaper();
                } else if (closeTag.endsWith(centerAlignCode)) {
                    output.write(provider.getCenterAlignmentBytes());
                } else if (closeTag.endsWith(leftAlignCode)) {
                    output.write(provider.getLeftAlignmentBytes());
                } else if (closeTag.endsWith(rightAlignCode)) {
                    output.write(provider.getRightAlignmentBytes());
                } else if (closeTag.endsWith(bigFontOnCode)) {
                    output.write(provider.getBigFontBytes(true));
                } else if (closeTag.endsWith(bigFontOffCode)) {
                    output.write(provider.getBigFontBytes(false));
                } else if (closeTag.endsWith(emphasisOnCode)) {
                    output.write(provider.getEmphasizedText(true));
                } else if (closeTag.endsWith(emphasisOffCode)) {
                    output.write(provider.getEmphasizedText(false));
                } else if (closeTag.endsWith(feedCode)) {
                    output.write(provider.getFeedBytes());
                } else if (closeTag.endsWith(invertToggleCode)) {
                    inverted = !inverted;
                } else if (closeTag.endsWith(signatureToggleCode)) {
                    hasSignature = !hasSignature;
                }
            }
        }
        output.write(provider.getFeedBytes()); // Feeds the paper at the end of the receipt
        // The writer was created over a ByteArrayOutputStream above, which this cast relies on.
        return ((ByteArrayOutputStream) output.getOutputStream()).toByteArray();
    }
}
