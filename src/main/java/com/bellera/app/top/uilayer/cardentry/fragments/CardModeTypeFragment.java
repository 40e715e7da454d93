/*
 * Shows four card payment choices (debit, EBT, cash and gift), each with an amount, and reports
 * taps by those type names. The constructor takes the first four entries of the SUM_AMOUNTS list.
 * onViewCreated finds the views, announces readiness with "card" through CardViewListener, writes
 * the stored amounts and then wires the clicks. After that, the owner can dim or enable a card,
 * change its amount, or relabel the debit card, addressing each by its type name.
 */
package com.bellera.app.top.uilayer.cardentry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.cardentry.CardClickListener;
import com.bellera.app.top.uilayer.cardentry.CardViewListener;

import java.util.ArrayList;

public class CardModeTypeFragment extends Fragment {

    private CardClickListener cardClickListener;
    private CardViewListener cardViewListener;
    private String debitAmt, ebtAmt, cashAmt, giftAmt;
    private CardView debitCard, cashCard, giftCard, ebtCard;
    private AppCompatTextView debitTextview, debitAmtTextView, ebtAmtTextView, cashAmtTextView, giftAmtTextView;

    /**
     * Used when the framework re-creates the fragment; listeners and amounts then stay null, so
     * the cards show no amount and taps report nothing.
     */
    public CardModeTypeFragment() {
    }

    /**
     * The list must hold at least four entries, in the order debit, EBT, cash, gift; with fewer,
     * get throws and the fragment is not built.
     */
    public CardModeTypeFragment(Bundle bundle, CardClickListener cardClickListener, CardViewListener cardViewListener) {

        final ArrayList<String> bundleArrayList = bundle.getStringArrayList("SUM_AMOUNTS");
        this.cardClickListener = cardClickListener;
        this.cardViewListener = cardViewListener;
        debitAmt = bundleArrayList.get(0);
        ebtAmt = bundleArrayList.get(1);
        cashAmt = bundleArrayList.get(2);
        giftAmt = bundleArrayList.get(3);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_card_mode_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come first because setTexts and setClicks use the views it finds.
        initViews();
        setTexts();
        setClicks();

    }

    private void setClicks() {
        // The null checks let a fragment without a listener ignore taps.
        debitCard.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("DEBIT"); });
        ebtCard.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("EBT"); });
        cashCard.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("CASH"); });
        giftCard.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("GIFT"); });
    }

    private void setTexts() {

        debitAmtTextView.setText(debitAmt);
        ebtAmtTextView.setText(ebtAmt);
        cashAmtTextView.setText(cashAmt);
        giftAmtTextView.setText(giftAmt);

    }

    private void initViews() {

        debitAmtTextView = requireView().findViewById(R.id.fragment_textViewDebitAmnt);
        ebtAmtTextView = requireView().findViewById(R.id.fragment_textViewEbtAmnt);
        cashAmtTextView = requireView().findViewById(R.id.fragment_textViewCashoptAmnt);
        giftAmtTextView = requireView().findViewById(R.id.fragment_textViewGiftAmnt);

        debitCard = requireView().findViewById(R.id.fragment_cardViewDebit);
        ebtCard = requireView().findViewById(R.id.fragment_cardViewEBT);
        cashCard = requireView().findViewById(R.id.fragment_cardViewCashOpt);
        giftCard = requireView().findViewById(R.id.fragment_cardViewGift);

        debitTextview = requireView().findViewById(R.id.fragment_textViewDebit);

        debitAmtTextView.setVisibility(View.VISIBLE);
        ebtAmtTextView.setVisibility(View.VISIBLE);
        cashAmtTextView.setVisibility(View.VISIBLE);
        giftAmtTextView.setVisibility(View.VISIBLE);

        // Fires after every view is found, so a listener reacting here can already disable cards;
        // setTexts and setClicks run only afterwards.
        if (cardViewListener != null) {
            cardViewListener.onViewReady("card");
        }

    }

    /**
     * Unknown names fall through with no change. Before the view exists, the card fields are null
     * and setViewDisable skips them.
     */
    public void disableView(String viewName, boolean state) {

        switch (viewName) {
            case "DEBIT":
                setViewDisable(debitCard, state);
                break;
            case "EBT":
                setViewDisable(ebtCard, state);
                break;
            case "GIFT":
                setViewDisable(giftCard, state);
                break;
            case "CASH":
                setViewDisable(cashCard, state);
                break;

        }
    }


    /**
     * true enables the card at full opacity; false disables clicks and long clicks and dims the
     * card to 0.4 alpha.
     */
    public void setViewDisable(View view, boolean state) {

        if (view != null) {
            view.setClickable(state);
            view.setLongClickable(state);
            view.setAlpha(state ? 1.0f : 0.4f);
            view.setEnabled(state);

        }
    }

    /**
     * Only "DEBIT" is handled; other names, and a null text, leave the labels unchanged.
     */
    public void setViewText(String viewName, String text) {
        switch (viewName) {
            case "DEBIT":
                setButtonText(debitTextview, text);
                break;

        }
    }

    private void setButtonText(AppCompatTextView textView, String text) {
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    /**
     * Writes straight to the text view without touching the stored amount fields. Before the view
     * exists, the null checks make each branch a no-op.
     */
    public void changeSumAmount(String type, String amount) {


        switch (type) {
            case "DEBIT":

                if (debitAmtTextView != null) {
                    debitAmtTextView.setText(amount);
                }
                break;

            case "EBT":

                if (ebtAmtTextView != null) {
                    ebtAmtTextView.setText(amount);
                }
                break;

            case "CASH":

                if (cashAmtTextView != null) {
                    cashAmtTextView.setText(amount);
                }

                break;

            case "GIFT":
                if (giftAmtTextView != null) {
                    giftAmtTextView.setText(amount);
                }

                break;

        }

    }
}
