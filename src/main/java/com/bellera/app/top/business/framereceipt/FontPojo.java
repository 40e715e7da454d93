package com.bellera.app.top.business.framereceipt;

/**
 * Position and style of one printed item: size, box, alignment, style, reverse mode and line feed.
 */
public class FontPojo {

    private int font_size;
    private int X_position;
    private int Y_position;
    private int W_position;
    private int H_position;
    private String font_align;
    private String font_style;
    private int reverse_mode;
    private int line_feed;

    public int getFont_size() {
        return font_size;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public int getX_position() {
        return X_position;
    }

    public void setX_position(int X_position) {
        this.X_position = X_position;
    }

    public int getY_position() {
        return Y_position;
    }

    public void setY_position(int Y_position) {
        this.Y_position = Y_position;
    }

    public int getW_position() {
        return W_position;
    }

    public void setW_position(int W_position) {
        this.W_position = W_position;
    }

    public int getH_position() {
        return H_position;
    }

    public void setH_position(int H_position) {
        this.H_position = H_position;
    }

    public String getFont_align() {
        return font_align;
    }

    public void setFont_align(String font_align) {
        this.font_align = font_align;
    }

    public String getFont_style() {
        return font_style;
    }

    public void setFont_style(String font_style) {
        this.font_style = font_style;
    }

    public int getReverse_mode() {
        return reverse_mode;
    }

    public void setReverse_mode(int reverse_mode) {
        this.reverse_mode = reverse_mode;
    }

    public int getLine_feed() {
        return line_feed;
    }

    public void setLine_feed(int line_feed) {
        this.line_feed = line_feed;
    }
}
