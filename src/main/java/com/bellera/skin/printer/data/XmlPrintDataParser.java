package com.bellera.skin.printer.data;

import com.bellera.skin.printer.domain.PrintElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns printer XML into the JSON print body ({"body":[{"data":..,"format":[..]}]}) that
 * JsonBodyMapper and the device printers read. Each text element is one line; its tag and the tags
 * around it give the style: C, L and R align, B is bold, U underlines, BR is an empty line and IMG
 * holds a base64 image. Any other tag is left-aligned text.
 */
public class XmlPrintDataParser {

    private static final int FONT_SIZE = 24;

    public JSONObject parseToJson(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(("<root>" + xml + "</root>").getBytes(StandardCharsets.UTF_8)));
            JSONArray body = new JSONArray();
            collect(document.getDocumentElement(), "L", false, false, body);
            if (body.length() == 0) {
                throw new IllegalArgumentException("No print data");
            }
            return new JSONObject().put("body", body);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid print XML", e);
        }
    }

    public List<PrintElement> parseToElements(String xml) {
        return new JsonBodyMapper().toElements(parseToJson(xml).toString());
    }

    private void collect(Element element, String align, boolean bold, boolean underline, JSONArray body) throws Exception {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                String text = node.getTextContent().trim();
                if (!text.isEmpty()) {
                    body.put(line(text, align, bold, underline));
                }
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) node;
                String tag = child.getTagName().toUpperCase();
                switch (tag) {
                    case "BR":
                        body.put(line("", "C", false, false));
                        break;
                    case "IMG":
                        body.put(new JSONObject().put("image", child.getTextContent().trim()));
                        break;
                    case "C":
                    case "L":
                    case "R":
                        collect(child, tag, bold, underline, body);
                        break;
                    case "B":
                        collect(child, align, true, underline, body);
                        break;
                    case "U":
                        collect(child, align, bold, true, body);
                        break;
                    default:
                        collect(child, align, bold, underline, body);
                }
            }
        }
    }

    private JSONObject line(String data, String align, boolean bold, boolean underline) throws Exception {
        JSONArray format = new JSONArray().put(FONT_SIZE).put(0).put(0).put(0).put(0)
                .put(align).put(bold ? "B" : "N").put(underline ? 1 : 0).put(1);
        return new JSONObject().put("data", data).put("format", format);
    }
}
