/*
 * Immutable output row handed to drivers and sinks: a text row with three column slots, an image,
 * or a blank. Instances come only from the static factories, which set the line type and column
 * count. The constructor turns null text, image data and style into empty strings and the default
 * style, so no getter returns null.
 */
package com.bellera.skin.printer.domain;

/**
 * Normalized line after layout processing (two/three column rows, images, text).
 */
public final class PrintLine {

    public enum LineType {
        TEXT_ROW,
        IMAGE,
        BLANK
    }

    private final LineType lineType;
    private final String left;
    private final String center;
    private final String right;
    private final String imageData;
    private final PrintStyle style;
    /**
     * 1 for single, image and blank lines, 2 for twoColumn and 3 for threeColumn; it records which
     * factory built the line, not how many slots hold text.
     */
    private final int columnCount;

    private PrintLine(LineType lineType, String left, String center, String right,
            String imageData, PrintStyle style, int columnCount) {
        this.lineType = lineType;
        this.left = left != null ? left : "";
        this.center = center != null ? center : "";
        this.right = right != null ? right : "";
        this.imageData = imageData != null ? imageData : "";
        this.style = style != null ? style : PrintStyle.defaults();
        this.columnCount = columnCount;
    }

    /**
     * Puts the text into the slot that matches the alignment and leaves the other two empty;
     * CENTER or a null alignment fills the center slot.
     */
    public static PrintLine single(Alignment alignment, String data, PrintStyle style) {
        if (alignment == Alignment.LEFT) {
            return new PrintLine(LineType.TEXT_ROW, data, "", "", null, style, 1);
        }
        if (alignment == Alignment.RIGHT) {
            return new PrintLine(LineType.TEXT_ROW, "", "", data, null, style, 1);
        }
        return new PrintLine(LineType.TEXT_ROW, "", data, "", null, style, 1);
    }

    /**
     * The middle slot stays empty, so getPrimaryText returns the left text whenever it is
     * non-empty.
     */
    public static PrintLine twoColumn(String left, String right, PrintStyle style) {
        return new PrintLine(LineType.TEXT_ROW, left, "", right, null, style, 2);
    }

    public static PrintLine threeColumn(String left, String center, String right, PrintStyle style) {
        return new PrintLine(LineType.TEXT_ROW, left, center, right, null, style, 3);
    }

    public static PrintLine image(String base64) {
        return new PrintLine(LineType.IMAGE, "", "", "", base64, PrintStyle.defaults(), 1);
    }

    public static PrintLine blank() {
        return new PrintLine(LineType.BLANK, "", "", "", null, PrintStyle.defaults(), 1);
    }

    public LineType getLineType() {
        return lineType;
    }

    public String getLeft() {
        return left;
    }

    public String getCenter() {
        return center;
    }

    public String getRight() {
        return right;
    }

    public String getImageData() {
        return imageData;
    }

    public PrintStyle getStyle() {
        return style;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns the first non-empty slot in the order center, left, right. For twoColumn("Total",
     * "9.99") that is "Total"; if all three slots are empty the result is an empty string.
     */
    public String getPrimaryText() {
        if (!center.isEmpty()) {
            return center;
        }
        if (!left.isEmpty()) {
            return left;
        }
        return right;
    }
}
