package com.torsabex.quanticpos.commonui.justifytextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that wraps its text by words. By default each full line is spread to both edges
 * (the last line of a paragraph is not); setAlignment(Paint.Align.LEFT, CENTER or RIGHT) places
 * the lines that way instead.
 */
public class JustifiedTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Paint.Align alignment = null;
    private final List<String> lines = new ArrayList<>();
    private final List<Boolean> lastOfParagraph = new ArrayList<>();

    public JustifiedTextView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public Typeface getTypeFace() {
        return paint.getTypeface();
    }

    public void setTypeFace(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setAlignment(Paint.Align align) {
        alignment = align;
        invalidate();
    }

    /** The height the text needs at the view's width (its measured width, else its layout width). */
    public int getMeasuredViewHeight() {
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : (getLayoutParams() != null ? getLayoutParams().width : 0);
        return heightFor(width);
    }

    private int lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent + fm.leading);
    }

    private int heightFor(int width) {
        breakLines(width - getPaddingLeft() - getPaddingRight());
        return lines.size() * lineHeight() + getPaddingTop() + getPaddingBottom();
    }

    private void breakLines(int width) {
        lines.clear();
        lastOfParagraph.clear();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) continue;
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width > 0 && line.length() > 0 && paint.measureText(candidate) > width) {
                    lines.add(line.toString());
                    lastOfParagraph.add(false);
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
            lastOfParagraph.add(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) Math.ceil(paint.measureText(text)) + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, resolveSize(heightFor(width), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        breakLines(width);
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String[] words = line.split(" ");
            if (alignment == null && !lastOfParagraph.get(i) && words.length > 1) {
                float wordsWidth = 0;
                for (String w : words) wordsWidth += paint.measureText(w);
                float gap = (width - wordsWidth) / (words.length - 1);
                float x = getPaddingLeft();
                paint.setTextAlign(Paint.Align.LEFT);
                for (String w : words) {
                    canvas.drawText(w, x, y, paint);
                    x += paint.measureText(w) + gap;
                }
            } else {
                Paint.Align align = alignment == null ? Paint.Align.LEFT : alignment;
                paint.setTextAlign(align);
                float x = align == Paint.Align.LEFT ? getPaddingLeft()
                        : align == Paint.Align.CENTER ? getPaddingLeft() + width / 2f : getPaddingLeft() + width;
                canvas.drawText(line, x, y, paint);
            }
            y += lineHeight();
        }
    }
}
