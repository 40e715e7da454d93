/*
 * Parses a JSON print payload into a flat list of PrintElement values. The root object must hold a
 * body array with one object per element: a node with an image key becomes an image element, and
 * any other node becomes a text or blank element styled from its optional positional format array.
 */
package com.bellera.skin.printer.data;

import com.bellera.skin.printer.domain.Alignment;
import com.bellera.skin.printer.domain.PrintElement;
import com.bellera.skin.printer.domain.PrintStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBodyMapper {

    public List<PrintElement> toElements(String jsonPayload) {
        try {
            JSONObject root = new JSONObject(jsonPayload);
            if (!root.has("body")) {
                throw new IllegalArgumentException("Missing body");
            }
            JSONArray body = root.getJSONArray("body");
            List<PrintElement> elements = new ArrayList<>();

            for (int i = 0; i < body.length(); i++) {
                JSONObject node = body.getJSONObject(i);
                if (node.has("image")) {
                    elements.add(PrintElement.image(node.optString("image", "")));
                    continue;
                }

                String data = node.optString("data", "");
                JSONArray format = node.optJSONArray("format");

                int fontSize = 24;
                Alignment alignment = Alignment.CENTER;
                boolean bold = false;
                boolean underlined = false;
                boolean columnComplete = true;
                // Positions read are 0 for font size, 5 for the alignment code, 6 for bold when
                // the value is B in any case, 7 for underline when it is 1, and 8 for column
                // complete when it is 1; positions 1 to 4 are ignored. For example, [30] gives
                // size 30 with all other defaults.
                if (format != null) {
                    if (format.length() > 0) {
                        fontSize = format.optInt(0, 24);
                    }
                    if (format.length() > 5) {
                        alignment = Alignment.fromCode(String.valueOf(format.get(5)));
                    }
                    if (format.length() > 6) {
                        bold = "B".equalsIgnoreCase(String.valueOf(format.get(6)));
                    }
                    if (format.length() > 7) {
                        underlined = format.optInt(7, 0) == 1;
                    }
                    if (format.length() > 8) {
                        columnComplete = format.optInt(8, 1) == 1;
                    }
                }

                // Only empty centred data becomes a blank element; empty data with any other
                // alignment stays a text element.
                if (data.isEmpty() && alignment == Alignment.CENTER) {
                    elements.add(PrintElement.blank());
                } else {
                    elements.add(PrintElement.text(
                            data,
                            alignment,
                            new PrintStyle(bold, false, false, underlined, fontSize),
                            columnComplete));
                }
            }

            return elements;
        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new IllegalArgumentException("Invalid print JSON", exception);
        }
    }
}
