/*
 * A ViewPager adapter over prebuilt views. Each page's view is created ahead of time and stored in
 * an MPViewPagerModel. The pager adds and removes these same view instances as pages come and go,
 * and the model object itself serves as the page key.
 */
package com.torsabex.quanticpos.commonadapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.torsabex.quanticpos.dialogs.splitcheck.MPSingleCheckView
import com.torsabex.quanticpos.model.MPViewPagerModel

class MyPagerAdapter(private val ctx: Context) :
    PagerAdapter() {

    val list = ArrayList<MPViewPagerModel>()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The model returned from instantiateItem is the key, and it matches only its own view.
        return view == (`object` as MPViewPagerModel).vw
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView((`object` as MPViewPagerModel).vw)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The same view instance is reused; it must not already have a parent when the pager
        // attaches it.
        val vw = list[position].vw
        container.addView(vw)
        vw.layoutParams = ViewPager.LayoutParams()
        // Split-check pages need their layout recalculated each time they are attached.
        if(vw is MPSingleCheckView){
            vw.setFrameOfActivityView()
        }
        return list[position]
    }

    fun addContentView(item: MPViewPagerModel) {
        list.add(item)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].title
    }
}
