/*
 * Launcher activity that applies its theme and shows the inflated launcher layout as its content.
 */
package com.torsabex.quanticpos.views

import android.os.Bundle

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.databinding.LayoutPosLauncherBinding

class MPPOSLauncherActivity : MPBaseScreen() {

    private lateinit var viewBinding: LayoutPosLauncherBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before inflating so the inflated views use this theme's attributes.
        this.setTheme(R.style.Theme_MirefenPOS20)
        viewBinding = LayoutPosLauncherBinding.inflate(this.layoutInflater)
        setContentView(viewBinding.root)
    }
}
