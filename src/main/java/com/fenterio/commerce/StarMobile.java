package com.fenterio.commerce;

/**
 * Command bytes for Star mobile printers, which take ESC/POS commands.
 */
class StarMobile {

    enum Alignment {
        Left, Center, Right
    }

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /** ESC @: back to the power-on settings. */
    static byte[] initializeCommand() {
        return new byte[]{ESC, '@'};
    }

    /** ESC E n: emphasized (bold) text on or off. */
    static byte[] emphasisCommand(boolean on) {
        return new byte[]{ESC, 'E', (byte) (on ? 1 : 0)};
    }

    /** GS ! n: double width and height on, or normal size. */
    static byte[] bigFontCommand(boolean on) {
        return new byte[]{GS, '!', (byte) (on ? 0x11 : 0x00)};
    }

    /** ESC a n: left, centered or right aligned. */
    static byte[] alignmentCommand(Alignment alignment) {
        return new byte[]{ESC, 'a', (byte) alignment.ordinal()};
    }

    /** Ends a print job: a line feed so the last line is printed. */
    static byte[] trailerCommand() {
        return new byte[]{'\n'};
    }
}
