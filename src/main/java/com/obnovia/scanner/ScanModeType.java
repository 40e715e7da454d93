/*
 * Three string constants naming the looping, manual and monitoring scan modes.
 */
package com.obnovia.scanner;

public class ScanModeType {
    public static final String LOOPING_MODE = "looping_mode"; // 循环
    public static final String MANUAL_MODE = "manual_mode"; //手动
    public static final String MONITORING_MODE = "monitoring_mode"; //监听
}
