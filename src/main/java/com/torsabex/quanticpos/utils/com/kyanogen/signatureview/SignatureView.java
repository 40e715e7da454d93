package com.torsabex.quanticpos.utils.com.kyanogen.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the customer signs on with a finger: each stroke is drawn as a path in the pen's colour and
 * width, and the signature is read back as a bitmap on the pad's background.
 */
public class SignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.WHITE;
    private boolean enableSignature = true;
    private boolean empty = true;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
        super.setBackgroundColor(backgroundColor);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPenSize(float size) {
        paint.setStrokeWidth(size);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setEnableSignature(boolean enable) {
        enableSignature = enable;
    }

    public boolean getEnableSignature() {
        return enableSignature;
    }

    /** True while nothing has been drawn since the last clear. */
    public boolean isBitmapEmpty() {
        return empty;
    }

    public void clearCanvas() {
        path.reset();
        empty = true;
        invalidate();
    }

    /** The signature on the pad's background, the size of the pad; null before the pad is laid out. */
    public Bitmap getSignatureBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableSignature) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                empty = false;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                empty = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
