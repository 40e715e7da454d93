package com.printer.poslibrary.setting;

import com.printer.poslibrary.bean.Position;
import com.printer.poslibrary.enumerate.ESCFontTypeEnum;
import com.printer.poslibrary.enumerate.SettingEnum;

/** How text prints: alignment (-1 leaves it), emphasis, size, font and start position. */
public class TextSetting {
    private int align = -1;
    private SettingEnum bold = SettingEnum.NoSetting;
    private SettingEnum underline = SettingEnum.NoSetting;
    private SettingEnum doubleHeight = SettingEnum.NoSetting;
    private SettingEnum doubleWidth = SettingEnum.NoSetting;
    private SettingEnum isAntiWhite = SettingEnum.NoSetting;
    private SettingEnum isEscSmallCharactor = SettingEnum.NoSetting;
    private ESCFontTypeEnum escFontType;
    private Position txtPrintPosition;

    public int getAlign() { return align; }

    public void setAlign(int align) { this.align = align; }

    public SettingEnum getBold() { return bold; }

    public void setBold(SettingEnum bold) { this.bold = bold; }

    public SettingEnum getUnderline() { return underline; }

    public void setUnderline(SettingEnum underline) { this.underline = underline; }

    public SettingEnum getDoubleHeight() { return doubleHeight; }

    public void setDoubleHeight(SettingEnum doubleHeight) { this.doubleHeight = doubleHeight; }

    public SettingEnum getDoubleWidth() { return doubleWidth; }

    public void setDoubleWidth(SettingEnum doubleWidth) { this.doubleWidth = doubleWidth; }

    public SettingEnum getIsAntiWhite() { return isAntiWhite; }

    public void setIsAntiWhite(SettingEnum isAntiWhite) { this.isAntiWhite = isAntiWhite; }

    public SettingEnum getIsEscSmallCharactor() { return isEscSmallCharactor; }

    public void setIsEscSmallCharactor(SettingEnum isEscSmallCharactor) { this.isEscSmallCharactor = isEscSmallCharactor; }

    public ESCFontTypeEnum getEscFontType() { return escFontType; }

    public void setEscFontType(ESCFontTypeEnum escFontType) { this.escFontType = escFontType; }

    public Position getTxtPrintPosition() { return txtPrintPosition; }

    public void setTxtPrintPosition(Position txtPrintPosition) { this.txtPrintPosition = txtPrintPosition; }
}
