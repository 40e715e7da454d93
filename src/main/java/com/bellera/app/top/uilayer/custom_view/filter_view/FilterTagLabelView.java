/*
 * Wraps one text field for a filter tag label, with a clear icon beside it, inflated from
 * view_filter_tag by the two- and three-argument constructors. Text is read through getTagLabel
 * and written through setTagLabel. Focus changes on the field go to an optional TagFocusListener,
 * so clearing the text and dropping focus can also report hasFocus false to it.
 */
package com.bellera.app.top.uilayer.custom_view.filter_view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.TagFocusListener;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class FilterTagLabelView extends FrameLayout {

    public static final String TAG_VALUE = "TAG_VALUE";
    private TagFocusListener tagFocusListener = null;

    private TextInputEditText tagLabelEdt;

    public FilterTagLabelView(Context context) {
        // Does not call init, so nothing is inflated and tagLabelEdt stays null; clearEdtTxtFocus
        // and setTagLabel check for that null.
        super(context);
    }

    public FilterTagLabelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterTagLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTagFocusListener(TagFocusListener tagFocusListener) {
        this.tagFocusListener = tagFocusListener;
    }

    private void init() {
        inflate(getContext(), R.layout.view_filter_tag, this);
        initViews();
    }

    private void initViews() {
        TextInputLayout errorTil = findViewById(R.id.vft_tagLabelTil);
        tagLabelEdt = findViewById(R.id.vft_tagLabelEdt);
        AppCompatImageView clearEdtTxtImg = findViewById(R.id.vft_clearEdtTxtImg);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.editext_anim);

        tagLabelEdt.startAnimation(animation);

        clearEdtTxtImg.setOnClickListener(v -> {
                    tagLabelEdt.setText("");
                    clearEdtTxtFocus();
                }
        );

        // Caps the entered label at 60 characters.
        tagLabelEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        Utils.disableKeyBoard(tagLabelEdt);
        // Runs both when focus is gained and when it is lost, and passes hasFocus on unchanged;
        // with no listener set it does nothing.
        tagLabelEdt.setOnFocusChangeListener ((view,hasFocus) ->{
            if (tagFocusListener != null) {
                tagFocusListener.onTagEdtFocused(hasFocus);
            }
        });
    }

    public String getTagLabel(){
        // Concatenating with an empty string turns the Editable into a String, and a null into the
        // text "null". Anything Utils.checkStringValue rejects comes back as an empty string.
        String msg = ""+tagLabelEdt.getText();
        return Utils.checkStringValue(msg) ? msg : "";
    }

    public void clearTagLabelEdtTxt(){
        // When getTagLabel already gives an empty string, neither the text nor the focus is
        // touched.
        if(Utils.checkStringValue(getTagLabel())) {
            tagLabelEdt.setText("");
            clearEdtTxtFocus();
        }
    }

    public void clearEdtTxtFocus(){
        if(tagLabelEdt!=null){
            tagLabelEdt.clearFocus();
        }
    }

    public void setTagLabel(String tagLabel){
        if(tagLabelEdt!=null) {
            tagLabelEdt.setText(tagLabel);
        }
    }
}
