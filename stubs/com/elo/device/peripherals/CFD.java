package com.elo.device.peripherals;

/**
 * Stand-in for the Elo device SDK's two-line customer display (no registry serves the SDK; the
 * device is not rebuilt): keeps what it shows, so a run can read it back (getLine, isBacklightOn).
 */
public class CFD {
    private final String[] lines = {"", ""};
    private boolean backlight;

    public void setBacklight(boolean on) {
        backlight = on;
    }

    public boolean isBacklightOn() {
        return backlight;
    }

    public void clear() {
        lines[0] = "";
        lines[1] = "";
    }

    /** line is 1 or 2; text is cut to the display's 20 columns. */
    public void setLine(int line, String text) {
        if (line < 1 || line > 2) throw new IllegalArgumentException("line " + line);
        lines[line - 1] = text.length() > 20 ? text.substring(0, 20) : text;
    }

    public String getLine(int line) {
        return lines[line - 1];
    }
}
