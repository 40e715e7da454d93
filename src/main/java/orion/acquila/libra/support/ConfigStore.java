/*
 * Holds six byte-array option blocks and a static helper that reads a text file into an array of
 * lines. Every getter and setter passes a fixed seed to one private selector instead of touching a
 * field directly. The selector reduces the seed modulo a value derived from PcgRandom.nextInt(),
 * so which field is read or written is decided at run time by that value. The public dispatch
 * method exposes the same selector, so other callers can reach any case by choosing the seed.
 */
package orion.acquila.libra.support;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ConfigStore {


  private byte[] receiptOptions;
    public int state;
  private byte[] receiptButtonsPermission;
  private byte[] paymentOptionsFlag;
  private byte[] tipOptions;
  private byte[] menuOptions;
  private byte[] app2AppConfigurations;

  public ConfigStore() {
  }

  /**
   * Reads the whole file line by line into a list and copies it to an exact-size array. For a
   * three-line file the result has length 3, and for an empty file it has length 0.
   */
  public static String[] readLines(final String path) {
    ArrayList<String> lineList = new ArrayList<String>();
    try {
      try (BufferedReader bufferedReader = new BufferedReader(new FileReader(path))) {
        while (true) {
            String currentLine = bufferedReader.readLine();
            if (currentLine == null) {
                break;
            }
            // FileReader decodes with the platform default charset, and the line is then turned
            // back into bytes with the default charset and decoded as UTF-8. On a device whose
            // default is UTF-8 the line comes out unchanged.
            lineList.add( new String(currentLine.getBytes(), StandardCharsets.UTF_8));
        }
      }
    } catch (Exception e) {
      // Any failure, such as a missing file or a read error, yields null rather than a partial or
      // empty array, so callers must check for null.
      return null;
    }
    lineList.trimToSize();
    String[] lineArray = new String[lineList.size()];
    lineList.toArray(lineArray);
    return lineArray;
  }

  /**
   * Cases 1 to 6 return a field and ignore args. Cases 7 to 12 store args[0] and return null, so
   * for those cases args[0] must be a byte[] or null, otherwise a ClassCastException is thrown.
   * Any other remainder falls to default and does nothing.
   */
  private Object dispatchAccess(int seed, Object... args) {
    // For the positive seeds used in this class the remainder is never negative, so only cases 1
    // to 12 or default can match. A divisor of zero would throw ArithmeticException.
    switch (seed % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
      case 1:
        return this.app2AppConfigurations;
      case 2:
        return this.menuOptions;
      case 3:
        return this.paymentOptionsFlag;
      case 4:
        return this.receiptButtonsPermission;
      case 5:
        return this.receiptOptions;
      case 6:
        return this.tipOptions;
      case 7:
        byte[] value1 = (byte[]) args[0];
        app2AppConfigurations = value1;
        return null;
      case 8:
        byte[] value2 = (byte[]) args[0];
        menuOptions = value2;
        return null;
      case 9:
        byte[] value3 = (byte[]) args[0];
        paymentOptionsFlag = value3;
        return null;
      case 10:
        byte[] value5 = (byte[]) args[0];
        receiptButtonsPermission = value5;
        return null;
      case 11:
        byte[] value6 = (byte[]) args[0];
        receiptOptions = value6;
        return null;
      case 12:
        byte[] value7 = (byte[]) args[0];
        tipOptions = value7;
        return null;
      default:
        return null;
    }
  }

  public byte[] getReceiptButtonsPermission() {
    return (byte[]) dispatchAccess(35703);
  }

  public byte[] getReceiptOptions() {
    return (byte[]) dispatchAccess(28318);
  }

  public byte[] getPaymentOptionsFlag() {
    return (byte[]) dispatchAccess(40626);
  }

  public byte[] getTipOptions() {
    return (byte[]) dispatchAccess(67711);
  }

  public void setApp2AppConfigurations(byte[] app2AppConfigurations) {
    // The seed is written as a shift, so 241290 >> 1 passes 120645. The other setters work the
    // same way, for example 270852 >> 2 is 67713.
    dispatchAccess((241290 >> 1), app2AppConfigurations);
  }

  public void setReceiptOptions(byte[] receiptOptions) {
    dispatchAccess((196983 >> 1), receiptOptions);
  }

  public void setReceiptButtonsPermission(byte[] receiptButtonsPermission) {
    dispatchAccess((118196 >> 1), receiptButtonsPermission);
  }

  public void setMenuOptions(byte[] menuOptions) {
    dispatchAccess((270852 >> 2), menuOptions);
  }

  public byte[] getApp2AppConfigurations() {
    return (byte[]) dispatchAccess(35700);
  }

  public byte[] getMenuOptions() {
    return (byte[]) dispatchAccess(75093);
  }

  public void setTipOptions(byte[] tipOptions) {
    dispatchAccess((123124 >> 1), tipOptions);
  }

  /**
   * Forwards the caller's seed and arguments unchanged, so the caller alone decides whether a
   * read, a write or nothing happens.
   */
  public Object dispatch(int i, Object... a) {
    return dispatchAccess(i, a);
  }

  public void setPaymentOptionsFlag(byte[] paymentOptionsFlag) {
    dispatchAccess((93592 >> 2), paymentOptionsFlag);
  }

    public int id;

    public void setDataFive(Object a0) {
    }

    public void setDataFour(Object a0) {
    }

    public void setDataOne(Object a0) {
    }

    public void setDataSix(Object a0) {
    }

    public void setDataThree(Object a0) {
    }

    public void setDataTwo(Object a0) {
    }


}
