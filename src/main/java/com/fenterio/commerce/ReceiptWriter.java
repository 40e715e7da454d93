package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes receipt text into a stream, keeping track of the column so that lines wrap and fill at
 * the printer's width in characters.
 */
class ReceiptWriter {

    private static final byte[] CUT_PAPER = {0x1B, 'd', 0x03};

    private final OutputStream outputStream;
    private final int width;
    private final byte[] leftAlignment;
    private final byte[] rightAlignment;
    private final Charset charset;
    private int column;

    ReceiptWriter(OutputStream outputStream, int width, byte[] leftAlignment, byte[] rightAlignment, Charset charset) {
        this.outputStream = outputStream;
        this.width = width > 0 ? width : 32;
        this.leftAlignment = leftAlignment;
        this.rightAlignment = rightAlignment;
        this.charset = charset != null ? charset : Charset.defaultCharset();
    }

    OutputStream getOutputStream() {
        return outputStream;
    }

    OutputStream getStream() {
        return outputStream;
    }

    /** Raw printer bytes, e.g. a formatting command; the column is unchanged. */
    void write(byte[] bytes) throws IOException {
        if (bytes != null) {
            outputStream.write(bytes);
        }
    }

    /** Text bytes; a newline in them starts the column again. */
    void writeText(byte[] text) throws IOException {
        if (text == null) {
            return;
        }
        outputStream.write(text);
        for (byte b : text) {
            column = (b == '\n') ? 0 : column + 1;
        }
    }

    void print(String text) throws IOException {
        if (text != null) {
            writeText(text.getBytes(charset));
        }
    }

    void newLine() throws IOException {
        writeText(new byte[]{'\n'});
    }

    void printSpaces(int count) throws IOException {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < count; i++) {
            spaces.append(' ');
        }
        print(spaces.toString());
    }

    /** Fills the rest of the current line with the character. */
    void fillLine(char fill) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int i = column; i < width; i++) {
            line.append(fill);
        }
        print(line.toString());
    }

    /** Prints the text, breaking it at spaces so that no line is wider than the printer. */
    void printWrapped(String text) throws IOException {
        if (text == null) {
            return;
        }
        for (String word : text.split(" ")) {
            if (column > 0 && column + 1 + word.length() > width) {
                newLine();
            } else if (column > 0) {
                print(" ");
            }
            print(word);
        }
    }

    /** Prints the text at the right edge, then returns to left alignment. */
    void printRight(String text) throws IOException {
        write(rightAlignment);
        print(text);
        newLine();
        write(leftAlignment);
    }

    void cutPaper() throws IOException {
        write(CUT_PAPER);
    }
}
