/*
 * Supplies four pages of network settings to a ViewPager. Pages 0 to 2 return fragments handed in
 * through the three setters, and page 3 builds a new Bluetooth fragment on each request. The
 * setters must be called before the pager asks for the first three pages, because getItem returns
 * the stored field as it is.
 */
package com.bellera.app.top.uilayer.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bellera.app.top.uilayer.network.fragments.BlueToothFragment;
import com.bellera.app.top.uilayer.network.fragments.EthernetFragment;
import com.bellera.app.top.uilayer.network.fragments.GPRSFragment;
import com.bellera.app.top.uilayer.network.fragments.WIFIFragment;

public class NetworkPagerAdapter extends FragmentStatePagerAdapter {

    private GPRSFragment gprsFragment = null;
    private WIFIFragment wifiFragment = null;
    private EthernetFragment ethernetFragment = null;

    public NetworkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setGprsFragment(GPRSFragment gprsFragment) {
        this.gprsFragment = gprsFragment;
    }

    public void setWIFIFragment(WIFIFragment wifiFragment) {
        this.wifiFragment = wifiFragment;
    }

    public void setEthernetFragment(EthernetFragment ethernetFragment) {
        this.ethernetFragment = ethernetFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Positions outside 0 to 3 are not requested while getCount returns 4.
        switch (position) {
            case 0:
                return gprsFragment;
            case 1:
                return wifiFragment;
            case 2:
                return ethernetFragment;
            case 3:
                return BlueToothFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
