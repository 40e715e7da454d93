/*
 * Three-way setting: enable, disable, or leave unchanged.
 */
package com.printer.poslibrary.enumerate;

public enum SettingEnum {
    Enable, Disable, NoSetting
}
