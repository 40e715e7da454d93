/*
 * Renders a transaction receipt as printer command bytes, taking every value from the info
 * provider and every formatting sequence from the formatter that ReceiptBase receives. render
 * writes its sections in a fixed order: merchant header, date and time, amounts through
 * printAmounts, transaction type, tender or card details, reference, chip data, signature area,
 * cardholder-pays text, custom message and paper feed. It then returns the bytes the printer
 * gathered. Text labels come from LocaleStrings through getLabel, and enum values through
 * LabelFormatter.localize for the receipt's locale. isSignatureExempt decides when a blank
 * signature line is printed in place of a signature image.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import deckard.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReceiptRenderer extends ReceiptBase {

    private static final Logger logger = LoggerFactory.getLogger(ReceiptRenderer.class);

    ReceiptRenderer(ReceiptInfoProvider info, FormatProvider formatter) {
        super(info, formatter);
    }

    @Override
    public byte[] render() throws IOException {
        // initial format bytes
        printer.write(formatter.getInitialFormattingBytes());

        // header
        printer.write(formatter.getCenterAlignmentBytes());

        ECLAccountInformation acctInfo = info.getAccountInformation();
        // The merchant name is needed for any header; without it only a blank line is printed,
        // keeping the spacing before the date.
        if (acctInfo != null && acctInfo.getName() != null) {
            // company name from account info
            printer.print(acctInfo.getName());
            printer.newLine();

            // The address prints only when all four parts are present, with city, state or
            // province and postal code on one line separated by single spaces.
            if (acctInfo.getAddress1() != null && acctInfo.getCity() != null &&
                    acctInfo.getStateProvince() != null && acctInfo.getPostalCode() != null) {
                // company address
                printer.print(acctInfo.getAddress1());
                printer.newLine();
                printer.print(acctInfo.getCity());
                printer.printSpaces(1);
                printer.print(acctInfo.getStateProvince());
                printer.printSpaces(1);
                printer.print(acctInfo.getPostalCode());
                printer.newLine();
            }
        } else {
            printer.newLine();
        }

        printer.write(formatter.getLeftAlignmentBytes());

        // Dates use month/day/year and times a 12-hour clock with an AM/PM marker, so 15:05:09
        // prints as "03:05:09 PM"; these formats take the JVM default locale, not the receipt
        // locale.
        SimpleDateFormat dfmt = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat tfmt = new SimpleDateFormat("hh:mm:ss a");

        // date & time
        printer.newLine();
        String label = getLabel("Date");
        printer.print(label + " " + dfmt.format(info.getTransactionDate()));
        printer.newLine();
        label = getLabel("Time");
        printer.print(label + " " + tfmt.format(info.getTransactionDate()));
        printer.newLine();

        printLine();

        ECLTransactionType txnType = info.getTransactionType();

        printAmounts(txnType);

        printLine();

        // transaction type
        String typeLabel = getLabel("TransactionType");
        printer.print(typeLabel + " ");
        // Emphasis is switched on after the label and off after the line ends, so only the type
        // value prints emphasized.
        printer.write(formatter.getEmphasizedText(true));
        // A forced SALE prints the SaleForcedLabel string; every other case localizes the
        // transaction type enum.
        String localType = ECLTransactionType.SALE.equals(txnType) &&
                info.isForced() ? getLabel("SaleForcedLabel") : LabelFormatter.localize(info.getLocale(), txnType);
        printer.print(localType);
        printer.newLine();
        printer.write(formatter.getEmphasizedText(false));
        printer.newLine();

        // tender / card details
        if (!info.isCardTransaction()) {
            String localTender = LabelFormatter.localize(info.getLocale(), info.getTenderType());
            String localTenderLabel = getLabel("TenderType");
            printer.print(localTenderLabel + " " + localTender);
            printer.newLine();
        }
        else {
            if (info.getMaskedPAN() != null) {
                String pan = getLabel("CardNumber");
                printer.print(pan + " " + info.getMaskedPAN());
                printer.newLine();
            }

            // The entry method is left out when it is null, UNKNOWN or UNSET.
            if (info.getCardEntryType() != null &&
                    info.getCardEntryType() != ECLCardEntryType.UNKNOWN &&
                    info.getCardEntryType() != ECLCardEntryType.UNSET) {

                String local;
                // A swipe made in ICC fallback mode is labelled ChipCardSwiped instead of the
                // ordinary swipe label.
                if (info.getIccMode() == ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE &&
                        info.getCardEntryType() == ECLCardEntryType.SWIPE) {
                    local = getLabel("ChipCardSwiped");
                }
                else {
                    local = LabelFormatter.localize(info.getLocale(), info.getCardEntryType());
                }
                printer.print(getLabel("EntryMethod") + " " + local);
                printer.newLine();
            }

            if (info.getCardType() != null && info.getCardType() != ECLCardType.UNKNOWN) {
                String localCard = LabelFormatter.localize(info.getLocale(), info.getCardType());
                String localCardLabel = getLabel("CardType");
                printer.print(localCardLabel + " " + localCard);
                printer.newLine();
            }

            if (info.getCardScheme() != null && info.getCardScheme() != ECLCardTenderScheme.UNKNOWN) {
                String localScheme = LabelFormatter.localize(info.getLocale(), info.getCardScheme());
                String localSchemeLabel = getLabel("CardScheme");
                printer.print(localSchemeLabel + " " + localScheme);
                printer.newLine();
            }

            if (info.getIccAppName() != null) {
                String app = getLabel("Application");
                printer.print(app + " " + info.getIccAppName());
                printer.newLine();
            }

            if (info.getAuthCode() != null) {
                String approval = getLabel("ApprovalCode");
                printer.print(approval + " " + info.getAuthCode());
                printer.newLine();
            }

            if (info.getIccCardholderVerificationMethodResult() != null &&
                    info.getIccCardholderVerificationMethodResult() != ECLCardholderVerificationMethod.UNKNOWN) {
                String localVerifiedMethod = LabelFormatter.localize(info.getLocale(),
                        info.getIccCardholderVerificationMethodResult());
                String localMethodLabel = getLabel("VerificationMethod");
                printer.print(localMethodLabel + " " + localVerifiedMethod);
                printer.newLine();
            }

            if (info.getTransactionAuthorizationResult() != null) {
                String resultLabel = getLabel("ResultMessage");
                printer.print(resultLabel + " " + LabelFormatter.localize(info.getLocale(),
                        info.getTransactionAuthorizationResult()));
                printer.newLine();
            }
        }

        // Get passed in reference string, if any.
        String transactionReference = info.getTransactionIdentifier();

        // transaction ref
        String refLabel = getLabel("TransRef");
        printer.print(refLabel + " ");
        // Right alignment is used for the reference value alone, and left alignment is restored
        // right after the line.
        printer.write(formatter.getRightAlignmentBytes());
        printer.print(transactionReference);
        printer.newLine();
        printer.write(formatter.getLeftAlignmentBytes());

        printLine();

        // The AID, TVR and TSI lines are printed whenever present, whether or not the card branch
        // above ran.
        if (info.getIccApplicationId() != null) {
            String local = getLabel("AID");
            printer.print(local + " " + info.getIccApplicationId());
            printer.newLine();
        }

        if (info.getIccTerminalVerificationResult() != null) {
            String local = getLabel("TVR");
            printer.print(local + " " + info.getIccTerminalVerificationResult());
            printer.newLine();
        }

        if (info.getIccTransactionStatusInfo() != null) {
            String local = getLabel("TSI");
            printer.print(local + " " + info.getIccTransactionStatusInfo());
            printer.newLine();
        }

        // signatures
        boolean printSignature = false;
        ECLSignatureData sig = info.getDigitalSignature();
        // This is the same test as the first check in isSignatureExempt: a SIGNATURE verification
        // result on an APPROVED authorization.
        boolean isSignatureVerified = info.getIccCardholderVerificationMethodResult() != null &&
                info.getIccCardholderVerificationMethodResult() == ECLCardholderVerificationMethod.SIGNATURE &&
                    ECLTransactionAuthorizationResult.APPROVED == info.getTransactionAuthorizationResult();
        // The caption is shown when any signature object exists, even an empty one, or when the
        // signature was verified as above.
        if (sig != null || isSignatureVerified) {
            printSignature = true;
        }

        // signature static text
        if (printSignature) {
            printer.newLine();
            String local = getLabel("SignatureLabel");
            printer.print(local);
            printer.newLine();
        }

        boolean printCardHolderWillPay;

        // For example, a token entry with no signature object and no signature verification skips
        // the caption, yet isSignatureExempt still prints the blank X line and the cardholder-pays
        // text.
        if (sig != null && !sig.isEmpty()) {
            printCardHolderWillPay = true;
            switch(sig.getFormat()) {
                case SIG_BIN_2:
                    // SIG_BIN_2 data is turned into a bitmap by the formatter before being printed
                    // as an image.
                    Bitmap image = formatter.convertSigBin2ToBitmap(sig.getData());
                    byte[] graphicsCmd = formatter.getPrintImageBytes(image, false);
                    printer.write(graphicsCmd);
                    break;

                case JPG:
                    Bitmap bmp = sig.getBitmap();
                    // A JPG signature with no bitmap prints nothing but still gets the rule line
                    // below.
                    if (bmp != null) {
                        byte[] bmpData = formatter.getPrintImageBytes(bmp, false);
                        printer.write(bmpData);
                    }
                    break;

                case RBA_LEGACY_BASE64:
                    // Legacy and unknown formats are only logged, so no image prints, yet the rule
                    // line and cardholder-pays text still follow.
                    logger.error("legacy image type unsupported");
                    break;

                default:
                    logger.error("unknown image type unsupported");
            }

            // journal print line
            printer.newLine();
            printLine();
            printer.newLine();
        }
        else if (isSignatureExempt()) {
            // blank signature line
            printCardHolderWillPay = true;
            printer.newLine();
            printer.print("X");
            // An "X" followed by underscores from fillLine leaves room for a handwritten
            // signature.
            printer.fillLine(Character.valueOf('_'));
        } else {
            // With neither an image nor an exemption, the cardholder-pays text follows only when
            // the signature caption was printed.
            printCardHolderWillPay = printSignature;
        }

        if (printCardHolderWillPay) {
            printer.newLine();
            printer.write(formatter.getCenterAlignmentBytes());

            // "cardholder pays amount" static text
            String payingLine = getLabel("CardHolderWillPay");
            // printWrapped is used because this text may be longer than one printed line.
            printer.printWrapped(payingLine);
            printer.newLine();
        }

        // footer
        printer.write(formatter.getCenterAlignmentBytes());

        // custom message
        if (info.getCustomMessage() != null && info.getCustomMessage().length() > 0) {
            printer.print(info.getCustomMessage());
            printer.newLine();
        }

        printer.newLine();
        // reset to left alignment
        printer.write(formatter.getLeftAlignmentBytes());

        printer.newLine();
        printer.newLine();
        printer.newLine();
        // Three blank lines are printed before the feed bytes; the closing cast needs printer's
        // stream to be a ByteArrayOutputStream, or a ClassCastException is thrown.
        printer.write(formatter.getFeedBytes());

        // returns array of bytes for the printer to output
        return ((ByteArrayOutputStream) printer.getStream()).toByteArray();
    }

    /**
     * Prints the itemized list when it has items, then a breakdown chosen by transaction type,
     * then the total and any partial-approval or cash lines.
     */
    private void printAmounts(ECLTransactionType txnType) throws IOException {

        ECLItemizableInterface itemizable = info.getItemizedList();
        if (itemizable != null && !itemizable.getCopyOfItems().isEmpty()) {
            printItemizedList(itemizable);
            printer.newLine();
        }

        // SALE shows subtotal, tax, tip and discount, PRE_AUTH only subtotal and tax, and every
        // other type no breakdown.
        switch (txnType) {
            case SALE:
                printAmountLine(getLabel("Subtotal"), formatAmount(info.getSubtotal()), false);
                printAmountLine(getLabel("Tax"), formatAmount(info.getTax()), false);
                printAmountLine(getLabel("Tip"), formatAmount(info.getGratuity()), false);
                printAmountLine(getLabel("Discount"), formatAmount(info.getDiscount()), false);
                break;
            case PRE_AUTH:
                printAmountLine(getLabel("Subtotal"), formatAmount(info.getSubtotal()), false);
                printAmountLine(getLabel("Tax"), formatAmount(info.getTax()), false);
                break;

            default:
                break;
        }

        // A PRE_AUTH_DELETE receipt carries no total line, nor any partial-approval or change
        // lines.
        if (info.getTransactionType() != ECLTransactionType.PRE_AUTH_DELETE) {
            printLine();
            printAmountLine(getLabel("Total"), formatAmount(info.getTotal()), true);

            // On a partial approval, the authorized amount and balance due each print only when
            // present.
            if (info.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                if (info.getAmountAuthorized() != null)
                    printAmountLine(getLabel("AmountAuthorized"), formatAmount(info.getAmountAuthorized()), true);
                if (info.getBalanceDue() != null)
                    printAmountLine(getLabel("BalanceDue"), formatAmount(info.getBalanceDue()), true);
            }

            if (info.getTenderType() == ECLTenderType.CASH && info.getAmountTendered() != null) {
                // Change is tendered minus total, so 20.00 tendered on a 13.50 total gives 6.50
                // change due.
                ECLMoney change = ECLMoneyUtil.subtract(info.getAmountTendered(), info.getTotal());
                printAmountLine(getLabel("AmountTendered"), formatAmount(info.getAmountTendered()), true);
                printAmountLine(getLabel("ChangeDue"), formatAmount(change), true);
            }
        }
    }

    /**
     * True for an approved signature verification, for a signature object that is empty, or for
     * TOKEN entry; any of these earns the blank signature line in render.
     */
    private boolean isSignatureExempt() {
        ECLCardholderVerificationMethod verificationMethodResult =
                info.getIccCardholderVerificationMethodResult();

        if (verificationMethodResult != null &&
                verificationMethodResult == ECLCardholderVerificationMethod.SIGNATURE &&
                    ECLTransactionAuthorizationResult.APPROVED == info.getTransactionAuthorizationResult())
            return true;

        ECLSignatureData signature = info.getDigitalSignature();
        return (signature != null && signature.isEmpty()) ||
                ECLCardEntryType.TOKEN == info.getCardEntryType();
    }

    private String getLabel(String key) {
        // Returns null when the locale's table holds no such key or the tables were never loaded.
        return LocaleStrings.lookup(info.getLocale(), key);

    }

}
