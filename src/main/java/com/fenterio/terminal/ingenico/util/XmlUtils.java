package com.fenterio.terminal.ingenico.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

public class XmlUtils {
    public static Element findKeysTableElement(Document document, boolean p1) { return null; }
    public static void clearKeys(Element element) { }
    public static Element createKeyElement(Document document, String string1, IngenicoPublicKeyData ingenicoPublicKeyData) { return null; }
}
