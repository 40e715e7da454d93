package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Lays out one receipt: subclasses print with {@link #printer}, read the receipt's contents from
 * {@link #info} and take printer-specific bytes from {@link #formatter}.
 */
abstract class ReceiptBase {

    protected final ReceiptInfoProvider info;
    protected final FormatProvider formatter;
    protected final ReceiptWriter printer;

    ReceiptBase(ReceiptInfoProvider info, FormatProvider formatter) {
        this.info = info;
        this.formatter = formatter;
        this.printer = new ReceiptWriter(new ByteArrayOutputStream(),
                formatter.getWidthInCharacters(),
                formatter.getLeftAlignmentBytes(),
                formatter.getRightAlignmentBytes(),
                formatter.getCharset());
    }

    /** The receipt as bytes for the printer. */
    public abstract byte[] render() throws IOException;

    public byte[] getBytes() throws IOException {
        return render();
    }

    /** A full-width separator line. */
    protected void printLine() throws IOException {
        printer.newLine();
        printer.fillLine('-');
    }

    /** The amount in the receipt's locale, or "" when there is none. */
    protected String formatAmount(ECLMoney amount) {
        if (amount == null) {
            return "";
        }
        String text = ECLMoneyUtil.formatECLMoneyAsStringCurrency(amount, info.getLocale());
        return text == null ? "" : text;
    }

    /** A label on the left and its amount on the right of one line; emphasized for totals. */
    protected void printAmountLine(String label, String amount, boolean emphasized) throws IOException {
        if (emphasized) {
            printer.write(formatter.getEmphasizedText(true));
        }
        String left = label == null ? "" : label;
        String right = amount == null ? "" : amount;
        int width = formatter.getWidthInCharacters();
        StringBuilder line = new StringBuilder(left);
        for (int i = left.length() + right.length(); i < width; i++) {
            line.append(' ');
        }
        if (line.length() > left.length() || left.isEmpty()) {
            line.append(right);
            printer.print(line.toString());
        } else {
            printer.print(left);
            printer.newLine();
            printer.printRight(right);
        }
        printer.newLine();
        if (emphasized) {
            printer.write(formatter.getEmphasizedText(false));
        }
    }

    /** One line for each item: count and description, then its total. */
    protected void printItemizedList(ECLItemizableInterface itemizable) throws IOException {
        for (ECLCurrencyTransactionItemInterface item : itemizable.getCopyOfItems()) {
            String count = item.getCount() == null ? "" : item.getCount().stripTrailingZeros().toPlainString() + " x ";
            String description = item.getDescription() == null ? "" : item.getDescription();
            printAmountLine(count + description, formatAmount(item.getItemTotal()), false);
        }
    }
}
