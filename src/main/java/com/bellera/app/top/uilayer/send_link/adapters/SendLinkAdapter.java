/*
 * Backs a two-page pager: page 0 is the send-link screen and page 1 the invoice list. Both
 * fragment instances are handed in through setters rather than created here, so the setters must
 * run before the pager asks for its pages. getItem returns whatever is held at that moment, null
 * included.
 */
package com.bellera.app.top.uilayer.send_link.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bellera.app.top.uilayer.send_link.fragments.InvoicesListFragment;
import com.bellera.app.top.uilayer.send_link.fragments.SendLinkFragment;

public class SendLinkAdapter extends FragmentStatePagerAdapter {

    private SendLinkFragment sendLinkFragment=null;
    private InvoicesListFragment invoicesListFragment=null;


    public SendLinkAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setSendLinkFragment(SendLinkFragment sendLinkFragment) {
        this.sendLinkFragment =sendLinkFragment;
    }

    public void setInvoicesListFragment(InvoicesListFragment invoicesListFragment) {
        this.invoicesListFragment = invoicesListFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                    return sendLinkFragment;
            case 1:
                return invoicesListFragment;
        }

        // Reached only for positions other than 0 and 1, which getCount keeps the pager from
        // asking for.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
