/*
 * Immutable print item, either text with alignment and style, an image carrying its data as a
 * string, or a blank. The constructor replaces missing data, alignment and style with an empty
 * string, CENTER and the default style. So every getter except getType returns a non-null value.
 */
package com.bellera.skin.printer.domain;

/**
 * Normalized print element from XML / JSON body.
 */
public final class PrintElement {

    public enum Type {
        TEXT,
        IMAGE,
        BLANK
    }

    private final Type type;
    private final String data;
    private final Alignment alignment;
    private final PrintStyle style;
    private final boolean columnComplete;

    /**
     * The type is stored as given, without a default. Only text passes the caller's columnComplete
     * flag; the image and blank factories always set it to true.
     */
    public PrintElement(Type type, String data, Alignment alignment, PrintStyle style, boolean columnComplete) {
        this.type = type;
        this.data = data != null ? data : "";
        this.alignment = alignment != null ? alignment : Alignment.CENTER;
        this.style = style != null ? style : PrintStyle.defaults();
        this.columnComplete = columnComplete;
    }

    public static PrintElement text(String data, Alignment alignment, PrintStyle style, boolean columnComplete) {
        return new PrintElement(Type.TEXT, data, alignment, style, columnComplete);
    }

    /**
     * Images and blanks are always centered, default-styled and marked column complete.
     */
    public static PrintElement image(String base64) {
        return new PrintElement(Type.IMAGE, base64, Alignment.CENTER, PrintStyle.defaults(), true);
    }

    public static PrintElement blank() {
        return new PrintElement(Type.BLANK, "", Alignment.CENTER, PrintStyle.defaults(), true);
    }

    public Type getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public PrintStyle getStyle() {
        return style;
    }

    public boolean isColumnComplete() {
        return columnComplete;
    }
}
