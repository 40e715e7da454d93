package com.torsabex.quanticpos.commonui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {

    // Attributes
    private Paint mTestPaint;

    private float defaultTextSize;



    public FontFitTextView(Context context) {
        super(context);
        initialize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }



    private void initialize() {
        mTestPaint = new Paint();
        // Measure with a copy of the view's own paint so the typeface and style match what is
        // drawn, without touching the real paint.
        mTestPaint.set(this.getPaint());

        // Size at construction, in pixels, is the upper bound for every refit.
        this.defaultTextSize = getTextSize();
    }


    /* Re size the font so the specified text fits in the text box
    * assuming the text box is the specified width.
    */
    private void refitText(String text, int textWidth)
    {
        if (textWidth <= 0)
            return;
        if (text.isEmpty())
            return;
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        if (targetWidth <= 2)
            return;
        mTestPaint.set(this.getPaint());
        mTestPaint.setTextSize(defaultTextSize);
        if (mTestPaint.measureText(text) <= targetWidth)
        {
            // Restore the full size when the text fits, so an earlier shrink does not stick after
            // shorter text is set.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize);
            return;
        }

        // Do a binary search to find the largest font size that will still fit
        float hi = this.defaultTextSize;
        // lo is never measured, so text too wide even at 2 px ends at 2 px. From 40 px, seven
        // halvings narrow the range to about 0.3 px.
        float lo = 2;
        final float threshold = 0.5f; // How close we have to be
        while((hi - lo) > threshold) {
            float size = (hi+lo)/2;
            mTestPaint.setTextSize(size);
            // An exact fit counts as too big, so lo stays strictly narrower than the target.
            if(mTestPaint.measureText(text) >= targetWidth)
                hi = size; // Size is too big, search below
            else
                lo = size; // Size is too small, search above
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
            refitText(getText().toString(), parentWidth);
            // Width is always set to the spec size, whatever the spec mode.
            setMeasuredDimension(parentWidth, height);
    }


    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Before layout getWidth() is 0, so no refit happens here until a size is known.
        refitText(text.toString(), this.getWidth());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w);
        }
    }


    /*  Sets the default target text size. Text size will never exceeded this value.
     */
    public void setDefaultTextSize(final Integer defaultTextSize) {
        // Taken as pixels. A null value throws on unboxing. It applies from the next refit onward.
        this.defaultTextSize = defaultTextSize;
    }





}
