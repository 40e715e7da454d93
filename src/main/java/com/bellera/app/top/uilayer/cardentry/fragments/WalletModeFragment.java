/*
 * Shows four wallet-style payment choices, each with an amount, and reports taps as "WALLET",
 * "PAGO", "MANUAL ENTRY" and "QR-CODE". The constructor takes entries 4 to 7 of the shared
 * SUM_AMOUNTS list. onViewCreated finds the views, announces readiness with "wallet", writes the
 * amounts and then wires the clicks. The owner can then enable or dim a choice, or change its
 * amount, using the same names.
 */
package com.bellera.app.top.uilayer.cardentry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.cardentry.CardClickListener;
import com.bellera.app.top.uilayer.cardentry.CardViewListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class WalletModeFragment extends Fragment {
    AppCompatTextView sensePassAmtTextView, pagoAmtTextView,
            manualAmntTextview, textViewQrCodeAmnt;
    AppCompatImageView manualEntryImage;
    CardClickListener cardClickListener;
    String sensePassAmount, pagoAmount, manualAmount, qrCodeAmount;
    CardView sensePassCard, pagoCard, cardViewManual, cardViewQrcode;
    CardViewListener cardViewListener;


    /**
     * Used when the framework re-creates the fragment; listeners and amounts then stay null.
     */
    public WalletModeFragment() {
    }

    /**
     * Unlike the card fragment, a list shorter than eight entries does not stop construction: the
     * exception is printed and any amounts not yet read stay null. For example, with six entries
     * get(6) throws, so manual and QR-code stay empty while the first two amounts are set.
     */
    public WalletModeFragment(Bundle bundle, CardClickListener cardClickListener, CardViewListener cardViewListener) {

        final ArrayList<String> bundleArrayList = bundle.getStringArrayList("SUM_AMOUNTS");
        this.cardClickListener = cardClickListener;
        this.cardViewListener = cardViewListener;
        try {
            sensePassAmount = bundleArrayList.get(4);
            pagoAmount    = bundleArrayList.get(5);
            manualAmount = bundleArrayList.get(6);
            qrCodeAmount = bundleArrayList.get(7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // initView runs first because setTexts and setClicks use the views it finds.
        initView();
        setTexts();
        setClicks();
    }

    private void setClicks() {

        // sensePassCard reports "WALLET", and disableView and changeSumAmount address it by that
        // same name.
        sensePassCard.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("WALLET"); });
        pagoCard.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("PAGO"); });
        cardViewManual.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("MANUAL ENTRY"); });
        cardViewQrcode.setOnClickListener(view -> { if (cardClickListener != null) cardClickListener.onCardClicked("QR-CODE"); });

    }

    private void setTexts() {
        sensePassAmtTextView.setText(sensePassAmount);
        pagoAmtTextView.setText(pagoAmount);
        manualAmntTextview.setText(manualAmount);
        textViewQrCodeAmnt.setText(qrCodeAmount);

    }

    private void initView() {

        sensePassAmtTextView = requireView().findViewById(R.id.fragment_textViewsensepassAmnt);
        pagoAmtTextView = requireView().findViewById(R.id.fragment_textViewPagoAmnt);
        sensePassCard = requireView().findViewById(R.id.fragment_cardViewSensePass);
        pagoCard = requireView().findViewById(R.id.fragment_cardViewPago);
        manualEntryImage = requireView().findViewById(R.id.fragment_imageViewCardEntry);
        cardViewManual = requireView().findViewById(R.id.fragment_cardViewManual);
        manualAmntTextview = requireView().findViewById(R.id.fragment_textViewManualAmnt);
        cardViewQrcode = requireView().findViewById(R.id.fragment_cardViewQrcode);
        textViewQrCodeAmnt = requireView().findViewById(R.id.fragment_textViewQrCodeAmnt);

        sensePassAmtTextView.setVisibility(View.VISIBLE);
        pagoAmtTextView.setVisibility(View.VISIBLE);
        manualAmntTextview.setVisibility(View.VISIBLE);


        // Fires once all views are found, before the amounts are written and the clicks are wired.
        if (cardViewListener != null) {
            cardViewListener.onViewReady("wallet");
        }

    }

    /**
     * The name is logged first either way; unknown names change nothing.
     */
    public void disableView(String viewName, boolean state) {
        Utils.logPrint('I',"viewName:::"+viewName);

        switch (viewName) {
            case "WALLET":
                setViewDisable(sensePassCard, state);
                break;

            case "PAGO":
                setViewDisable(pagoCard, state);
                break;

            case "MANUAL ENTRY":
                setViewDisable(cardViewManual, state);
                break;

            case "QR-CODE":
                setViewDisable(cardViewQrcode, state);
                break;

        }
    }

    /**
     * true enables the view at full opacity; false disables taps and long taps and dims it to 0.4
     * alpha. Null views, as before view creation, are skipped.
     */
    public void setViewDisable(View view, boolean state) {
        if (view != null) {
            Utils.logPrint('I', "view created");
            view.setClickable(state);
            view.setLongClickable(state);
            view.setAlpha(state ? 1.0f : 0.4f);
            view.setEnabled(state);
        }
    }

    /**
     * Changes only the displayed text, not the stored amount fields. Before the view exists, every
     * branch is skipped by its null check.
     */
    public void changeSumAmount(String type, String amount) {
        switch (type) {
            case "WALLET":
                if (sensePassAmtTextView != null) {
                    sensePassAmtTextView.setText(amount);
                }

                break;

            case "PAGO":
                if (pagoAmtTextView != null) {
                    pagoAmtTextView.setText(amount);
                }

                break;

            case "MANUAL ENTRY":
                if (manualAmntTextview != null) {
                    manualAmntTextview.setText(amount);
                }

                break;
            case "QR-CODE":
                if (textViewQrCodeAmnt != null) {
                    textViewQrCodeAmnt.setText(amount);
                }

                break;
        }
    }
}
