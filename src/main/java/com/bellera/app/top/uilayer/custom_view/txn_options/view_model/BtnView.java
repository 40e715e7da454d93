/*
 * Builds the styling for payment-option buttons: each getter returns a new BtnStyle filled with
 * Android resource ids for title text, title color, icon and card color. Two flags, set beforehand
 * through the setters, choose the look. They are read only when a getter runs, so styles built
 * earlier keep their old values. Every getter returns a fresh object, so a caller can change one
 * style without affecting another.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.view_model;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnStyle;

public class BtnView {
    /**
     * The default, false, gives a white title on a solid colored card with the plain or white
     * icon.
     */
    boolean isElegantView = false;
    /**
     * This flag only matters when the elegant view is on; then it replaces the black title color
     * with the option's accent color.
     */
    boolean isTenderBasedPricing = false;

    public void setTenderBasedPricing(boolean tenderBasedPricing) {
        isTenderBasedPricing = tenderBasedPricing;
    }

    public void setElegantView(boolean elegantView) {
        isElegantView = elegantView;
    }

    public BtnStyle getDebitBtnStyle() {
        BtnStyle debitBtnStyle = new BtnStyle();
        debitBtnStyle.setTitle(R.string.debit);
        // The nested ternary reads as elegant ? (tenderBased ? accent : black) : white. For
        // example, elegant true and tender false gives black text on dim_white, while elegant
        // false gives white text on purple whatever the tender flag is. The other getters follow
        // the same pattern with their own accent color.
        debitBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.purple : R.color.black : R.color.white);
        // The elegant view uses the colored icon variant; otherwise the plain one is used.
        debitBtnStyle.setIcon(isElegantView ? R.drawable.ic_cash_color : R.drawable.ic_cash);
        // Card color mirrors the title scheme: the plain view fills the card with the accent,
        // while the elegant view uses dim_white and can move the accent into the text.
        debitBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.purple);
        return debitBtnStyle;
    }

    public BtnStyle getEBTBtnStyle() {
        BtnStyle ebtBtnStyle = new BtnStyle();
        ebtBtnStyle.setTitle(R.string.ebt);
        ebtBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.orange_dark1 : R.color.black : R.color.white);
        ebtBtnStyle.setIcon(isElegantView ? R.drawable.ic_credit_card_color : R.drawable.ic_credit_card_white);
        ebtBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.orange_dark1);
        return ebtBtnStyle;
    }

    public BtnStyle getGiftBtnStyle() {
        BtnStyle giftBtnStyle = new BtnStyle();
        giftBtnStyle.setTitle(R.string.gift);
        giftBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.green_light : R.color.black : R.color.white);
        giftBtnStyle.setIcon(isElegantView ? R.drawable.ic_gift_color : R.drawable.ic_gift);
        giftBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.green_light);
        return giftBtnStyle;
    }

    public BtnStyle getWalletBtnStyle() {
        BtnStyle walletBtnStyle = new BtnStyle();
        // Title is set to 0 rather than to a string resource, so getTitle returns 0 for this
        // style.
        walletBtnStyle.setTitle(0);
        walletBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.blue : R.color.black : R.color.white);
        walletBtnStyle.setIcon(isElegantView ? R.mipmap.ic_payment_options : R.mipmap.ic_payment_options_white);
        walletBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.blue);
        return walletBtnStyle;
    }

    public BtnStyle getCashBtnStyle() {
        BtnStyle cashBtnStyle = new BtnStyle();
        cashBtnStyle.setTitle(R.string.cash);
        cashBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.green : R.color.black : R.color.white);
        cashBtnStyle.setIcon(isElegantView ? R.drawable.ic_cash_color : R.drawable.ic_cash);
        cashBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.green);
        return cashBtnStyle;
    }

    public BtnStyle getSendLinkBtnStyle() {
        BtnStyle linkBtnStyle = new BtnStyle();
        linkBtnStyle.setTitle(R.string.send_link);
        linkBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.yellow : R.color.black : R.color.white);
        linkBtnStyle.setIcon(isElegantView ? R.drawable.ic_send_link_blue : R.drawable.ic_send_link_white);
        linkBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.yellow);
        return linkBtnStyle;
    }

    public BtnStyle getCardEntryBtnStyle() {
        BtnStyle cardEntryBtnStyle = new BtnStyle();
        cardEntryBtnStyle.setTitle(R.string.key_in);
        // The card-entry button uses the primary color as its accent: it fills the card in the
        // plain view and colors the title when the elegant view is on with tender-based pricing.
        cardEntryBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.primary : R.color.black : R.color.white);
        cardEntryBtnStyle.setIcon(isElegantView ? R.drawable.ic_enter_color : R.drawable.ic_enter);
        cardEntryBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.primary);
        return cardEntryBtnStyle;
    }

    public BtnStyle getQrcodeBtnStyle() {
        BtnStyle qrcodeBtnStyle = new BtnStyle();
        qrcodeBtnStyle.setTitle(R.string.tap_qr_code);
        qrcodeBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.red : R.color.black : R.color.white);
        qrcodeBtnStyle.setIcon(isElegantView ? R.drawable.ic_qr_code_color : R.drawable.ic_baseline_qr_code_scanner_24);
        qrcodeBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.red);
        return qrcodeBtnStyle;
    }

    public BtnStyle getPagoBtnStyle() {
        BtnStyle pagoBtnStyle = new BtnStyle();
        pagoBtnStyle.setTitle(R.string.dejaBit);
        pagoBtnStyle.setTitleColor(isElegantView ? isTenderBasedPricing ? R.color.colorPrimary : R.color.black : R.color.white);
        pagoBtnStyle.setIcon(isElegantView ? R.mipmap.dejabit_logo : R.mipmap.dejabit_logo);
        pagoBtnStyle.setCardColor(isElegantView ? R.color.dim_white : R.color.colorPrimary);
        return pagoBtnStyle;
    }
}
