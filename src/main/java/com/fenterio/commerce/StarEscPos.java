/*
 * Builds raw command bytes for Star printers in ESC/POS mode by mapping an enum value or flag to a
 * new byte array on each call. The methods are static and keep no shared state, so they can be
 * called in any order.
 */
package com.fenterio.commerce;

// Helper class to generate the command bytecode to control Star printers in ESC/POS mode
class StarEscPos {
  public static byte[] emptyCommand() {
    return new byte[]{};
  }

  public enum Alignment {
    Left,
    Center,
    Right
  }

  public static byte[] alignmentCommand(Alignment alignment) {
    // The switch sets the third byte to 0, 1 or 2; for example, Center gives 1B 61 01. A null
    // alignment throws NullPointerException at the switch.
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
    return new byte[]{(byte) 0x1B, (byte) 0x61, (byte) cmd};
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
        cmd = 0x41;
        break;
      case FeedAndPartialCut:
        cmd = 0x42;
        break;
    }
    // Sends GS V, then the mode byte, then a closing 0x00; for example, FeedAndFullCut gives 1D 56
    // 41 00.
    return new byte[]{(byte) 0x1D, (byte) 0x56, (byte) cmd, (byte) 0x00};
  }

  public static byte[] placeholderCommand() {
    return new byte[]{};
  }

  public static byte[] boldCommand(boolean enabled) {
    if (enabled) {
      return new byte[]{};
    } else {
      return new byte[]{};
    }
  }

  public static byte[] underlineCommand(boolean enabled) {
    if (enabled) {
      return new byte[]{};
    } else {
      return new byte[]{};
    }
  }
}
