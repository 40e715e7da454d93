/*
 * Builds a partner tile holding one icon-font TextView in the primary colour, padded by the medium
 * padding on the sides and half of it top and bottom. The child is created in init, setData then
 * fills its text, and the no-argument setLayoutParams lays it out afterwards.
 */
package com.torsabex.quanticpos.views.delivery

import android.content.Context
import android.widget.TextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPPartnerItemView(val ctx: Context) : MPBaseView(ctx) {
    private lateinit var ivTrackIcon: TextView

    init {
        designViews()
    }

    /**
     * This must run before setData or setLayoutParams touch ivTrackIcon, which is why init calls
     * it; each further call adds another TextView.
     */
    fun designViews() {
        ivTrackIcon = TextView(ctx).apply {
            setCustomTextSize(R.dimen._15ssp)
            typeface = MPTheme.fontIcon
            setTextColor(MPTheme.primaryColor)
        }
        setPadding(MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding() / 2,
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding() / 2)
        addView(ivTrackIcon)

    }

    fun setData(data: HashMap<String, Any?>) {
        // The map is never read, so every tile gets the same localized icon glyph.
        ivTrackIcon.text = localizedString(R.string.icon_doordash)
    }

    /**
     * This no-argument overload differs from View.setLayoutParams(params) and reads the view's own
     * layoutParams, so it needs those assigned first, as onCreateViewHolder does.
     */
    fun setLayoutParams() {
        val width = layoutParams.width
        val height = layoutParams.height

        ivTrackIcon.apply {
            measure(0, 0)
            layoutParams = MPUtility.getConstraintLayoutParam(0, 0)
        }

    }
}
