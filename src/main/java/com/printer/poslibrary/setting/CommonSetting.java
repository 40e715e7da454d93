package com.printer.poslibrary.setting;

/** Page settings for ESC jobs: alignment (-1 leaves it), page width in dots (0 leaves it), spacing in dots. */
public class CommonSetting {
    private int align = -1;
    private int pageWidth;
    private int escLineSpacing = 30;
    private int escCharSpacing;

    public int getAlign() { return align; }

    public void setAlign(int align) { this.align = align; }

    public int getPageWidth() { return pageWidth; }

    public int getEscLineSpacing() { return escLineSpacing; }

    public void setEscLineSpacing(int escLineSpacing) { this.escLineSpacing = escLineSpacing; }

    public int getEscCharSpacing() { return escCharSpacing; }
}
