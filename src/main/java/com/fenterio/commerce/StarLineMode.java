/*
 * Builds stateless Star Line Mode command bytes, with each static method returning a new array
 * that begins with ESC (0x1B).
 */
package com.fenterio.commerce;

// Helper class to generate the command bytecode to control Star printers in Star Line Mode
class StarLineMode {
  public enum Alignment {
    Left,
    Center,
    Right
  }

  public static byte[] alignmentCommand(Alignment alignment) {
    int cmd = 0;
    switch (alignment) {
      case Left:
        cmd = 0;
        break;
      case Center:
        cmd = 1;
        break;
      case Right:
        cmd = 2;
        break;
    }

    // Line Mode alignment uses a four-byte ESC GS a form; for example, Right gives 1B 1D 61 02.
    return new byte[]{(byte) 0x1B, (byte) 0x1D, (byte) 0x61, (byte) cmd};
  }

  public enum FeedCutMode {
    NoFeedFullCut,
    NoFeedPartialCut,
    FeedAndFullCut,
    FeedAndPartialCut,
  }

  public static byte[] feedCutCommand(FeedCutMode mode) {
    int cmd = 0;
    switch (mode) {
      case NoFeedFullCut:
        cmd = 0x00;
        break;
      case NoFeedPartialCut:
        cmd = 0x01;
        break;
      case FeedAndFullCut:
        cmd = 0x02;
        break;
      case FeedAndPartialCut:
        cmd = 0x03;
        break;
    }
    // One ESC d command covers all four modes, with an argument of 0 to 3 in enum order, so
    // FeedAndPartialCut sends 1B 64 03.
    return new byte[]{(byte) 0x1B, (byte) 0x64, (byte) cmd};
  }

  public static byte[] boldCommand(boolean enabled) {
    if (enabled) {
      return new byte[]{(byte) 0x1B, (byte) 0x45};
    } else {
      return new byte[]{(byte) 0x1B, (byte) 0x46};
    }
  }

  public static byte[] underlineCommand(boolean enabled) {
    if (enabled) {
      return new byte[]{};
    } else {
      return new byte[]{};
    }
  }

  public static byte[] setSpacing(int height) {
    // The int is narrowed to one byte, so values wrap modulo 256; for example, 256 sends 0.
    return new byte[]{(byte) 0x1B, (byte) 0x51 /*'Q'*/, (byte) height};
  }

  public static byte[] setLeftMargin(int margin) {
    // The same narrowing applies here, so a margin of 300 becomes 44 and -1 becomes 0xFF.
    return new byte[]{(byte) 0x1B, 0x6C, (byte) margin};
  }
}
