/*
 * Builds byte commands in the style of ESC/POS for a receipt printer, as the ESC flavour of the
 * Cmd contract. Text, page setup, bitmaps and barcodes each collect their bytes in a matching
 * ArrayList<Byte> buffer held by the instance. Each public get*Cmd entry point clears its buffer
 * first, then calls the append/set helpers in a fixed order, and turns the buffer into a byte[]
 * with listToArray. Because the buffers are shared instance state, helpers called outside those
 * entry points add to whatever the buffer already holds. Features this printer mode lacks (CPCL
 * header, copies, boxes, lines, reverse areas, beep) return empty arrays.
 */
package com.printer.poslibrary.cmd;

import android.graphics.Bitmap;

import com.printer.poslibrary.enumerate.BarcodeStringPosition;
import com.printer.poslibrary.enumerate.BarcodeType;
import com.printer.poslibrary.enumerate.BmpPrintMode;
import com.printer.poslibrary.enumerate.ESCBarcodeFontTypeEnum;
import com.printer.poslibrary.enumerate.PrinterAskStatusEnum;
import com.printer.poslibrary.enumerate.SettingEnum;
import com.printer.poslibrary.exception.SdkException;
import com.printer.poslibrary.setting.BarcodeSetting;
import com.printer.poslibrary.setting.BitmapSetting;
import com.printer.poslibrary.setting.CommonSetting;
import com.printer.poslibrary.setting.TextSetting;
import com.printer.poslibrary.utils.BitmapConvertUtil;
import com.printer.poslibrary.utils.BitmapUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class EscCmd extends Cmd {
	/**
	 * DC2 T for the self test and ESC @ for initialisation; getSelfTestCmd and getHeaderCmd return
	 * these shared arrays.
	 */
	public static final byte[] selfTestCmd = { 0x12,0x54};
	public static final byte[] headerCmd = { 0x1b,0x40};
	public static final byte[] lfCmd = { 0x0a};
	public static final byte[] crCmd = {0x0d};
	@Override
	public byte[] getHeaderCmd() {
		// Writes a trace line to standard output on every call.
		System.out.println("EscCmd.getHeaderCmd");
		return headerCmd;
	}
	@Override
	public byte[] getLFCmd() {
		return lfCmd;
	}
	
	@Override
	public byte[] getLFCRCmd() {		
		return lfcrCmd;
	};
	@Override
	public byte[] getCRCmd() {
		return crCmd;
	};
	
	@Override
	public byte[] getEndCmd() {
		// The SdkException is caught right away and only its stack trace is printed, so callers
		// get no exception and receive an empty array.
		try {
			throw new SdkException("Esc doesn't support the method getEndCmd()");
		} catch (SdkException e) {
			e.printStackTrace();
		}
		return new byte[]{};
	}
	
	//***************************Font commands*******************************	
	public static final byte[] fontACmd = new byte[]{};						//FONT A
	/**
	 * These font arrays and fontACmd above are empty, so the font-type switch in
	 * appendTextSettings adds no bytes whichever font is chosen.
	 */
	public static final byte[] fontBCmd = new byte[]{};						//FONT B
	public static final byte[] fontCCmd = new byte[]{};						//FONT C
	public static final byte[] fontDCmd = new byte[]{};						//FONT D
	
	/**
	 * LF followed by CR; getLFCRCmd returns it, and both raster bitmap helpers end their output
	 * with it.
	 */
	public static final byte[] lfcrCmd = { 0x0a, 0x0d};
	
	
	/**
	 * Working buffers for text, common page settings, bitmaps and barcodes; each is cleared by its
	 * own get*Cmd method before it is rebuilt.
	 */
	public ArrayList<Byte> textBuffer = new ArrayList<Byte>();
	public ArrayList<Byte> commonBuffer = new ArrayList<Byte>();	
	public ArrayList<Byte> bitmapBuffer = new ArrayList<Byte>();
	public ArrayList<Byte> barcodeBuffer = new ArrayList<Byte>();


	public EscCmd() {			
	}	
	
	//*****************************Helper functions****************************
	public final byte[] buildBeepCmd(byte n, byte t){
		// The n and t arguments are ignored and no bytes are produced, so getBeepCmd also yields
		// an empty command.
		byte[] beepCmd = new byte[]{};
		return beepCmd;
	}
	
	public final void setEscMode(int mode){
		// Appends ESC 9 n to textBuffer; only the low 8 bits of mode reach the printer.
		byte[] _1b3920 = new byte[] { 0x1b, 0x39, (byte) mode };
		arrayAddToList(_1b3920, textBuffer);
	}

	/**
	 * Adds one GS v 0 raster image in a single block, followed by LF CR, with the bitmap first
	 * scaled down to fit dotWidth.
	 */
	public final void appendRasterBitmap(Bitmap bmp, int dotWidth) {
		byte[] _bmpArray;
		if (bmp.getWidth() > dotWidth) {
			// Scales only when the image is wider than dotWidth and keeps the aspect ratio, e.g.
			// 800x400 with dotWidth 400 becomes 400x200; narrower images are never enlarged.
			bmp = Bitmap.createScaledBitmap(bmp, dotWidth, (int) (((float) dotWidth / (float) bmp.getWidth()) * bmp.getHeight()), false);
		}
		// Bytes per raster row, rounded up: a 385-dot width needs (385+7)/8 = 49 bytes.
		int widthByte = (bmp.getWidth() + 7) / 8;
		//print bmp
		byte xl = (byte) (widthByte % 256);
		byte xh = (byte) (widthByte / 256);
		// Height is split into low and high bytes, e.g. 500 rows give yl=244 and yh=1.
		byte yl = (byte) (bmp.getHeight() % 256);
		byte yh = (byte) (bmp.getHeight() / 256);
		_bmpArray = BitmapConvertUtil.convert(bmp);		
		// GS v 0 with mode 0, followed by the width in bytes and the height in dots, each as a
		// low/high pair.
		byte[] _1d220 = new byte[] { 0x1d, 0x76, 0x30, 0x00, xl, xh, yl,yh};			
		
		arrayAddToList(_1d220, bitmapBuffer);
		arrayAddToList(_bmpArray, bitmapBuffer);
		arrayAddToList(getLFCRCmd(), bitmapBuffer);
	}

	/**
	 * Sends the same raster data as appendRasterBitmap, but as a series of GS v 0 blocks of at
	 * most 31 rows. The slicing assumes BitmapConvertUtil.convert returns widthByte bytes per row.
	 */
	public final void appendRasterBitmapStrips(Bitmap bmp, int dotWidth) {
		byte[] _bmpArray;
		if (bmp.getWidth() > dotWidth) {
			bmp = Bitmap.createScaledBitmap(bmp, dotWidth, (int) (((float) dotWidth / (float) bmp.getWidth()) * bmp.getHeight()), false);
		}
		int widthByte = (bmp.getWidth() + 7) / 8;
		//print bmp
		byte xl = (byte) (widthByte % 256);
		byte xh = (byte) (widthByte / 256);
		//分段打印，高度为30的倍数时改用31行一段，使最后一段不为空
		int stripHeight = 30;
		// With 30-row strips, a height of 100 gives strips 30,30,30,10. A height of 90 switches to
		// 31 rows and gives 31,31,28, so the last strip is not empty.
		if (bmp.getHeight() % 30 == 0) {
			stripHeight = 31;
		}
		// Ceiling division: 100 rows at 30 per strip gives (100+29)/30 = 4 blocks.
		int printTime = (bmp.getHeight() + stripHeight - 1) / stripHeight;
		
		_bmpArray = BitmapConvertUtil.convert(bmp);		

		for (int i = 0; i < printTime; i++) {
			// The last block takes the remaining rows (height % stripHeight) and all bytes from
			// its offset to the end of the data.
			if(i==printTime-1) {
				//剩余部分
				byte[] _1d220 = new byte[] { 0x1d, 0x76, 0x30, 0x00, xl, xh, 
						 (byte)(bmp.getHeight()%stripHeight),
						   0x00};
				arrayAddToList(_1d220, bitmapBuffer);
				// The offset is rows already sent times bytes per row, e.g. 48 bytes x 3 x 30 =
				// 4320 for the fourth strip.
				arrayAddToList(Arrays.copyOfRange(_bmpArray, widthByte*i*stripHeight, _bmpArray.length), bitmapBuffer);
				arrayAddToList(new byte[]{}, bitmapBuffer);
				
			}else {
				// Full strips declare stripHeight rows with a high byte of 0, which holds because
				// strips never exceed 31 rows.
				byte[] _1d220 = new byte[] { 0x1d, 0x76, 0x30, 0x00, xl, xh, (byte)stripHeight, 0x00};
				arrayAddToList(_1d220, bitmapBuffer);
				arrayAddToList(Arrays.copyOfRange(_bmpArray, widthByte*i*stripHeight, widthByte*stripHeight*(i+1)), bitmapBuffer);
				arrayAddToList(new byte[]{}, bitmapBuffer);
			}		
		}
		arrayAddToList(getLFCRCmd(), bitmapBuffer);
	}
	/**
	 * Turns a TextSetting into ESC $, ESC a, ESC !, ESC -, GS B, FS ! and ESC 9 commands in
	 * textBuffer, always in that order.
	 */
	public final void appendTextSettings(TextSetting txtSetting) {		
		
		// All flags start at 0, so any setting that is neither Enable nor Disable leaves its bit
		// cleared.
		byte _fontStyle = 0x00;							//字體模式		
		byte _smallCharactor = 0x00;					//8bit
		byte _underline = 0x00;							//下劃綫		
		byte _fontSize = 0x00;
		
		// ESC $ is emitted only for a positive x, so an x of 0 or a null position leaves the print
		// position unchanged.
		if (txtSetting.getTxtPrintPosition() != null) {
			int setXY = txtSetting.getTxtPrintPosition().x;
			if (setXY > 0) {
				byte[] _1b240 = getSetXPosition(setXY);
				arrayAddToList(_1b240, textBuffer);
			}
		}
		// Bit 0x01 of the ESC ! byte selects the small character set.
		if (txtSetting.getIsEscSmallCharactor() == SettingEnum.Enable) {
			_smallCharactor = 0x01;
			_fontStyle = (byte) (_fontStyle | _smallCharactor);
		} else if (txtSetting.getIsEscSmallCharactor() == SettingEnum.Disable) {
			_smallCharactor = 0x00;
			_fontStyle = (byte) (_fontStyle | _smallCharactor);
		}

		if (txtSetting.getIsAntiWhite() == SettingEnum.Enable) {
			_fontStyle = (byte) (_fontStyle | 0x02);
		} else if (txtSetting.getIsAntiWhite() == SettingEnum.Disable) {
			_fontStyle = (byte) (_fontStyle & ~0x02);
		}

		//是否反白，对于文字有效
		int isAntiWhite = 0x00;
		// isAntiWhite becomes 1 only for Enable, and GS B carries it as its argument.
		if (txtSetting.getIsAntiWhite() == SettingEnum.Enable) {
			_fontStyle = (byte) (_fontStyle | 0x02);
			isAntiWhite = 1;
		} else if (txtSetting.getIsAntiWhite() == SettingEnum.Disable) {
			_fontStyle = (byte) (_fontStyle & ~0x02);
		}

		//是否加粗
		if (txtSetting.getBold() == SettingEnum.Enable) {
			_fontStyle = (byte) (_fontStyle | 0x08);
		} else if (txtSetting.getBold() == SettingEnum.Disable) {
			_fontStyle = (byte) (_fontStyle & ~0x08);
		}

		//是否倍高设置
		if (txtSetting.getDoubleHeight() == SettingEnum.Enable) {
			// For example, bold, double height and double width together give an ESC ! byte of
			// 0x08|0x10|0x20 = 0x38 and an FS ! byte of 0x08|0x04 = 0x0C.
			_fontStyle = (byte) (_fontStyle | 0x10);
			_fontSize = (byte) (_fontSize | 0x08);
		} else if (txtSetting.getDoubleHeight() == SettingEnum.Disable) {
			_fontStyle = (byte) (_fontStyle & ~0x10);
			_fontSize = (byte) (_fontSize & ~0x08);
		}

		//是否倍宽设置
		if (txtSetting.getDoubleWidth() == SettingEnum.Enable) {
			_fontStyle = (byte) (_fontStyle | 0x20);
			_fontSize = (byte) (_fontSize | 0x04);
		} else if (txtSetting.getDoubleWidth() == SettingEnum.Disable) {
			_fontStyle = (byte) (_fontStyle & ~0x20);
			_fontSize = (byte) (_fontSize & ~0x04);
		}

		//是否下划线
		if (txtSetting.getUnderline() == SettingEnum.Enable) {
			// Underline sets bit 0x80 of the FS ! byte and also sends ESC - 1.
			_fontSize = (byte) (_fontSize | 0x80);
			_underline = 0x01;
		} else if (txtSetting.getUnderline() == SettingEnum.Disable) {
			_fontSize = (byte) (_fontSize & ~0x80);
			_underline = 0x00;
		}		

		//1B 61 align指定对齐方式，x=0,1,2对应左中右	 
		if (txtSetting.getAlign() != -1) {			
			// An align of -1 skips ESC a entirely. Values outside 0..2 are written back into the
			// caller's TextSetting as 0 before the byte is sent.
			textBuffer.add((byte) 0x1B);
			textBuffer.add((byte) 0x61);
			
			if(txtSetting.getAlign()>2 || txtSetting.getAlign()<0) {
				txtSetting.setAlign(0);
			}
			textBuffer.add((byte) txtSetting.getAlign());
		}		
		
		//给出相应指令
		//1B 21 n指定字体模式
		arrayAddToList(new byte[] {0x1B, 0x21, _fontStyle }, textBuffer);
		//1B 2d n指定下划线，n取0或非零值
		arrayAddToList(new byte[] {0x1B, 0x2D, _underline }, textBuffer);
		//1D 42 n指定反白打印，n取0或1
		arrayAddToList(new byte[] {0x1D, 0x42, (byte)isAntiWhite }, textBuffer);
		//1C 21 n指定汉字字符模式（倍高、倍宽、下划线）
		arrayAddToList(new byte[] {0x1C, 0x21, _fontSize }, textBuffer);			

		// A null font type skips the switch and emits nothing.
		if (txtSetting.getEscFontType() != null) {
			switch (txtSetting.getEscFontType()) {
			case FONT_A_12x24:
				arrayAddToList(fontACmd, textBuffer);
				break;
			case FONT_B_9x24:
				arrayAddToList(fontBCmd, textBuffer);
				break;            
			case FONT_C_9x17:
				arrayAddToList(fontCCmd, textBuffer);
				break;
			case FONT_D_8x16:
				arrayAddToList(fontDCmd, textBuffer);
				break;		
			}
		}
		
		//UTF-16 / UNICODE 编码时不设置编码模式
		String tempStr = this.getChartsetName().toUpperCase();		
		// No ESC 9 mode is emitted when the charset name contains UTF-16 or UNICODE; for other
		// names the mode byte depends on the charset name.
		if((tempStr.indexOf("UTF-16")<0)&&(tempStr.indexOf("UTF-16")<0)&&(tempStr.indexOf("UNICODE")<0)) {
			if(getChartsetName().equals("")) {
				setEscMode(0x00);
			}else if(getChartsetName().equals("")) {
				setEscMode(0x03);
			}else {
				setEscMode(0x01);
			}		
		}
		
	}

	/**
	 * Emits GS k 8, then each character cast to a byte, then a 0 terminator; "AB" gives 1D 6B 08
	 * 41 42 00. Characters above 0xFF lose their high bits.
	 */
	public final void appendCode128Barcode(String content) {		
		byte[] _1d6b04 = new byte[4 + content.length()];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x08;
		int i = 3;
		while (i < 3 + content.length()) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}

		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}
	
	public byte[] getSetAreaWidth(Integer areaWidth) {
		// Low/high split of the width for GS W, e.g. 576 gives 0x40 and 0x02.
		byte xl = (byte) (areaWidth % 256);
		byte xh = (byte) (areaWidth / 256);
		byte[] _1d5700 = new byte[] { 0x1d, 0x57, xl, xh };
		return _1d5700;
	}
	
	public byte[] getSetLeftStartSpacing(Integer leftSpacing) {
		// Builds GS L with the left margin as a low/high byte pair.
		byte xl = (byte) (leftSpacing % 256);
		byte xh = (byte) (leftSpacing / 256);
		byte[] _1d4c00 = new byte[] { 0x1d, 0x4c, xl, xh };		
		return _1d4c00;
	}
	/**
	* 
	* @Description: 设置水平绝对打印位置
	*
	* @Parma: start 起始位置
	 */
	public byte[] getSetXPosition(Integer start) {
		// Builds ESC $ with the absolute position as a low/high byte pair, e.g. 300 gives 0x2C and
		// 0x01.
		byte xl = (byte) (start % 256);
		byte xh = (byte) (start / 256);
		byte[] _1b2400 = new byte[] { 0x1b, 0x24, xl, xh };		
		return _1b2400;
	}
	/**
	 * @func: setPageArea
	 * @param：x position x
	 * @param：y position y (not used)
	 * @param：width length
	 * @param：height height (not used)
	 */
	public byte[] getPageArea(int x, int y, int width, int height) {
		// Only x and width reach the bytes, as ESC W xL xH wL wH; y and height have no effect.
		byte wl = (byte) (width % 256);
		byte wh = (byte) (width / 256);
		byte xl = (byte) (x % 256);
		byte xh = (byte) (x / 256);
		byte[] _1d5700 = new byte[] { 0x1b, 0x57, xl, xh, wl, wh};		
		return _1d5700;
	}
	
	/**
	 * @函数名：getPageEnd
	 * @作用：页模式打印结束
	 * @param：isCut
	 * @return：byte[]
	 */
	public byte[] getPageEnd(boolean isCut) {    
		// isCut true gives a single FF byte, and false gives ESC FF.
		if(isCut) {
			return new byte[] {0x0c};
		}else {
			return new byte[] { 0x1b, 0x0c};
		}					
	}
	/**
	 * @函数名：getPageMode
	 * @作用：开启页模式
	 * @param：isInPage true 为页模式 false 为行模式
	 * @return：byte[]
	 */
	public byte[] getPageMode(boolean isInPage) {    
		// ESC L enters page mode and ESC S returns to standard line mode.
		if(isInPage) {
			//页模式
			return new byte[] { 0x1b, 0x4c};
		}else {
			//行模式
			return new byte[] { 0x1b, 0x53};
		}					
	}
	
	public final void setBarcodeStringPosition(BarcodeStringPosition position) {
		// A null position adds nothing; otherwise GS H n is appended with n = 1 above, 2 below, 3
		// both, and 0 for any other enum value.
		if (position == null)
			return;
		barcodeBuffer.add((byte) 0x1D);	//gs
		barcodeBuffer.add((byte) 0x48);	//H
		byte positionByte = 0;
		switch (position) {
		case ABOVE_BARCODE:
			positionByte = 1;
			barcodeBuffer.add(positionByte);
			break;
		case BELOW_BARCODE:
			positionByte = 2;
			barcodeBuffer.add(positionByte);
			break;
		case ABOVE_BELOW_BARCODE:
			positionByte = 3;
			barcodeBuffer.add(positionByte);
			break;
		default:
			positionByte = 0;
			barcodeBuffer.add(positionByte);
			break;
		}
	}
	
	public final void setBarcodeFont(ESCBarcodeFontTypeEnum fontType) {
		byte fontTypeByte = 0;
		// Appends GS f n, with n = 1 only for BARFONT_B_9x17. fontType must not be null, because a
		// switch on a null enum throws NullPointerException after GS f has already been added.
		barcodeBuffer.add((byte) 0x1D);
		barcodeBuffer.add((byte) 0x66);
		switch (fontType) {
		case BARFONT_A_12x24:
			fontTypeByte = 0;
			break;
		case BARFONT_B_9x17:
			fontTypeByte = 1;
			break;


		default:
			fontTypeByte = 0;
			break;
		}
		barcodeBuffer.add(fontTypeByte);
	}
	public final void setBarcodeSize(BarcodeSetting barcodSetting) {
		// Width outside 2..6 becomes 3 and height outside 1..255 becomes 72. The values are then
		// sent as GS w n and GS h n.
		int barWidth = barcodSetting.getBarcodeWidth();
		int barHeight = barcodSetting.getHeightInDot();
		if ((barWidth < 2) || (barWidth > 6)) {
			barWidth = 3;
		}
		barcodeBuffer.add((byte) 0x1D);
		barcodeBuffer.add((byte) 0x77);
		barcodeBuffer.add((byte) barWidth);

		if ((barHeight < 0x01) || (barHeight > 0xFF)) {
			barHeight = 72;
		}
		barcodeBuffer.add((byte) 0x1D);
		barcodeBuffer.add((byte) 0x68);		
		barcodeBuffer.add((byte) barHeight);
		
	}
	
	public final void setPageWidth(CommonSetting commonSetting) {  
		// Widths above 636 are clamped to 636 and negatives become 10. The result is sent as GS W
		// with low/high bytes, e.g. 600 gives 0x58 and 0x02.
		int _width = commonSetting.getPageWidth();
		
		if (_width > 636) {
			_width = 636;
		}else if(_width<0) {
			_width = 10;
		}
		

		byte xl = (byte) (_width % 256);
		byte xh = (byte) (_width / 256);		
		
		commonBuffer.add((byte) 0x1D);
		commonBuffer.add((byte) 0x57);		
		commonBuffer.add((byte) xl);
		commonBuffer.add((byte) xh);
	}
	/**
	 * Appends GS k 4 with the content and a 0 terminator. A content with any character outside
	 * 0x20..0x7F, or longer than 30, returns silently and adds no bytes.
	 */
	public void CODE39(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x04;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > 0x7f) || (content.charAt(i) < 0x20)) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * Checks the content the same way as CODE39, with GS k 7, but the array is 3+len long and gets
	 * no 0 terminator.
	 */
	public void CODE93(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[3 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x07;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > 0x7f) || (content.charAt(i) < 0x20)) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		arrayAddToList(_1d6b04, barcodeBuffer);
	}
	
	/**
	 * Uses GS k 6 with the same printable-ASCII and 30-character checks and a 0 terminator.
	 */
	public void CODEBAR(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x06;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > 0x7f) || (content.charAt(i) < 0x20)) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	
	/**
	 * Builds a GS k 0x49 command in a 1024-byte array: byte 3 holds the data length, bytes 4-5
	 * hold '{' 'B', then the content follows with a computed check character.
	 */
	public void Code128_B(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[1024];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x49;

		_1d6b04[4] = 0x7B;
		_1d6b04[5] = 0x42;

		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > 0x7f) || (content.charAt(i) < 0x20)) {
				return;
			}
		}
		// Content is limited to 42 printable ASCII characters; longer or other input returns with
		// nothing appended.
		if (len > 42) {
			return;
		}
		int i = 6;
		int special = 0;
		// Each '{' is written twice, and special counts these extra bytes so that the length byte
		// includes them.
		for (int j = 0; j < len; j++) {
			_1d6b04[i] = (byte) content.charAt(j);
			i++;
			if (content.charAt(j) == '{') {
				_1d6b04[i] = (byte) content.charAt(j);
				i++;
				special++;
			}
		}
		int check = 0;
		int weight = 1;
		// The checksum starts at 104 and adds (char-32) times position, mod 103. For "A", 104+33 =
		// 137, and 137 % 103 = 34, written as 'B' (34+32); the length byte is 3+1+0 = 4, covering
		// {B A B.
		check = 104;
		for (int j = 0; j < len; j++) {
			check += (content.charAt(j) - 32) * weight;
			weight++;
		}
		check = check % 103;
		if ((check >= 0) && (check <= 95)) {
			_1d6b04[i] = (byte) (check + 32);
			_1d6b04[3] = (byte) (3 + len + special);
		} else if (check == 96) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x33;
			_1d6b04[3] = (byte) (4 + len + special);
		} else if (check == 97) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x32;
			_1d6b04[3] = (byte) (4 + len + special);
		} else if (check == 98) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x53;
			_1d6b04[3] = (byte) (4 + len + special);
		} else if (check == 99) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x43;
			_1d6b04[3] = (byte) (4 + len + special);
		} else if (check == 100) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x34;
			_1d6b04[3] = (byte) (4 + len + special);
		} else if (check == 101) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x41;
			_1d6b04[3] = (byte) (4 + len + special);
		} else if (check == 102) {
			_1d6b04[i] = 0x7b;
			_1d6b04[i + 1] = 0x31;
			_1d6b04[3] = (byte) (4 + len + special);
		}	

		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * EAN13, EAN8, ITF, UPC-A and UPC-E share one layout: GS k m, then the digits, then 0. Any
	 * non-digit or more than 30 characters adds nothing; the length the symbology needs is not
	 * checked here.
	 */
	public void EAN13(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x02;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > '9') || (content.charAt(i) < '0')) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * EAN8 uses m = 3.
	 */
	public void EAN8(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x03;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > '9') || (content.charAt(i) < '0')) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * ITF uses m = 5.
	 */
	public void ITF(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x05;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > '9') || (content.charAt(i) < '0')) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * UPC-A uses m = 0.
	 */
	public void UPCA(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x00;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > '9') || (content.charAt(i) < '0')) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * UPC-E uses m = 1.
	 */
	public void UPCE(String content) {
		int len = content.length();
		byte[] _1d6b04 = new byte[4 + len];
		_1d6b04[0] = 0x1D;
		_1d6b04[1] = 0x6B;
		_1d6b04[2] = 0x01;
		for (int i = 0; i < len; i++) {
			if ((content.charAt(i) > '9') || (content.charAt(i) < '0')) {
				return;
			}
		}
		if (len > 30) {
			return;
		}
		int i = 3;
		while (i < 3 + len) {
			_1d6b04[i] = (byte) content.charAt(i - 3);
			i++;
		}
		_1d6b04[i] = 0; //ending
		arrayAddToList(_1d6b04, barcodeBuffer);
	}

	/**
	 * Stores the content in the printer's QR symbol area with GS ( k, function 0x31 0x50 0x30. The
	 * content is encoded with the platform default charset.
	 */
	public final void appendQrCode(String content, int pointWidth) {
		byte[] contentBytes = content.getBytes();
		// The parameter length counts the content plus the 3 bytes 0x31 0x50 0x30, so 10 content
		// bytes give pL=13 and pH=0.
		byte pL = (byte)((contentBytes.length+3)%256);
		byte pH = (byte)((contentBytes.length+3)/256);
		ByteBuffer buffer = ByteBuffer.allocateDirect(8+contentBytes.length);
		byte[] _1d286b50_content = new byte[]{0x1d, 0x28, 0x6b, pL, pH, 0x31, 0x50, 0x30};

		int realPos = 0;
		byte[] _temp;
		_temp = _1d286b50_content;
		buffer.put(_temp, realPos, _temp.length);
		realPos += _temp.length;
		_temp = contentBytes;
		buffer.put(_temp, 0, _temp.length);
		realPos += _temp.length;

		arrayAddToList(new byte[]{}, barcodeBuffer);
		arrayAddToList(new byte[]{}, barcodeBuffer);
		arrayAddToList(buffer.array(), barcodeBuffer);
		arrayAddToList(new byte[]{}, barcodeBuffer);
	}
	
	public final ArrayList buildTextSettings(TextSetting t){
		// Clears textBuffer before the settings are appended, so the returned list holds only
		// these setting commands.
		textBuffer.clear();	
		appendTextSettings(t);
		return textBuffer;
	}
	
	//****************************ESC API*******************************************	
	
	/**
	 * Get the selfTestCmd for Escprinter
	 * @return
	 */
	@Override
	public byte[] getSelfTestCmd() {		
		return selfTestCmd;
	}

	/**
	 * Not supported by Escprinter, returns an empty command
	 * @return
	 */
	@Override
	public byte[] getCpclHeaderCmd(int pageWidth, int pageHeight, int startXPos, int startYPos){
		return new byte[]{};
	}

	
	/**
	 * Get the PrintCopiesCmd for Escprinter
	 * @param copies
	 * @return
	 */
	@Override
	public byte[] getPrintCopies(int copies)
	{
		
		return new byte[]{};
	}	
	/**
	 * Get the beep cmd
	 * @return
	 */
	@Override
	public byte[] getBeepCmd(){
		return buildBeepCmd((byte) 1, (byte) 3);
	}

	/**
	 * Get text cmd
	 * @param setting
	 * @param text
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@Override
	public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException{
		// Uses the charset name held by Cmd.
		return getTextCmd(setting,text,this.getChartsetName());
	}
	
	/**
	 * Get text cmd
	 * @param setting
	 * @param text
	 * @param charsetName
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@Override
	public byte[] getTextCmd(TextSetting setting, String text,String charsetName) throws UnsupportedEncodingException{
		// Settings come first and the encoded text after them. An unknown charset name throws
		// UnsupportedEncodingException from getBytes.
		textBuffer.clear();
		buildTextSettings(setting);
		for (int k = 0; k < text.getBytes(charsetName).length; k++) {
			textBuffer.add(text.getBytes(charsetName)[k]); 
		}
		return listToArray(textBuffer);
	}
	/**
	 * Get bmp cmd
	 * @param setting
	 * @param bmp
	 * @return
	 */
	@Override
	public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bmp) {
		// Dispatches on the print mode: MODE_MULTI_COLOR goes through BitmapUtil.escBitmapPrint,
		// MODE_SINGLE_FAST through one raster block, and any other mode through 30/31-row strips.
		this.bitmapBuffer.clear();
		byte[] bmpcmd = null;
		BitmapUtil bmpUtil = new BitmapUtil();		
		int width = setting.getBimtapLimitWidth();
		// A limit of 0 means the bitmap's own width is used. Any width is then capped at 880 dots.
		if (width == 0) {
			width = bmp.getWidth();
		}
		if (width > 880) {
			width = 880;
		}
		if (setting.getBmpPrintMode() == BmpPrintMode.MODE_MULTI_COLOR) {
			bmpcmd = bmpUtil.escBitmapPrint(bmp, width, 0);
			arrayAddToList(bmpcmd, bitmapBuffer);
		}else if(setting.getBmpPrintMode() == BmpPrintMode.MODE_SINGLE_FAST){
			appendRasterBitmap(bmp, width);
		}else {
			this.appendRasterBitmapStrips(bmp, width);
		}			
		return listToArray(bitmapBuffer);
	}	  
	/**
	 * Get Set the cmd
	 * @param setting
	 * @return
	 */
	@Override
	public byte[] getCommonSettingCmd(CommonSetting setting){
		// Builds ESC a (if align is not -1), GS W (if page width is not 0), ESC 3 for line spacing
		// and ESC SP for character spacing, in that order.
		int align = setting.getAlign();
		int rowSpacing;
		int charSpacing;
		
		this.commonBuffer.clear();
		//setTextAlign		
		if (align != -1) {
			this.commonBuffer.add((byte) 0x1B);
			this.commonBuffer.add((byte) 0x61);
			if(setting.getAlign()>2 || setting.getAlign()<0) {
				setting.setAlign(0);
			}		
			this.commonBuffer.add((byte) setting.getAlign());			
		}		
		//setPageWidth
		if (setting.getPageWidth() != 0) {
			setPageWidth(setting);
		}				
		//set line spacing
		rowSpacing = setting.getEscLineSpacing();
		// Line and character spacing are cast to byte, so only their low 8 bits are sent.
		this.commonBuffer.add((byte) 0x1B);
		this.commonBuffer.add((byte) 0x33);		
		this.commonBuffer.add((byte) rowSpacing);
		
		//set character spacing
		charSpacing = setting.getEscCharSpacing();
		this.commonBuffer.add((byte) 0x1B);
		this.commonBuffer.add((byte) 0x20);		
		this.commonBuffer.add((byte) charSpacing);
		
		return listToArray(commonBuffer);
	}
	/**
	 * Get barcode cmd
	 * @param type
	 * @param mSetting
	 * @param content
	 * @return
	 * @throws SdkException
	 */
	@Override
	public byte[] getBarcodeCmd(BarcodeType type, BarcodeSetting mSetting, String content) throws SdkException{
		// For QR codes only the dot size is adjusted. Other types first get HRI position, size and
		// font commands before the symbol data.
		this.barcodeBuffer.clear();
		if(type.equals(BarcodeType.QR_CODE)){
			int cellWidth = mSetting.getQrcodeDotSize();
			// A size of 20 is stored back as 12, and -1 is stored as 3. appendQrCode reads the
			// size from mSetting, so it sees the stored value.
			if(cellWidth>15) {
				cellWidth = 12;
				mSetting.setQrcodeDotSize(cellWidth);
			}			
			if(cellWidth<0) {
				mSetting.setQrcodeDotSize(3);
			}
		}else{
			setBarcodeStringPosition(mSetting.getBarcodeStringPosition());
			setBarcodeSize(mSetting);
			setBarcodeFont(mSetting.getEscBarcodFont());			
		}
		// The content goes through getVerifiedStr for its type before the matching builder appends
		// it. Types not listed append only the prefix commands.
		String content_ = getVerifiedStr(content,type);
		switch (type) {
		case UPC_A:
			UPCA(content_);
			break;
		case UPC_E:
			UPCE(content_);
			break;
		case EAN13:
			EAN13(content_);
			break;
		case EAN8:
			EAN8(content_);
			break;
		case CODE39:
			CODE39(content_);
			break;
		case ITF:
			ITF(content_);
			break;
		case CODABAR:
			CODEBAR(content_);
			break;
		case CODE93:
			CODE93(content_);
			break;
		case CODE128:
			appendCode128Barcode(content_);
			break;
		case QR_CODE:
			appendQrCode(content_, mSetting.getQrcodeDotSize());
			break;

		default:
			break;
		}
		return listToArray(barcodeBuffer);
	}
	@Override
	public byte[] getReverse(int x, int y, int width, int height) {
		// Reverse areas, lines and boxes are not emitted in this mode; each of these returns an
		// empty array.
		return new byte[]{};
	}

	@Override
	public byte[] getDrawLine(int x, int y, int width, int height, int space) {
		return new byte[]{};
	}
	@Override
	public byte[] getDrawBox(int x, int y, int width, int height, int space) {
		return new byte[]{};
	}
	
	//get printer status
	public byte[] getPrinterStatus(PrinterAskStatusEnum type) {   

		// DLE EOT n asks for a status, with n taken from the enum's value.
		return new byte[] {0x10,0x04,(byte) type.value()};
		
	}
	@Override
	public byte[] getAllCutCmd() {  
		// ESC i for a full cut.
		return new byte[]{
				0x1b,0x69
		};
	}
	@Override
	public byte[] getHalfCutCmd() {  
		// ESC m for a partial cut.
		return new byte[]{
				0x1b,0x6d
		};
	}
	
}
