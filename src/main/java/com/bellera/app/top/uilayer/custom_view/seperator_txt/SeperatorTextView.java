/*
 * A text view that, after its text is drawn, adds a 2-pixel line in the theme's primary colour at
 * the vertical middle of the padded area. Where the line goes depends on the gravity: after left
 * text, before right text, or on both sides of centred text, with a 16-pixel gap each time.
 */
package com.bellera.app.top.uilayer.custom_view.seperator_txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.utility.Utils;
import com.google.android.material.R;

public class SeperatorTextView extends AppCompatTextView {

    private Context Mycontext;

    public SeperatorTextView(Context context) {
        super(context);
        Mycontext = context;
    }

    public SeperatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Mycontext = context;
    }

    public SeperatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Mycontext = context;
    }

    // Draws a horizontal line beside the text, placed according to the text gravity.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text's own paint is reused, so its text size governs the measureText width below.
        Paint p = getPaint();
        p.setColor(Utils.getColorCodeFromAttr(Mycontext, R.attr.colorPrimary));
        // This is the middle of the padded area: height 100, top padding 10 and bottom padding 20
        // give 45, halfway between 10 and 80.
        int h = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // This is the horizontal centre of the padded area: width 300, left padding 20 and right
        // padding 40 give 140.
        int width = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        int textWidth = (int) p.measureText(getText().toString());
        int offset = textWidth / 2;
        int gravity = getGravity();
        if ((gravity & Gravity.LEFT) == Gravity.LEFT || (gravity & Gravity.START) == Gravity.START) {
            canvas.drawRect(left + textWidth + 16, h, right, h + 2, p);
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT || (gravity & Gravity.END) == Gravity.END) {
            canvas.drawRect(left, h, right - textWidth - 16, h + 2, p);
        } else {
            // With a centre of 140 and text 100 wide, the left segment ends at 74 and the right
            // one starts at 206.
            canvas.drawRect(left, h, width - offset - 16, h + 2, p);
            canvas.drawRect(width + offset + 16, h, right, h + 2, p);
        }
    }
}
