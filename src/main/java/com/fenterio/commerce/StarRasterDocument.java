package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Opens and closes a raster print job on a Star printer, with the speed, top margin and what the
 * printer does at the end of the page.
 */
class StarRasterDocument {

    enum RasSpeed {
        Full, Medium, Low
    }

    enum RasPageEndMode {
        None, FeedToCutter, FeedAndFullCut
    }

    enum RasTopMargin {
        Default, Small, Standard
    }

    private static final byte ESC = 0x1B;

    private final RasSpeed speed;
    private final RasPageEndMode pageEndMode;
    private final RasPageEndMode documentEndMode;
    private final RasTopMargin topMargin;
    private final int pageLength;
    private final int leftMargin;
    private final int rightMargin;

    StarRasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode, RasTopMargin topMargin,
            int pageLength, int leftMargin, int rightMargin, Charset charset) {
        this.speed = speed;
        this.pageEndMode = pageEndMode;
        this.documentEndMode = documentEndMode;
        this.topMargin = topMargin;
        this.pageLength = pageLength;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    private static void command(ByteArrayOutputStream out, String body) {
        out.write(ESC);
        byte[] bytes = body.getBytes(Charset.forName("US-ASCII"));
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    private static int endCode(RasPageEndMode mode) {
        switch (mode) {
            case FeedToCutter:
                return 1;
            case FeedAndFullCut:
                return 9;
            default:
                return 0;
        }
    }

    /** ESC * r A enters raster mode; then quality, top margin, page length and end modes. */
    byte[] beginDocumentCommand() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command(out, "*rA");
        command(out, "*rQ" + speed.ordinal());
        command(out, "*rT" + topMargin.ordinal());
        command(out, "*rP" + pageLength);
        command(out, "*rml" + leftMargin);
        command(out, "*rmr" + rightMargin);
        command(out, "*rF" + endCode(pageEndMode));
        command(out, "*rE" + endCode(documentEndMode));
        return out.toByteArray();
    }

    /** ESC * r B leaves raster mode and ends the page. */
    byte[] endDocumentCommand() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command(out, "*rB");
        return out.toByteArray();
    }
}
