/*
 * Turns the flat element list into printable lines, pairing neighbouring text elements into
 * columns. A single pass walks the elements with one pending slot: a left element marked not
 * column-complete waits there, while images, blanks, centred text and other left text flush it
 * first as a plain left line. Three-column and two-column rows are detected by looking ahead one
 * or two elements and consuming them.
 */
package com.bellera.skin.printer.data;

import com.bellera.skin.printer.domain.Alignment;
import com.bellera.skin.printer.domain.PrintElement;
import com.bellera.skin.printer.domain.PrintLine;
import com.bellera.skin.printer.domain.PrintStyle;

import java.util.ArrayList;
import java.util.List;

public class LayoutEngine {

    public List<PrintLine> layout(List<PrintElement> elements) {
        List<PrintLine> lines = new ArrayList<>();
        if (elements == null || elements.isEmpty()) {
            return lines;
        }

        // Pending state: 1 = nothing pending, 2 = a left column waiting for its right column.
        PrintStyle pendingStyle = PrintStyle.defaults();
        int pendingState = 1;
        String pendingData = null;

        for (int i = 0; i < elements.size(); i++) {
            PrintElement element = elements.get(i);

            if (element.getType() == PrintElement.Type.IMAGE) {
                // Any held left column is emitted before the image, so line order follows element
                // order.
                flushPending(lines, pendingState, pendingData, null, pendingStyle);
                lines.add(PrintLine.image(element.getData()));
                pendingState = 1;
                pendingData = null;
                continue;
            }

            if (element.getType() == PrintElement.Type.BLANK) {
                flushPending(lines, pendingState, pendingData, null, pendingStyle);
                lines.add(PrintLine.blank());
                pendingState = 1;
                pendingData = null;
                continue;
            }

            Alignment alignment = element.getAlignment();
            PrintStyle style = element.getStyle();

            if (alignment == Alignment.LEFT) {
                PrintElement nextElement = i + 1 < elements.size() ? elements.get(i + 1) : null;
                PrintElement afterNext = i + 2 < elements.size() ? elements.get(i + 2) : null;

                // This is checked before the two-column rule, so LEFT, CENTER, RIGHT becomes one
                // three-column line in the left element's style, and skipping two elements keeps
                // them from being laid out again.
                if (nextElement != null
                        && nextElement.getType() == PrintElement.Type.TEXT
                        && nextElement.getAlignment() == Alignment.CENTER
                        && afterNext != null
                        && afterNext.getType() == PrintElement.Type.TEXT
                        && afterNext.getAlignment() == Alignment.RIGHT) {
                    i += 2;
                    flushPending(lines, pendingState, pendingData, null, pendingStyle);
                    lines.add(PrintLine.threeColumn(element.getData(),
                            nextElement.getData(),
                            afterNext.getData(),
                            style));
                    pendingState = 1;
                    pendingData = null;
                    continue;
                }

                // A left element directly followed by right text pairs with it whatever its
                // column-complete flag says; for example, LEFT Total followed by RIGHT 9.99 gives
                // one two-column line.
                if (nextElement != null
                        && nextElement.getType() == PrintElement.Type.TEXT
                        && nextElement.getAlignment() == Alignment.RIGHT) {
                    flushPending(lines, pendingState, pendingData, null, pendingStyle);
                    lines.add(PrintLine.twoColumn(element.getData(), nextElement.getData(), style));
                    pendingState = 1;
                    i++;
                    pendingData = null;
                    continue;
                }

                // An incomplete left column is held so that a later right element can pair with
                // it, and any earlier held column is emitted first so that at most one waits.
                if (!element.isColumnComplete()) {
                    flushPending(lines, pendingState, pendingData, null, pendingStyle);
                    pendingData = element.getData();
                    pendingState = 2;
                    pendingStyle = style;
                    continue;
                }

                flushPending(lines, pendingState, pendingData, null, pendingStyle);
                // A complete left element with no right neighbour prints alone.
                lines.add(PrintLine.single(Alignment.LEFT, element.getData(), style));
                pendingState = 1;
                pendingData = null;
            } else if (alignment == Alignment.CENTER) {
                // Centred text cannot complete a held column, so the held column is flushed as its
                // own left line before the centred line.
                if (pendingState == 2 && pendingData != null) {
                    flushPending(lines, pendingState, pendingData, null, pendingStyle);
                    pendingState = 1;
                    pendingData = null;
                }
                lines.add(PrintLine.single(Alignment.CENTER, element.getData(), style));
            } else if (alignment == Alignment.RIGHT) {
                if (pendingState == 2 && pendingData != null) {
                    // The combined line takes the held element's style rather than the right
                    // element's.
                    lines.add(PrintLine.twoColumn(pendingData, element.getData(), pendingStyle));
                } else {
                    flushPending(lines, pendingState, pendingData, null, pendingStyle);
                    lines.add(PrintLine.single(Alignment.RIGHT, element.getData(), style));
                }
                pendingState = 1;
                pendingData = null;
            }
        }

        // Emits a left column still held when the list ends, so a trailing incomplete left element
        // is not lost.
        flushPending(lines, pendingState, pendingData, null, pendingStyle);
        return lines;
    }

    /**
     * Adds a single left line for a column held in state 2 and adds nothing in state 1. Callers
     * reset their own pending variables afterwards, because this method only receives copies of
     * them.
     */
    private void flushPending(List<PrintLine> lines, int pendingState, String pendingData,
                              String secondData, PrintStyle style) {
        if (pendingState == 2 && pendingData != null) {
            lines.add(PrintLine.single(Alignment.LEFT, pendingData, style));
        } else if (pendingState == 3 && pendingData != null) {
            if (secondData != null) {
                lines.add(PrintLine.twoColumn(pendingData, secondData, style));
            } else {
                lines.add(PrintLine.single(Alignment.LEFT, pendingData, style));
            }
        }
    }
}
