package com.fenterio.commerce;

import deckard.graphics.Bitmap;
import java.nio.charset.Charset;

public interface FormatProvider {

    public enum Color {
        RED;
    }
    byte[] getBigFontBytes(boolean b);
    Bitmap convertBase64ToBitmap(String base64);
    int getWidthInCharacters();
    Bitmap convertSigBin2ToBitmap(String sigBin2);
    Charset getCharset();
    byte[] getColorBytes(Color color);
    byte[] getLeftAlignmentBytes();
    byte[] getRightAlignmentBytes();
    byte[] getEmphasizedText(boolean b);
    byte[] getInitialFormattingBytes();
    byte[] getPrintImageBytes(Bitmap bitmap, boolean b);
    byte[] getCenterAlignmentBytes();
    byte[] getFeedBytes();
}
