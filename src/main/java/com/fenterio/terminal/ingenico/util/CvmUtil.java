package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.CardholderVerification;
import com.fenterio.terminal.ingenico.EntryItem;
import java.util.List;

public class CvmUtil {
    public static List<EntryItem> parseCvmList(String string0) { return null; }
    public static CardholderVerification parseCvmResults(String string0) { return null; }
}
