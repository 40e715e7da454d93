package com.jalvonor.valorsdk.cardForm.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.braintreepayments.cardform.view.ErrorEditText;
import com.jalvonor.valorsdk.R;

/**
 * Street address for address verification: any non-blank text, or nothing when optional.
 */
public class AddressEditText extends ErrorEditText {

    public AddressEditText(Context context) {
        super(context);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    @Override
    public boolean isValid() {
        return isOptional() || (getText() != null && getText().toString().trim().length() > 0);
    }

    @Override
    public String getErrorMessage() {
        return getContext().getString(R.string.bt_address_required);
    }
}
