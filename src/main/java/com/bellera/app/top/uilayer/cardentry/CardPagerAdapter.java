/*
 * Pages between two payment-choice fragments, card modes first and wallet modes second, and
 * forwards amount, enable and label updates to them. Callers must set the click and view listeners
 * before adaptTransactionItems, because that call builds both fragments with whatever listeners
 * are held at that moment. disableView and changeSumAmount dereference both fragments, so
 * adaptTransactionItems must have run first; only setViewName tolerates it not having run.
 */
package com.bellera.app.top.uilayer.cardentry;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bellera.app.top.uilayer.cardentry.fragments.CardModeTypeFragment;
import com.bellera.app.top.uilayer.cardentry.fragments.WalletModeFragment;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> mFragments = new ArrayList<>();
    CardClickListener cardClickListener;
    CardViewListener cardViewListener;
    CardModeTypeFragment cardModeTypeFragment;
    WalletModeFragment walletModeFragment;

    public CardPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    public void setCardClickListener(CardClickListener listener) {
        this.cardClickListener = listener;
    }

    public void setViewListener(CardViewListener cardViewListener) {
        this.cardViewListener = cardViewListener;
    }


    /**
     * Both fragments read the same list: indices 0–3 for card modes and 4–7 for wallet modes. Each
     * call appends two more pages, while the fields point only at the newest pair.
     */
    public void adaptTransactionItems(ArrayList<String> sumTypesAmounts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("SUM_AMOUNTS", sumTypesAmounts);

        cardModeTypeFragment = new CardModeTypeFragment(bundle, cardClickListener, cardViewListener);
        walletModeFragment = new WalletModeFragment(bundle, cardClickListener, cardViewListener);


        addCardFragment(cardModeTypeFragment);
        addCardFragment(walletModeFragment);

    }

    public void addCardFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    /**
     * Passes the same name to both fragments, and each ignores names it does not handle. For
     * example, "PAGO" changes only the wallet page.
     */
    public void disableView(String viewName, boolean state) {

        cardModeTypeFragment.disableView(viewName, state);
        walletModeFragment.disableView(viewName, state);

    }

    public void changeSumAmount(String type, String amount) {

        cardModeTypeFragment.changeSumAmount(type, amount);
        walletModeFragment.changeSumAmount(type, amount);
    }

    public void setViewName(String sumtype, String name) {

        if (cardModeTypeFragment != null) {
            cardModeTypeFragment.setViewText(sumtype, name);
        }

    }
}
