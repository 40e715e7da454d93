/*
 * Print speeds 0 to 9, each carrying its own number as its code, plus SPEED_NOT_SET with code -1.
 */
package com.printer.poslibrary.enumerate;

import android.text.TextUtils;

public enum SpeedEnum {
    SPEED_NOT_SET(-1),
    SPEED_0(0),
    SPEED_1(1),
    SPEED_2(2),
    SPEED_3(3),
    SPEED_4(4),
    SPEED_5(5),
    SPEED_6(6),
    SPEED_7(7),
    SPEED_8(8),
    SPEED_9(9);

    public int code;

    SpeedEnum(int code) {
        this.code = code;
    }

    /**
     * Accepts only a single digit character; null, "", "12" or "a" give SPEED_NOT_SET, so
     * SPEED_NOT_SET is only ever the fallback. "5" parses to 5 and the scan returns SPEED_5.
     */
    public static SpeedEnum getEnumByString(String codeStr) {
        SpeedEnum mSpeedEnum = SPEED_NOT_SET;
        int position = -1;
        if (TextUtils.isEmpty(codeStr) || codeStr.length() > 1 || !Character.isDigit(codeStr.charAt(0))) {
            return SPEED_NOT_SET;
        } else {
            position = Integer.parseInt(codeStr);
            for (int i = 0; i < SpeedEnum.values().length; i++) {
                if (position == SpeedEnum.values()[i].value()) {
                    mSpeedEnum = SpeedEnum.values()[i];
                    break;
                }
            }
        }
        return mSpeedEnum;
    }

    public int value() {
        return code;
    }
}
