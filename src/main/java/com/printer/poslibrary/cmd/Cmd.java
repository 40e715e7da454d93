package com.printer.poslibrary.cmd;

import android.graphics.Bitmap;

import com.printer.poslibrary.enumerate.BarcodeType;
import com.printer.poslibrary.exception.SdkException;
import com.printer.poslibrary.setting.BarcodeSetting;
import com.printer.poslibrary.setting.BitmapSetting;
import com.printer.poslibrary.setting.CommonSetting;
import com.printer.poslibrary.setting.TextSetting;
import com.printer.poslibrary.utils.FuncUtils;
import com.printer.poslibrary.utils.PrintStatusCmd;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A printer command language. The get...Cmd calls return one command; append collects commands
 * into one job that getAppendCmds returns.
 */
public abstract class Cmd {

    private final ByteArrayOutputStream appendCmds = new ByteArrayOutputStream();
    private String chartsetName = "UTF-8";

    public void append(byte[] cmd) {
        if (cmd != null) appendCmds.write(cmd, 0, cmd.length);
    }

    public byte[] getAppendCmds() {
        return appendCmds.toByteArray();
    }

    public void clear() {
        appendCmds.reset();
    }

    public String getChartsetName() {
        return chartsetName;
    }

    public void setChartsetName(String chartsetName) {
        this.chartsetName = chartsetName;
    }

    public final void arrayAddToList(byte[] array, ArrayList<Byte> list) {
        for (byte b : array) list.add(b);
    }

    public final byte[] listToArray(ArrayList<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }

    /** Adds the check digit to EAN-13, EAN-8 and UPC-A data given without it. */
    public String getVerifiedStr(String content, BarcodeType type) {
        if ((type == BarcodeType.EAN13 && content.length() == 12)
                || (type == BarcodeType.EAN8 && content.length() == 7)
                || (type == BarcodeType.UPC_A && content.length() == 11)) {
            return FuncUtils.getBarVerifiedStr(content, type);
        }
        return content;
    }

    /** ESC p 0: pulses the drawer kick-out pin 2 for 50 ms on, 500 ms off. */
    public byte[] getOpenMoneyBoxCmd() {
        return new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    }

    /** DLE EOT 2: asks for the offline status, answered by one status byte. */
    public byte[] getPrintStausCmd(PrintStatusCmd status) {
        return new byte[]{0x10, 0x04, 0x02};
    }

    /** GS FF: feeds a label to the next print start, so the printer measures the gap. */
    public byte[] getLearnLabelCmd() {
        return new byte[]{0x1D, 0x0C};
    }

    public abstract byte[] getHeaderCmd();

    public abstract byte[] getLFCmd();

    public abstract byte[] getLFCRCmd();

    public abstract byte[] getCRCmd();

    public abstract byte[] getEndCmd();

    public abstract byte[] getSelfTestCmd();

    public abstract byte[] getCpclHeaderCmd(int pageWidth, int pageHeight, int startXPos, int startYPos);

    public abstract byte[] getPrintCopies(int copies);

    public abstract byte[] getBeepCmd();

    public abstract byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException;

    public abstract byte[] getTextCmd(TextSetting setting, String text, String charsetName) throws UnsupportedEncodingException;

    public abstract byte[] getBitmapCmd(BitmapSetting setting, Bitmap bmp) throws SdkException;

    public abstract byte[] getCommonSettingCmd(CommonSetting setting);

    public abstract byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting setting, String content) throws SdkException;

    public abstract byte[] getReverse(int x, int y, int width, int height);

    public abstract byte[] getDrawLine(int x, int y, int width, int height, int space);

    public abstract byte[] getDrawBox(int x, int y, int width, int height, int space);

    public abstract byte[] getAllCutCmd();

    public abstract byte[] getHalfCutCmd();
}
