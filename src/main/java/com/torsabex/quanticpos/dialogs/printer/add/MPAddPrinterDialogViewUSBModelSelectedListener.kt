/*
 * Recolors the selected spinner row's text, using MPTheme.hintGrayColor at position 0 and
 * MPTheme.darkColor at any other position.
 */
package com.torsabex.quanticpos.dialogs.printer.add

import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatTextView

import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.SpinnerView
import com.torsabex.quanticpos.utils.MPTheme

class MPAddPrinterDialogViewUSBModelSelectedListener: AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Expects an MPBaseView whose first child is a SpinnerView whose first child is the text;
        // a null view or any other layout makes the as? casts yield null, so no color is set.
        if(position == 0) {
            ((((view as? MPBaseView)?.getChildAt(0)) as? SpinnerView)?.getChildAt(0) as? AppCompatTextView)?.setTextColor(MPTheme.hintGrayColor)
        } else {
            ((((view as? MPBaseView)?.getChildAt(0)) as? SpinnerView)?.getChildAt(0) as? AppCompatTextView)?.setTextColor(MPTheme.darkColor)
        }
    }

    /**
     * A cleared selection leaves the text in its last color.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
