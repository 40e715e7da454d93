package com.bellera.app.top.uilayer.tip_adjust.adjust_pager;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bellera.app.top.business.models.Transaction;

import java.util.ArrayList;
import java.util.List;

public class TipPagerAdapter extends FragmentStatePagerAdapter implements TipPagerInterface {
    private TipAdjustInterface tipAdjustInterface = null;
    private final List<TipPagerFragment> mFragments = new ArrayList<>();
    private final float mBaseElevation;

    public TipPagerAdapter(FragmentManager manager, float baseElevation) {
        super(manager);
        mBaseElevation = baseElevation;
    }

    public void setTipAdjustInterface(TipAdjustInterface tipAdjustInterface) {
        this.tipAdjustInterface = tipAdjustInterface;
    }

    /**
     * adapt the transaction(s) into fragment
     *
     * @param transactionList the transaction list
     * @param invisible       the flag passed on to each fragment
     */
    public void adaptTransactionItems(ArrayList<Transaction> transactionList, boolean invisible) {
        // Fragments are appended without clearing, so calling this twice duplicates pages. A null
        // list throws.
        for (Transaction transaction : transactionList) {
            // Each fragment captures the listener at creation, so setTipAdjustInterface must be
            // called first; later calls reach a page only when the pager instantiates it again.
            TipPagerFragment fragment = new TipPagerFragment(transaction, tipAdjustInterface, invisible);
            this.addCardFragment(fragment);
        }
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // Every position accessor indexes mFragments directly and throws IndexOutOfBoundsException
        // outside 0 to getCount() minus one.
        return mFragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager may hand back a restored fragment rather than the one from getItem. Replacing
        // the entry keeps the position accessors pointing at the live fragment, and the listener
        // is handed to it. The position must already exist in the list or set throws.
        Object fragment = super.instantiateItem(container, position);
        mFragments.set(position, (TipPagerFragment) fragment);
        ((TipPagerFragment) fragment).setTipAdjustInterface(tipAdjustInterface);
        return fragment;
    }

    /**
     * method to add one transaction fragment
     *
     * @param adaptedFragment the adapted fragment items
     */
    public void addCardFragment(TipPagerFragment adaptedFragment) {
        mFragments.add(adaptedFragment);
    }

    public AppCompatEditText getCurrentEditText(int position) {
        return mFragments.get(position).getCurrentEditText();
    }

    public AppCompatTextView getTotalAmountEditText(int position) {
        return mFragments.get(position).getTotalAmountEditText();
    }
    public AppCompatTextView getTxnAmount(int position) {
        return mFragments.get(position).getTxnAmount();
    }

    public void populateTipAmountToEditTxt(int position, String tipAmount) {
        mFragments.get(position).populateTipAmountToEditTxt(tipAmount);
    }

    public void clearTipAmountToEditTxt(int position) {
        mFragments.get(position).clearTipAmountToEditTxt();
    }

    public void deleteTxtTipAmountValue(int position) {
        mFragments.get(position).deleteTxtTipAmountValue();
    }

    public void setTotalAmountAfterTipAdjusted(int position, String totalAmountAfterTipAdjusted) {
        mFragments.get(position).setTotalAmountAfterTipAdjusted(totalAmountAfterTipAdjusted);
    }

    public String getTotalAmountAfterTipAdjusted(int position, String amount, String deletedTipAmount) {
        return mFragments.get(position).getTotalAmountAfterTipAdjusted(amount, deletedTipAmount);
    }
    public String getTotalAmountWithOutTipAdjusted(int position, String amount, String deletedTipAmount) {
        return mFragments.get(position).getTotalAmountWithOutTipAdjusted(amount, deletedTipAmount);
    }

    public String getCurrentEditTextAmount(int position) {
        String tipAmount = "";
        // Returns an empty string when the field holds no text.
        if (mFragments.get(position).getCurrentEditText().getText() != null) {
            tipAmount = mFragments.get(position).getCurrentEditText().getText().toString();
        }
        return tipAmount;
    }
}
