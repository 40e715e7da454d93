/*
 * Holds shared constants for the printer library: a log tag, two printer connection states and
 * integer message codes that tell request kinds apart. The codes sit in two numeric blocks. Codes
 * 2000 to 2010 are for print and query requests, and codes 3001 to 3012 are for setting requests.
 * No value repeats across either block.
 */
package com.printer.poslibrary.manager;

/**
 * desc   :打印机状态
 */
public class Constant {
    public static final String TAGG = "EposPrint";
    /**
     * Only the values 0 and 1 are defined for connection state, so any new state needs a different
     * value.
     */
    public static final int STATUS_PRINTER_DISCONNECT = 0; //未连接打印机
    public static final int STATUS_PRINTER_CONNECT = 1;//已连接打印机
    public static final int  MSG_PRINT_CALLBACK =2000 ; //打印回调通知
    public static final int  MSG_PRINT_NORMAL =2001;//普通打印
    public static final int  MSG_PRINT_INFO =2002; //打印详细信息
    public static final int  MSG_PRINT_STATUS =2003; //打印状态
    public static final int  MSG_PRINT_BATTERY =2004; //打印电池消耗
    public static final int  MSG_PRINT_TEMPERATURE =2005; //打印温度
    public static final int  MSG_PRINT_VERSION =2006; //打印版本
    public static final int  MSG_PRINT_GETIP =2007; //打印IP
    public static final int  MSG_PRINT_BTMAC =2008; //打印BT 地址
    public static final int  MSG_PRINT_PCBA =2009; //打印PCBA
    public static final int  MSG_PRINT_SN =2010; //打印SN
    public static final int  MSG_SET_BUZZER =3001; //设置蜂鸣
    public static final int  MSG_SET_SPEED =3002; //设置速度
    public static final int  MSG_SET_QUALITY =3003; //设置打印质量
    public static final int  MSG_SET_DARKNESS  =3004; //设置浓度
    /**
     * The setting codes from here to the end carry no comment, so their meaning rests only on
     * their names. Keep each new value unique within the 3000 block.
     */
    public static final int  MSG_SET_PAPERTYPE  =3005;
    public static final int  MSG_SET_CMDMODE=3006;
    public static final int  MSG_SET_PAPERSIZE=3007;
    public static final int  MSG_SET_COVERPAPER=3008;
    public static final int  MSG_SET_SHUTDOWNTIME=3009;
    public static final int  MSG_SET_SCREENSAVER=3010;
    public static final int  MSG_SET_ALLCUT=3011;
    public static final int  MSG_SET_OPENCASHBOX=3012;


}
