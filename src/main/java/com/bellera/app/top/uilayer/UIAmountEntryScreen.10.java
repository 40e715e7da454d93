package com.bellera.app.top.uilayer;

import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.interfaces.AmountEntryListener;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.splitpayment.BLSplitPay;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

/**
 * This is the amount entry screen. One numeric keyboard and one text keyboard feed either the
 * amount field or the active tag field, depending on currentEditText.
 */
public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    private AppCompatEditText amountEntryEdt;
    private AmountEntryTxtWatcher amountEntryTxtWatcher =null;
    private SeperatorTextView seperatorTextView;
    private KeyboardViewEmail textKeyboardView;
    private CardView tagCardView;
    private KeyboardView keyboardView;
    private LinearLayoutCompat linearLayoutEdtSection,linearLayoutEdtSection1,linearLayoutEdtSection2;
    /**
     * When currentEditText is null, key input goes to amountEntryEdt.
     */
    private AppCompatEditText tagEdt,tagEdt1,tagEdt2,currentEditText = null;
    private AppCompatTextView tagTitleId;
    private RelativeLayout tagParentRelative;
    private AppCompatImageView imageViewExpand,imageViewExpand1,imageViewExpand2;
    CommonAppPreference preference;
    long lastTimeClicked;
    private AppCompatImageView calculatorIcon;
    private String tagLabel1,tagValue1,tagLabel2,tagLabel3;
    private boolean tagIsEnabledByParam;
    private  ValueAdd valueAdd;
    /**
     * When this is true, the next key typed in split mode first clears the field.
     */
    boolean clear_amt;

    // To set tag layout
    private void enableTagEditTextLayout(boolean state) {
        Transition transition = new Slide(Gravity.START);
        transition.setDuration(1000);
        transition.addTarget(R.id.ma_tagCardView);

        // beginDelayedTransition must run before the visibility changes below, or they are not
        // animated. Only the tag card slides in from the start edge, over 1000 ms.
        TransitionManager.beginDelayedTransition(tagParentRelative, transition);
        if (state) {
            Utils.logPrint('I',"logoCheck enableTagEditTextLayout displayLogo");
            displayLogo(true);
            tagCardView.setVisibility(View.VISIBLE);

            // Only the first non-empty label among the three is opened. The other two sections are
            // collapsed, so at most one tag section is expanded.
            if(Utils.checkStringValue(this.tagLabel1)){
                enableTag1KeyboardView(this.tagLabel1);
                if(linearLayoutEdtSection.getVisibility()==View.GONE)
                {
                    linearLayoutEdtSection.setVisibility(View.VISIBLE);
                    imageViewExpand.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection1.getVisibility()==View.VISIBLE) {
                        linearLayoutEdtSection1.setVisibility(View.GONE);
                        imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection2.getVisibility()==View.VISIBLE) {
                        linearLayoutEdtSection2.setVisibility(View.GONE);
                        imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                // Each tag field accepts at most 60 characters.
                tagEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                tagEdt.setText(getTagValue1());
                tagEdt.requestFocus();
            }
           else if(Utils.checkStringValue(this.tagLabel2)){
                enableTag2KeyboardView(this.tagLabel2);
                if(linearLayoutEdtSection1.getVisibility()==View.GONE) {
                    linearLayoutEdtSection1.setVisibility(View.VISIBLE);
                    imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection.getVisibility()==View.VISIBLE){
                        linearLayoutEdtSection.setVisibility(View.GONE);
                        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection2.getVisibility()==View.VISIBLE ) {
                        linearLayoutEdtSection2.setVisibility(View.GONE);
                        imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                tagEdt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                tagEdt1.setText(getTagValue2());
                tagEdt1.requestFocus();

            }
            else if(Utils.checkStringValue(tagLabel3)){
                enableTag3KeyboardView(this.tagLabel3);
                if(linearLayoutEdtSection2.getVisibility()==View.GONE) {
                    linearLayoutEdtSection2.setVisibility(View.VISIBLE);
                    imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection.getVisibility()==View.VISIBLE){
                        linearLayoutEdtSection.setVisibility(View.GONE);
                        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection1.getVisibility()==View.VISIBLE ) {
                        linearLayoutEdtSection1.setVisibility(View.GONE);
                        imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                tagEdt2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                tagEdt2.setText(getTagValue3());
                tagEdt2.requestFocus();

            }

        } else {
            // This restores the numeric keyboard and the amount prompt. With currentEditText null,
            // key input goes back to amountEntryEdt.
            enableAmountEntryLayout();
            currentEditText=null;
            tagCardView.setVisibility(View.GONE);
            if(tagIsEnabledByParam) {
                String tag_txt="", tag_value="";
                setTagData();
                setTagCommonData();
                setTagValues();
                // The summary line shows the first tag that has a value. If none has a value, it
                // shows the first non-empty label with the "tap here" hint in light grey.
                if (Utils.checkStringValue(getTagValue1()))
                {
                    tag_value=getTagValue1();
                    tag_txt=getTagLabel1();
                }
                else if(Utils.checkStringValue(getTagValue2()))
                {
                    tag_value=getTagValue2();
                    tag_txt=getTagLabel2();
                }
                else if(Utils.checkStringValue(getTagValue3()))
                {
                    tag_value=getTagValue3();
                    tag_txt=getTagLabel3();
                }
                else if(Utils.checkStringValue(getTagLabel1()))
                    tag_txt=getTagLabel1();
                else if(Utils.checkStringValue(getTagLabel2()))
                    tag_txt=getTagLabel2();
                else if(Utils.checkStringValue(getTagLabel3()))
                    tag_txt=getTagLabel3();

                String str=getResources().getString(R.string.tap_here_to_add);
                // An empty tag_value selects the hint branch. The null check keeps equals from
                // failing.
                if(tag_value==null) tag_value="";
                if(tag_value.equals(""))
                    addTagValue(tag_txt, str, tagTitleId, R.color.grey_light1);
                else {
                    addTagValue(tag_txt, tag_value, tagTitleId, R.color.black);
                    tagTitleId.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * This shows the keyboard configured for tag 1 and sets the prompt to the "enter" text
     * followed by the label.
     */
    private void enableTag1KeyboardView(String tagLabel) {
        if(valueAdd!=null) {
            // Tag 1 takes its keyboard type from TAG_LABL_KEY, tag 2 from TAG_TABLE_KEY and tag 3
            // from TAG_INVOICE_KEY. Without valueAdd, all three fall back to the alphanumeric
            // keyboard.
            setTagKeyboardType(valueAdd.getTAG_LABL_KEY());
        }
        else
            showAlphaNumericKeyBoard();
        seperatorTextView.setText("" + getResources().getString(R.string.enter) + " " + tagLabel);
    }

    private void enableTag2KeyboardView(String tagLabel) {
        if(valueAdd!=null) {
            setTagKeyboardType(valueAdd.getTAG_TABLE_KEY());
        }
        else
            showAlphaNumericKeyBoard();
        seperatorTextView.setText("" +getResources().getString(R.string.enter)+" "+tagLabel );
    }

    private void enableTag3KeyboardView(String tagLabel) {
        if(valueAdd!=null) {
            setTagKeyboardType(valueAdd.getTAG_INVOICE_KEY());
        }
        else
            showAlphaNumericKeyBoard();
        seperatorTextView.setText("" + getResources().getString(R.string.enter) + " " + tagLabel);
    }

    // Picks the keyboard for the configured tag input type
    private void setTagKeyboardType(String s) {
        // A switch on a String throws NullPointerException for null, so the configured key must
        // not be null. Any value other than "1" gives a text-style keyboard.
        switch (s){
            case "0":
                showAlphaNumericKeyBoard();
                break;
            case "1":
                showNumericKeyBoard();
                break;
                case "2":
                showTextKeyBoard();
                break;
                default:
                    showAlphaNumericKeyBoard();
                    break;
        }
    }

    private void showAlphaNumericKeyBoard(){
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
        if (textKeyboardView.getVisibility() == View.GONE) {
            textKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    private void showNumericKeyBoard(){
        if (keyboardView.getVisibility() == View.GONE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        if (textKeyboardView.getVisibility() == View.VISIBLE) {
            textKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * This sets the same visibility as showAlphaNumericKeyBoard, so types "0" and "2" look
     * identical here.
     */
    private void showTextKeyBoard(){
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
        if (textKeyboardView.getVisibility() == View.GONE) {
            textKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    private void enableAmountEntryLayout() {
        // The text keyboard is hidden only when the numeric one was hidden. If both were visible,
        // both stay visible.
        if (keyboardView.getVisibility() == View.GONE) {
            keyboardView.setVisibility(View.VISIBLE);
            textKeyboardView.setVisibility(View.GONE);
        }
        seperatorTextView.setText(R.string.enter_amount);
    }

    /**
     * The null check lets this be called before the tag card view is bound.
     */
    private boolean isTagViewIsEnabled() {
        return tagCardView != null && tagCardView.getVisibility() == View.VISIBLE;
    }

    private void setUpEdiTextAndKeyBoard() {
        // The whole setup is posted to the UI thread because it touches views and attaches
        // listeners.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The amount field is capped at 9 characters, separator included, e.g.
                // "123456.78".
                amountEntryEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                setEditTxtDefaultValue();
                // The watcher drives the bottom panel: it slides up when the amount is cleared and
                // slides down once typing starts.
                amountEntryTxtWatcher = new AmountEntryTxtWatcher(amountEntryEdt);
                amountEntryTxtWatcher.setAmountEntryListener(new AmountEntryListener() {
                    @Override
                    public void onAmountCleared() {
                        slideUpBottomNavigationPanel();
                    }

                    @Override
                    public void onAmountTypingStarted() {
                        slideDownBottomNavigationPanel();
                    }
                });
                amountEntryEdt.addTextChangedListener(amountEntryTxtWatcher);
                Utils.disableKeyBoard(amountEntryEdt);
                keyboardView.setKeyBoardListener(new KeyBoardListener() {
                    @Override
                    public void onTyping(String value) {
                        Utils.logPrint('I',"split mode"+preference.getString("split_balance_amount", ""));
                        // This is the same split-balance guard as in appendValueToCurrentEditText.
                        // With a balance of "0.00", typing, delete and clear-all on the numeric
                        // keyboard all do nothing.
                        if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                            Utils.logPrint('I',"appendValueToCurrentEditText");
                            appendValueToCurrentEditText(value);
                        }
                    }

                    @Override
                    public void onDone() {
                        // The screen timeout is stopped and the split buffer cleared before the
                        // tag layout check runs.
                        stopScreenTimeOutThread();
                        Utils.logPrint('I',"lastTimeClicked:::" + lastTimeClicked);
                        BLSplitPay.clearSplitScreenBuffer(preference);
                        checkForTagLayout("Soft keyboard OK ");
                    }

                    @Override
                    public void onDeleteText() {
                        stopScreenTimeOutThread();
                        if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                            deleteValueFromCurrentEditText();
                        }
                    }

                    @Override
                    public void onClearAll() {
                        stopScreenTimeOutThread();
                        if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                            clearAllValueFromCurrentEditText();
                        }
                    }
                });
                amountEntryEdt.requestFocus();
            }
        });

    }

    private void setUpTextViewKeyBoard() {
        // Unlike the numeric keyboard, the text keyboard has no split-balance guard, so tag text
        // is always editable.
        textKeyboardView.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                Utils.logPrint('E',"EmailKeyOnTyping--"+value+"--");
                appendValueToCurrentEditText(value);
            }

            @Override
            public void onDeleteText() {
                deleteValueFromCurrentEditText();
            }

            @Override
            public void onClearAll() {
                clearAllValueFromCurrentEditText();
            }

            @Override
            public void onDone() {
                checkForTagLayout("Soft keyboard OK ");
            }
        });
    }

    private void deleteValueFromCurrentEditTextAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentEditText != null)
                    Utils.deleteEditTxtValueall(currentEditText);
                else
                    Utils.deleteEditTxtValueall(amountEntryEdt);
            }
        });
    }

    private void appendValueToCurrentEditText(String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (preference != null && !preference.getString("split_balance_amount", "").equals("0.00")) {
                    Utils.logPrint('I',"appendValueToCurrentEditText"+value+"--"+clear_amt);
                    if(preference.getString("split_mode_enable_app", "").equals("1"))
                    {
                        // Keys are ignored only when split_balance_amount is exactly "0.00". A
                        // missing key reads as "" and still lets input through.
                        if(clear_amt)
                        {
                            // The flag is consumed on the first key. In split mode, that key wipes
                            // the prefilled field and then becomes its first character.
                            clear_amt=false;
                            // This posts through runOnUiThread, which runs at once on the UI
                            // thread, so the wipe finishes before the append below.
                            deleteValueFromCurrentEditTextAll();
                        }
                    }

                    if (currentEditText != null)
                        currentEditText.append(value);
                    else
                        amountEntryEdt.append(value);
                }
            }
        });
    }

    private void deleteValueFromCurrentEditText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentEditText != null)
                    Utils.deleteEditTxtValue(currentEditText);
                else
                    Utils.deleteEditTxtValue(amountEntryEdt);
            }
        });
    }

    private void clearAllValueFromCurrentEditText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tag fields clear to empty. The amount field instead resets to "0.00" with the
                // cursor at the end.
                if (currentEditText != null)
                    currentEditText.setText("");
                else {
                    Utils.logPrint('E',"clearAllValueFromCurrentEditText");
                    setEditTxtDefaultValue();
                }
            }
        });
    }

    private void setEditTxtDefaultValue() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountEntryEdt.setText("0.00");
                // The index 4 is the length of "0.00", so the cursor lands at the end. If the
                // default text changes, update this index too, because an index past the text
                // length makes setSelection throw.
                amountEntryEdt.setSelection(4);
                amountEntryEdt.requestFocus();
            }
        });
    }

    /**
     * Unlike refund and pre-auth, sale starts no screen timeout and leaves the calculator icon's
     * visibility unchanged.
     */
    private void adaptToSaleMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTransactionTitle("SALE");
                enableRefundBracketsToAmount(false);
                if(Constants.IS_ELEGANT){
                    // The three fan menu slots always offer the other three modes, never the
                    // current one. IS_ELEGANT only swaps in the coloured icon set.
                    setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
                    setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
                    setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));
                }else{
                    setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
                    setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
                    setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
                }
            }
        });
    }

    private void adaptToRefundMode() {
        // Refund and pre-auth start the screen timeout and hide the calculator icon. Ticket mode
        // does neither.
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        setTransactionTitle("REFUND");
        changeTitleToRefund();
        enableRefundBracketsToAmount(true);
        if(Constants.IS_ELEGANT){
            setUpMenuTwoOfFanMenu(R.drawable.ic_sale_red, getResources().getString(R.string.SALE));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));
        }else{
            setUpMenuTwoOfFanMenu(R.drawable.ic_sale, getResources().getString(R.string.SALE));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
        }
        calculatorIcon.setVisibility(View.GONE);
    }

    private void adaptToPreAuthMode() {
        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);
        setTransactionTitle("PRE-AUTH");
        changeTitleToPreAuth();
        enableRefundBracketsToAmount(false);
        if(Constants.IS_ELEGANT){
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_sale_blue, getResources().getString(R.string.SALE));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket_green, getResources().getString(R.string.TICKET));

        }else{
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_sale, getResources().getString(R.string.SALE));
            setUpMenuFourOfFanMenu(R.drawable.ic_ticket, getResources().getString(R.string.TICKET));
        }
        calculatorIcon.setVisibility(View.GONE);
    }

    private void adaptToTicketMode() {
        setTransactionTitle("TICKET");
        changeTitleToTicket();
        enableRefundBracketsToAmount(false);
        if(Constants.IS_ELEGANT){
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund_red, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth_blue, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_sale_green, getResources().getString(R.string.SALE));

        }else{
            setUpMenuTwoOfFanMenu(R.drawable.ic_refund, getResources().getString(R.string.REFUND));
            setUpMenuThreeOfFanMenu(R.drawable.ic_pre_auth, getResources().getString(R.string.PRE_AUTH));
            setUpMenuFourOfFanMenu(R.drawable.ic_sale, getResources().getString(R.string.SALE));
        }
    }
}
