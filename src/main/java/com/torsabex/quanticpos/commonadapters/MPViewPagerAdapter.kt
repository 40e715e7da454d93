package com.torsabex.quanticpos.commonadapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.torsabex.quanticpos.model.ModelTabs

class MPViewPagerAdapter(private val fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val list = ArrayList<ModelTabs>()

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].title
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returns the stored instance; the pager asks only when no fragment exists yet for that
     * position.
     */
    override fun getItem(position: Int): Fragment {
        return list[position].fragment!!
    }

    /**
     * Does not notify; callers must call notifyDataSetChanged after adding.
     */
    fun addFragment(modelTabs: ModelTabs) {
        list.add(modelTabs)
    }

    fun clearAllFragments(){
        list.clear()
        notifyDataSetChanged()
    }
}
