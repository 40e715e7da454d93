/*
 * Serves tab fragments to a ViewPager from a list of ModelTabs. Only the current fragment is
 * resumed. clearAllFragments moves the item-id base forward so that fragments added later are not
 * confused with ones cached under the old ids.
 */
package com.torsabex.quanticpos.commonadapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.torsabex.quanticpos.model.ModelTabs

class MPViewPagerAdapter(private val fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val list = ArrayList<ModelTabs>()

    /**
     * Offset added to each position to form item ids; it only grows.
     */
    private var baseId = 0L

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].title
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        // Throws if a tab was added without a fragment.
        return list[position].fragment!!
    }

    override fun getItemId(position: Int): Long {
        // With baseId 3, position 0 gets id 3.
        return baseId + position
    }

    override fun getItemPosition(`object`: Any): Int {
        // Compares by identity, so a fragment is kept only if that exact instance is still in the
        // list; otherwise it is removed.
        val index = list.indexOfFirst { it.fragment === `object` }
        return if (index >= 0) index else POSITION_NONE
    }

    fun addFragment(modelTabs: ModelTabs) {
        list.add(modelTabs)
    }

    fun clearAllFragments(){
        // With 3 tabs and baseId 0, baseId becomes 3, so new tabs get ids 3, 4 and so on instead
        // of reusing the cached ones.
        baseId += list.size
        list.clear()
        notifyDataSetChanged()
    }
}
