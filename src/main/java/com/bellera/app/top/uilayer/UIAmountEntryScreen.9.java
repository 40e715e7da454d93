package com.bellera.app.top.uilayer;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    /*******************************************************TAGGING VIEW*********************************************************************************************/
    private LinearLayout tagLayout;
    private AppCompatTextView tagTitleId, tagTitle;
    private AppCompatImageView tagImageView;
    private CardView tagCardView;

    private LinearLayoutCompat llTagNameSec;
    private LinearLayoutCompat linearLayoutEdtSection;
    private LinearLayoutCompat linearLayoutTagSection1;
    private LinearLayoutCompat linearLayoutEdtSection1;
    private LinearLayoutCompat linearLayoutTagSection2;
    private LinearLayoutCompat linearLayoutEdtSection2;
    private LinearLayoutCompat llTagNameSec1;
    private LinearLayoutCompat llTagNameSec2;
    private AppCompatImageView imageViewExpand, imageViewExpand1, imageViewExpand2;
    private AppCompatTextView textViewTagName, textViewTagName1, textViewTagName2;


    private AppCompatTextView tagCloseImage;
    private AppCompatTextView tagDoneTxt;
    private AppCompatImageView tagClearTxt, tagClearTxt1, tagClearTxt2;
    private AppCompatEditText tagEdt, tagEdt1, tagEdt2;
    /**
     * Refers to the tag field that currently has focus; null when none of them has.
     */
    private AppCompatEditText currentEditText = null;
    CommonAppPreference preference;
    private ValueAdd valueAdd;
    private String tagLabel1, tagLabel2, tagLabel3, tagValue1, tagValue2, tagValue3;
    private boolean istagLabel1_required, istagLabel2_required, istagLabel3_required;
    private StringBuilder logCatList, txnFlowLogList;
    ScreenTimeOut screenTimeOut;
    private Animation tagLabelAnimation;

    /**
     * A label counts as enabled only when its ValueAdd string passes checkStringValue. Its
     * required flag is updated only in that case, from an option value of "1", compared
     * case-insensitively.
     */
    private void setTagCommonData(){
        Utils.logPrint('E', "tag check common data");
        if (Utils.checkStringValue(valueAdd.getTAG_LABL())) {
            tagLabel1 = valueAdd.getTAG_LABL();
            istagLabel1_required = valueAdd.getTAG_LABL_OPT().equalsIgnoreCase("1");
        } else {
            tagLabel1 = "";
        }
        if (Utils.checkStringValue(valueAdd.getTAG_TABLE_ID())) {
            tagLabel2 = valueAdd.getTAG_TABLE_ID();
            istagLabel2_required = valueAdd.getTAG_TABLE_OPT().equalsIgnoreCase("1");
        } else {
            tagLabel2 = "";
        }
        if (Utils.checkStringValue(valueAdd.getTAG_INVOICE_NO())) {
            tagLabel3 = valueAdd.getTAG_INVOICE_NO();
            istagLabel3_required = valueAdd.getTAG_INVOICE_OPT().equalsIgnoreCase("1");
        } else {
            tagLabel3 = "";
        }
        enableTagLabel();
        animateTagLabel();
        // Swallows clicks on the card
        tagCardView.setOnClickListener(v -> {
        });

        tagImageView.setOnClickListener(view -> runOnUiThread(() -> {
            Utils.logPrint('I', "tag print");
            // Tag entry opens only when split mode is exactly "0"; a missing preference reads as
            // "" and keeps it closed.
            if (preference != null && preference.getString("split_mode_enable_app", "").equals("0")) {

                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                enableTagEditTextLayout(true);
            }
        }));

        tagCloseImage.setOnClickListener(view -> runOnUiThread(() -> {
            // Close leaves the tag entry without validating or saving the typed values.
            enableAmountEntryLayout();
            enableTagEditTextLayout(false);
            startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
        }));

        tagDoneTxt.setOnClickListener(view -> runOnUiThread(() -> {
            // The amount layout is re-enabled before tagOnDone, so this happens even when Done
            // only advances to the next tag field.
            enableAmountEntryLayout();
            Utils.logPrint('I', "tag tagDoneTxt");
            tagOnDone();

        }));

        tagLayout.setOnClickListener(view ->
                runOnUiThread(() -> {
                    Utils.logPrint('I', "tag tagLayout");
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    // Unlike the icon handler, the timeout here restarts even when split mode
                    // keeps the entry layout closed.
                    if (preference != null && preference.getString("split_mode_enable_app", "").equals("0")) {
                        enableTagEditTextLayout(true);
                    }

                })
        );
    }
    /**
     * Done moves through the sections in label order, skipping any whose label is empty. 1 goes to
     * 2 when label 2 exists, 2 goes to 3 when label 3 exists, and 1 goes to 3 when only label 3
     * follows. Validation and closing happen only when no later labelled section is left.
     */
    private void tagOnDone() {
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel2)) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);

            linearLayoutEdtSection1.setVisibility(View.VISIBLE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt1.requestFocus();
            enableTag2KeyboardView(tagLabel2);
        } else if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel3)) {

            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);

            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt2.requestFocus();
            enableTag3KeyboardView(tagLabel3);
        } else if (linearLayoutEdtSection.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel3)) {

            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);

            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt2.requestFocus();
        } else {

            validateTag();
            enableTagEditTextLayout(false);
        }
    }


    private void initialiseTagging(final String tagLabel) {

        textViewTagName.setText(tagLabel);
        // Caps a tag at 60 characters; this replaces any filters already set on the field.
        tagEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagEdt);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        llTagNameSec.setOnClickListener(view ->
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                        expandOrClopsViewTag();
                        enableTag1KeyboardView(tagLabel);
                    }
                })
        );
        // currentEditText follows the focused tag field and becomes null when this one loses
        // focus. On focus the cursor goes to the end, so new input appends.
        tagEdt.setOnFocusChangeListener((view, hasFocus) -> runOnUiThread(() -> {
            currentEditText = hasFocus ? tagEdt : null;
            if (hasFocus) {
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                tagEdt.startAnimation(animation);
                tagEdt.setSelection(tagEdt.length());
            }
        }));

        tagClearTxt.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    String amount = "";
                    if (tagEdt.getText() != null) {
                        amount = tagEdt.getText().toString();
                    }
                    // The field is cleared only when it holds text, so tapping clear on an empty
                    // field changes nothing.
                    if (Utils.checkStringValue(amount) && amount.length() > 0) {
                        tagEdt.setText("");
                    }
                })
        );

    }

    /**
     * Snapshot the typed text first so nothing is lost when this section collapses. On expand, the
     * field gets back the value just read from it, and requestFocus then moves the cursor to the
     * end through the focus listener. The two checks below collapse the other sections, so at most
     * one section is open at a time.
     */
    private void expandOrClopsViewTag() {
        setTagValues();
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);

        } else {
            linearLayoutEdtSection.setVisibility(View.VISIBLE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt.setText(tagValue1);
            tagEdt.requestFocus();
        }

        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);

        }

        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);

        }
    }

    private void initialiseTagging1(final String tagLabel) {
        // Sections 2 and 3 are made visible only when their label is initialised.
        linearLayoutTagSection1.setVisibility(View.VISIBLE);
        textViewTagName1.setText(tagLabel);
        tagEdt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagEdt1);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        llTagNameSec1.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    expandOrClopsViewTag1();
                    enableTag2KeyboardView(tagLabel);
                })
        );
        tagEdt1.setOnFocusChangeListener((view, hasFocus) -> runOnUiThread(() -> {
            currentEditText = hasFocus ? tagEdt1 : null;
            if (hasFocus) {
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                tagEdt1.startAnimation(animation);
                tagEdt1.setSelection(tagEdt1.length());
            }
        }));

        tagClearTxt1.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    String amount = "";
                    if (tagEdt1.getText() != null) {
                        amount = tagEdt1.getText().toString();
                    }
                    if (Utils.checkStringValue(amount) && amount.length() > 0) {
                        tagEdt1.setText("");
                    }
                })
        );
    }

    private void expandOrClopsViewTag1() {
        setTagValues();
        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
            linearLayoutEdtSection1.setVisibility(View.VISIBLE);
            tagEdt1.setText(tagValue2);
            tagEdt1.requestFocus();
        }
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        }

        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    private void initialiseTagging2(final String tagLabel) {
        linearLayoutTagSection2.setVisibility(View.VISIBLE);
        textViewTagName2.setText(tagLabel);
        tagEdt2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagEdt2);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);
        llTagNameSec2.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    expandOrClopsViewTag2();
                    enableTag3KeyboardView(tagLabel);
                })
        );
        tagEdt2.setOnFocusChangeListener((view, hasFocus) -> runOnUiThread(() -> {
            currentEditText = hasFocus ? tagEdt2 : null;
            if (hasFocus) {
                startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                tagEdt2.startAnimation(animation);
                tagEdt2.setSelection(tagEdt2.length());
            }
        }));

        tagClearTxt2.setOnClickListener(view ->
                runOnUiThread(() -> {
                    startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT); //Restarting the screen time out
                    String amount = "";
                    if (tagEdt2.getText() != null) {
                        amount = tagEdt2.getText().toString();
                    }
                    if (Utils.checkStringValue(amount) && amount.length() > 0) {
                        tagEdt2.setText("");
                    }
                })
        );
    }

    private void expandOrClopsViewTag2() {
        setTagValues();
        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            tagEdt2.setText(tagValue3);
            tagEdt2.requestFocus();
        }
        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    /**
     * A null Editable is stored as "". The labels and values are pushed through the setters here,
     * and the summary and validation code read them back through the getters.
     */
    private void setTagValues() {
        tagValue1 = (tagEdt.getText() != null) ? tagEdt.getText().toString() : "";
        tagValue2 = (tagEdt1.getText() != null) ? tagEdt1.getText().toString() : "";
        tagValue3 = (tagEdt2.getText() != null) ? tagEdt2.getText().toString() : "";
        Utils.logPrint('E', "tagValue1 " + tagValue1);
        Utils.logPrint('E', "tagValue2 " + tagValue2);
        Utils.logPrint('E', "tagValue3 " + tagValue3);
        setTagLabel1(tagLabel1);
        setTagLabel2(tagLabel2);
        setTagLabel3(tagLabel3);
        setTagValue1(tagValue1);
        setTagValue2(tagValue2);
        setTagValue3(tagValue3);
    }

    /**
     * The summary row shows the first label, in order 1, 2, 3, that has both a label and a value.
     * If no label has a value, it shows the first non-empty label with the light grey "tap here to
     * add" text. For example, label 1 set but empty and label 2 "Table" holding "12" shows Table
     * with 12.
     */
    private void addTagValueToView() {
        String tag1;
        String tag2;

        if (Utils.checkStringValue(tagLabel1) && Utils.checkStringValue(getTagValue1())) {
            tag2 = getTagValue1();
            tag1 = tagLabel1;
        } else if (Utils.checkStringValue(tagLabel2) && Utils.checkStringValue(getTagValue2())) {
            tag2 = getTagValue2();
            tag1 = tagLabel2;
        } else if (Utils.checkStringValue(tagLabel3) && Utils.checkStringValue(getTagValue3())) {
            tag2 = getTagValue3();
            tag1 = tagLabel3;
        } else if (Utils.checkStringValue(tagLabel1)) {
            tag2 = "";
            tag1 = tagLabel1;
        } else if (Utils.checkStringValue(tagLabel2)) {
            tag2 = "";
            tag1 = tagLabel2;
        } else if (Utils.checkStringValue(tagLabel3)) {
            tag2 = "";
            tag1 = tagLabel3;
        } else {
            tag2 = "";
            tag1 = "";
        }

        String addTag = getResources().getString(R.string.tap_here_to_add);

        String tag = tag2 != null ? tag2 : "";
        if (tag.equals("")) {
            addTagValue(tag1, addTag, tagTitleId, R.color.grey_light1);
        } else {
            addTagValue(tag1, tag2, tagTitleId, R.color.black);
            // Gravity is set only on this branch; the placeholder branch leaves whatever gravity
            // the view already has.
            tagTitleId.setGravity(Gravity.CENTER);
        }

        Utils.logPrint('E', "getTagVale1-" + getTagValue1());
        // Stored values are copied back into the edit field of every label that exists, not only
        // the one shown in the summary.
        if (Utils.checkStringValue(tagLabel1)) {
            addTagIDValues(getTagValue1(), tagEdt, R.color.white);
        }
        if (Utils.checkStringValue(tagLabel2)) {
            addTagIDValues(getTagValue2(), tagEdt1, R.color.white);
        }
        if (Utils.checkStringValue(tagLabel3)) {
            addTagIDValues(getTagValue3(), tagEdt2, R.color.white);
        }

    }

    /**
     * Runs on the UI thread. The summary row is shown only while the tag icon is visible and is
     * hidden otherwise.
     */
    private void addTagValue(final String tagLabel, final String value, final AppCompatTextView tagTitleId, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagImageView.getVisibility() == View.VISIBLE) {
                    Utils.logPrint('E', "addTagValue: VISIBLE");
                    tagLayout.setVisibility(View.VISIBLE);
                    tagTitle.setText(tagLabel);
                    tagTitleId.setText(value);
                    tagTitleId.setTextColor(getResources().getColor(color));
                } else {
                    Utils.logPrint('E', "addTagValue: GONE");
                    tagLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes into the field only while the tag icon is visible; otherwise the field is left
     * untouched.
     */
    private void addTagIDValues(final String value, final AppCompatEditText tagTitleId, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagImageView.getVisibility() == View.VISIBLE) {
                    Utils.logPrint('E', "addTagValue: VISIBLE");
                    tagTitleId.setText(value);
                    tagTitleId.setTextColor(getResources().getColor(color));
                }
            }
        });
    }

    private void clearTagBuffer() {
        // Values are cleared unless split mode is exactly "1", so a missing preference ("") still
        // clears. Opening, by contrast, requires "0".
        if (preference != null && !preference.getString("split_mode_enable_app", "").equals("1")) {
            Utils.logPrint('I', "pinpad paring type::: clear buffer");
            setTagValue1("");
            setTagValue2("");
            setTagValue3("");
        }
    }

    /**
     * Resets the six static customer tag fields on BaseActivity, so the reset is seen by every
     * screen that reads them.
     */
    public void clearCustTagbuffer() {
        BaseActivity.setCust1("");
        BaseActivity.setCust1Value("");
        BaseActivity.setCust2("");
        BaseActivity.setCust2Value("");
        BaseActivity.setCust3("");
        BaseActivity.setCust3Value("");
    }
    private void clearTagValueFromView() {
        // Same split mode rule as clearTagBuffer: the fields keep their text only when the mode is
        // "1".
        if (preference != null && !preference.getString("split_mode_enable_app", "").equals("1")) {

            if (tagEdt != null)
                tagEdt.setText("");
            if (tagEdt1 != null)
                tagEdt1.setText("");
            if (tagEdt2 != null)
                tagEdt2.setText("");
        }
    }

    /**
     * The icon must be made visible before the summary is filled, because addTagValue hides the
     * row whenever the icon is not visible.
     */
    private void enableTagLabel() {
        Utils.logPrint('E', "tagImageView: 3 ");
        if (tagImageView.getVisibility() == View.GONE) {
            Utils.logPrint('E', "tagImageView: 4 ");
            tagImageView.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
        }
        addTagValueToView();
    }

    /**
     * Take a fresh snapshot of all three fields before checking them. If all three are empty,
     * stored values are cleared, entry closes and a toast asks for a tag. Otherwise each labelled,
     * filled pair is appended to both logs, for example "Tag1:Table:12, ".
     */
    private void validateTag() {
        setTagValues();
        tagMandatoryCheck();
        if (!(Utils.checkStringValue(tagValue1) ||
                Utils.checkStringValue(tagValue2) ||
                Utils.checkStringValue(tagValue3))) {
            clearTagBuffer();
            enableTagEditTextLayout(false);
            Toast.makeText(context, getResources().getString(R.string.Enter_tag), Toast.LENGTH_SHORT).show();
        } else {
            if (Utils.isLogRequired()) {
                if (Utils.checkStringValue(tagLabel1) && Utils.checkStringValue(tagValue1)) {
                    logCatList.append("Tag1:").append(tagLabel1).append(":").append(tagValue1).append(", ");
                    txnFlowLogList.append("Tag1:").append(tagLabel1).append(":").append(tagValue1).append(", ");
                }
                if (Utils.checkStringValue(tagLabel2) && Utils.checkStringValue(tagValue2)) {
                    logCatList.append("Tag2:").append(tagLabel2).append(":").append(tagValue2).append(", ");
                    txnFlowLogList.append("Tag2:").append(tagLabel2).append(":").append(tagValue2).append(", ");
                }
                if (Utils.checkStringValue(tagLabel3) && Utils.checkStringValue(tagValue3)) {
                    logCatList.append("Tag3:").append(tagLabel3).append(":").append(tagValue3).append(", ");
                    txnFlowLogList.append("Tag3:").append(tagLabel3).append(":").append(tagValue3).append(", ");
                }
            }
            enableTagEditTextLayout(false);
        }
    }

    /**
     * The swing animation is loaded on each call and plays only while the icon is visible; the
     * summary row is refreshed afterwards.
     */
    private void animateTagLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tagImageView.getVisibility() == View.VISIBLE) {
                    tagLabelAnimation = AnimationUtils.loadAnimation(context, R.anim.swing_up_left);
                    if (tagLabelAnimation != null) {
                        tagImageView.startAnimation(tagLabelAnimation);
                    }
                    addTagValueToView();
                }
            }
        });
    }
}
