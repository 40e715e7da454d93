/*
 * Builds one byte buffer of ESC printer commands through chained calls that each return this
 * manager. The constructor creates a Cmd from EscFactory and appends its header. After that, each
 * add or action method asks that Cmd for the bytes of one command and appends them in call order.
 * The text, common, bitmap and barcode setting objects are fields that are passed to Cmd when an
 * add method runs, so a setter only affects add calls made after it. build returns the collected
 * bytes, and resetCommand clears them and starts again from the header.
 */
package com.printer.poslibrary.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.printer.poslibrary.bean.Position;
import com.printer.poslibrary.cmd.Cmd;
import com.printer.poslibrary.cmd.EscFactory;
import com.printer.poslibrary.enumerate.BarcodeStringPosition;
import com.printer.poslibrary.enumerate.BarcodeType;
import com.printer.poslibrary.enumerate.BmpPrintMode;
import com.printer.poslibrary.enumerate.ESCBarcodeFontTypeEnum;
import com.printer.poslibrary.enumerate.ESCFontTypeEnum;
import com.printer.poslibrary.enumerate.SettingEnum;
import com.printer.poslibrary.exception.SdkException;
import com.printer.poslibrary.setting.BarcodeSetting;
import com.printer.poslibrary.setting.BitmapSetting;
import com.printer.poslibrary.setting.CommonSetting;
import com.printer.poslibrary.setting.TextSetting;
import com.printer.poslibrary.utils.PrintStatusCmd;

import java.io.UnsupportedEncodingException;

public class EscCmdManager {

    /**
     * This field is public and shared by every method, so appending to it directly mixes those
     * bytes into the same buffer as the chained calls.
     */
    public  Cmd cmd;

    //对齐方式,字体大小,正反显示的设置
    public  TextSetting textSetting;
    //打印模式设置
    public  CommonSetting commonSetting;//只针对esc命令
    //打印图片的大小，像素
    public  BitmapSetting bitmapSetting;
    //打印条码的格式
    public  BarcodeSetting barcodeSetting;
    //字符集
    public String charsetName = "UTF-8";

    public EscCmdManager(){
        cmd = new EscFactory().create();
        // The header goes in first so every buffer begins with it, and resetCommand repeats this
        // step after clearing.
        cmd.append(cmd.getHeaderCmd());
        // Cmd is given the default UTF-8 here, while addText passes charsetName separately on each
        // call.
        cmd.setChartsetName(charsetName);
        textSetting = new TextSetting();
        commonSetting = new CommonSetting();
        bitmapSetting = new BitmapSetting();
        barcodeSetting = new BarcodeSetting();
    }


    /**
     * 设置文本的格式
     * @param charsetName
     * @return
     */
    public EscCmdManager setTextChartSet(String charsetName){
        // Only the field changes here, and the new name is used by later addText calls.
        this.charsetName = charsetName;
        return this;
    }
    //对文字对齐方式
    public EscCmdManager setTextAlign(int textAlgin ) {
        // This alignment is stored in textSetting and goes out with addText, unlike setAlignLeft,
        // setAlignCenter and setAlignRight, which change commonSetting.
        textSetting.setAlign(textAlgin);
        return this;
    }

    public EscCmdManager setTextBold(boolean isBold){
        textSetting.setBold(isBold ? SettingEnum.Enable:SettingEnum.Disable);
        return this;
    }

    //下划线打印
    public EscCmdManager setTextUnderLine(boolean isUnderLine){
        textSetting.setUnderline(isUnderLine ? SettingEnum.Enable:SettingEnum.Disable);
        return this;
    }

    //字体放大
    public EscCmdManager setTextFontDoubleWidthHeight(boolean isDoubleHeight,boolean isDoubleWidth){
        //字体的放大
        textSetting.setDoubleHeight(isDoubleHeight ?SettingEnum.Enable : SettingEnum.Disable);
        textSetting.setDoubleWidth(isDoubleWidth ?SettingEnum.Enable : SettingEnum.Disable);
        return this;
    }

    //小票反显 就是黑白颠倒
    public EscCmdManager setTextAntiWhite(boolean isAntiWhite){
        textSetting.setIsAntiWhite(isAntiWhite? SettingEnum.Enable : SettingEnum.Disable);
        return this;
    }

    //esc命令的模式下设置小字体
    public EscCmdManager setTextSmallFont(boolean isSmallFont){
        //在ESC模式下 设置是否打印小字体
        textSetting.setIsEscSmallCharactor(isSmallFont? SettingEnum.Enable : SettingEnum.Disable);
        return this;
    }
    //设置ESC字体类型
    public EscCmdManager setTextFont(ESCFontTypeEnum fontType){
        textSetting.setEscFontType(fontType);
        return this;
    }


    /**
     * 设置文字的打印位置
     * @param posX
     * @param posY
     * @return
     */
    public EscCmdManager setTxtPrintPosition(int posX,int posY){
        Position position =new Position(posX,posY);
        textSetting.setTxtPrintPosition(position);
        return this;
    }




    /**
     * 设置字符的行距
     * @param lineSpace
     * @return
     */
    public EscCmdManager setTxtLineSpacing(int lineSpace){
        // Line spacing is stored in commonSetting, which is written only by addBarcode and addBmp,
        // so it reaches the buffer only with those calls.
        commonSetting.setEscLineSpacing(lineSpace);
        return this;
    }

    //设置对齐

    public EscCmdManager setAlignLeft(){
        // The left, center and right methods store 0, 1 and 2 in commonSetting. Like line spacing,
        // the value is written with the next addBarcode or addBmp.
        commonSetting.setAlign(0);
        return this;
    }

    //设置对齐

    public EscCmdManager setAlignCenter(){
        commonSetting.setAlign(1);
        return this;
    }

    //设置对齐

    public EscCmdManager setAlignRight(){
        commonSetting.setAlign(2);
        return this;
    }




    /**
     * 打印bmp 图像的时候 限制bmp的宽度
     * @param limitWidth
     * @return
     */
    public EscCmdManager setBmpLimitWidth(int limitWidth){
        // The argument is a width in bytes and is stored as dots, at eight dots per byte. For
        // example, 48 becomes 384, the same as setBmp58Width, and 72 becomes 576, the same as
        // setBmp80Width.
        bitmapSetting.setBimtapLimitWidth(limitWidth*8);
        return this;
    }

    public EscCmdManager setBmp58Width(){
        bitmapSetting.setBimtapLimitWidth(48*8);//48byte
        return this;
    }

    public EscCmdManager setBmp80Width(){
        bitmapSetting.setBimtapLimitWidth(72*8);//72byte
        return this;
    }

    /**
     * 选择打印图片的方式
     * @param bmpPrintMode
     * @return
     */
    public EscCmdManager setBmpCmdMode(BmpPrintMode bmpPrintMode){
        bitmapSetting.setBmpPrintMode(bmpPrintMode);
        return this;

    }


    /**
     * 设置打印条码的字体
     * @param font
     * @return
     */
    public EscCmdManager setBcFont(ESCBarcodeFontTypeEnum font){
        barcodeSetting.setEscBarcodFont(font);
        return this;
    }

    /**
     * 设置条码文字的位置
     * @param textLocType
     * @return
     */
    public EscCmdManager setBcTextPosition(BarcodeStringPosition textLocType){
        barcodeSetting.setBarcodeStringPosition(textLocType);
        return this;
    }


    /**
     * 设置打印条码的宽度和高度
     * @param barcodeWith
     * @param height
     * @return
     */
    public EscCmdManager setBcWideAndHeight(int barcodeWith, int height){
        // Both values are stored as given, with no range check in this method.
        barcodeSetting.setBarcodeWidth(barcodeWith);
        barcodeSetting.setHeightInDot(height);
        return this;
    }

    /**
     * 打印一维条码
     * @param type
     * @param contents
     * @return
     */
    public EscCmdManager addBarcode(BarcodeType type,String contents){
        // Common settings such as alignment and line spacing are written before the barcode so
        // that they apply to it.
        cmd.append(cmd.getCommonSettingCmd(commonSetting));
        try {
            // If Cmd throws SdkException for the content, the stack trace is printed and no
            // barcode bytes are appended. The chain goes on, and the common settings above are
            // already in the buffer.
            cmd.append(cmd.getBarcodeCmd(type,barcodeSetting,contents));
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return this;

    }

    /**
     * 打印二维码
     * @param contents
     * @return
     */
    public EscCmdManager addQrCode(String contents,int length){
        try {
            // The dot size stays in barcodeSetting, so it also applies to later QR codes until it
            // is changed.
            barcodeSetting.setQrcodeDotSize(length);
            cmd.append(cmd.getBarcodeCmd(BarcodeType.QR_CODE,barcodeSetting,contents));
        } catch (SdkException e) {
            e.printStackTrace();
        }

        return this;

    }


    /**
     * 打印文字
     * @param txt
     * @return
     */
    public EscCmdManager addText(String txt){
        // Null or empty text adds nothing, so any settings changed since the last add wait for the
        // next non-empty text.
        if (TextUtils.isEmpty(txt)) return this;
        try {
            cmd.append(cmd.getTextCmd(textSetting,txt,charsetName));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is rethrown as an unchecked exception, which stops the
            // chain. This differs from the SdkException cases, where the trace is only printed.
            throw new IllegalArgumentException(e);
        }
        return this;

    }



    /**
     * 打印图片
     * @param bmp
     * @return
     */
    public EscCmdManager addBmp(Bitmap bmp){
        cmd.append(cmd.getCommonSettingCmd(commonSetting));
        try {
            // The width limit and print mode come from bitmapSetting. An SdkException is printed
            // and skipped, as in addBarcode.
            cmd.append(cmd.getBitmapCmd(bitmapSetting,bmp));
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return this;
    }


    //添加回车
    public EscCmdManager addMutiLineFeeds(int feeds){
        // A zero or negative count adds nothing, and a count of 3 appends three LF/CR commands.
        // This is the same command that addLineFeed and addLFCRCmd append.
        for (int i = 0; i < feeds; i++) {
            cmd.append(cmd.getLFCRCmd());
        }
        return this;
    }

    //添加回车
    public EscCmdManager addLineFeed(){
        cmd.append(cmd.getLFCRCmd());
        return this;
    }
    //添加回车
    public EscCmdManager addLFCmd(){
        cmd.append(cmd.getLFCmd());
        return this;
    }

    //添加回车
    public EscCmdManager addCRCmd(){
        cmd.append(cmd.getCRCmd());
        return this;
    }

    //添加回车
    public EscCmdManager addLFCRCmd(){
        cmd.append(cmd.getLFCRCmd());
        return this;
    }

    /**
     * 返回拼接好的指令数据
     * @return
     */
    public byte[] build(){
        // Nothing is cleared here; resetCommand is what starts a new buffer.
        return cmd.getAppendCmds();
    }

    //蜂鸣测试
    public EscCmdManager beepTest(){
        cmd.append(cmd.getBeepCmd());
        return this;
    }
    //自检页
    public EscCmdManager selftestPage(){
        cmd.append(cmd.getSelfTestCmd());
        return this;
    }

    //开钱箱
    public EscCmdManager openCashBox(){
        cmd.append(cmd.getOpenMoneyBoxCmd());
        return this;
    }

    //清除指令
    public EscCmdManager resetCommand(){
        // After clearing, the header is appended again so the new buffer starts the same way as
        // one made by the constructor. The text, common and bitmap settings are replaced with new
        // default objects.
        cmd.clear();
        cmd.append(cmd.getHeaderCmd());
        textSetting = new TextSetting();
        commonSetting = new CommonSetting();
        bitmapSetting = new BitmapSetting();
        return this;
    }

    //切刀
    public EscCmdManager addAllCutter(){
        cmd.append(cmd.getAllCutCmd());
        return this;
    }
    //切刀
    public EscCmdManager addHalfCutter(){
        cmd.append(cmd.getHalfCutCmd());
        return this;
    }

    public EscCmdManager getPrintStauts(PrintStatusCmd status){
        // Appends the query bytes for the given PrintStatusCmd to the same buffer as the print
        // commands, in call order.
        cmd.append(cmd.getPrintStausCmd(status));
        return this;
    }
}
