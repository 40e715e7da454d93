/*
 * Shrinks the font after each measure pass until the longest space-separated word fits in the
 * measured width, counting start and end padding and one font spacing. The size drops one pixel at
 * a time and never below one. A private Paint copies the view's typeface and size and is used to
 * do the measuring.
 */
package com.torsabex.quanticpos.utils

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

open class AutoFitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private val bounds = Rect()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var changed = false
        paint.typeface = typeface
        var textSize = this.textSize
        paint.textSize = textSize
        val longestText = text.split(" ").maxByOrNull { it.length } ?: return
        paint.getTextBounds(longestText, 0, longestText.length, bounds)
        // Shrink the text until the longest word fits on one line
        while (textSize > 1f && bounds.width() + paddingStart + paddingEnd + paint.fontSpacing > measuredWidth) {
            changed = true
            textSize -= 1f
            paint.textSize = textSize
            paint.getTextBounds(longestText, 0, longestText.length, bounds)
        }
        // The size is applied only when it shrank, because setting it starts a new layout. On that
        // pass the word already fits, so the size stays as it is.
        if (changed) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }
}
