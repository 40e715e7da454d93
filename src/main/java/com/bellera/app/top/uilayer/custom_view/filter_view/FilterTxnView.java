/*
 * Builds a collapsible transaction filter. A header card's radio button expands a section holding
 * two lists, card types and transaction types, each drawn by a CardSchemeAdapter.
 * setUpCardSchemeArrayList must run first: it derives the distinct values from batch rows, creates
 * both adapters and hooks their selection callbacks to cardSchemeSelectionList and
 * txnTypeSelectionList, which getCardTypeList and getTxnTypeList hand out. Checking the header
 * notifies TxnSelectionListener; unchecking collapses the section. setUpCardSchemeList,
 * setUpTxnList and clearSelection reach the adapters only once those exist.
 */
package com.bellera.app.top.uilayer.custom_view.filter_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.FilterType;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.uilayer.adapters.CardSchemeAdapter;
import com.bellera.app.top.uilayer.interfaces.TagFocusListener;
import com.bellera.app.top.uilayer.interfaces.TxnSelectionListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class FilterTxnView extends FrameLayout {

    private CardView cardSchemeCardView;
    /**
     * Public, so callers can read or set the header's check state directly; any change still runs
     * the listener set in initViews.
     */
    public AppCompatRadioButton selectionRadioButton;
    private AppCompatImageView cardSchemeDropDwnImg;
    /**
     * Written only by expandCardSchemeLinear and collapseCardSchemeLinear.
     */
    public boolean isCardSchemeExpanded = false;
    private LinearLayout cardSchemeLinear;
    private RecyclerView cardSchemeRecycler;
    private CardSchemeAdapter cardSchemeAdapter = null;
    private CardSchemeAdapter txnTypeListAdapter = null;
    private RecyclerView txnTypeRecycler;
    private TagFocusListener tagFocusListener = null;
    private TxnSelectionListener txnSelectionListener = null;
    /**
     * Type tags for FilterType items; this class builds items only with CARD_TYPE and TXN_TYPE.
     */
    public static final String CARD_SCHEME = "CARD_SCHEME";
    public static final String CARD_TYPE = "CARD_TYPE";
    public static final String TXN_TYPE = "TXN_TYPE";

    private final ArrayList<FilterType> cardSchemeArrayList = new ArrayList<>();
    private final ArrayList<FilterType> txnTypeArrayList = new ArrayList<>();
    /**
     * Selected values, kept free of duplicates by the adapter callbacks. Within this class they
     * survive new calls to setUpCardSchemeArrayList and are emptied only by clearSelection.
     */
    private final ArrayList<String> cardSchemeSelectionList = new ArrayList<>();
    private final ArrayList<String> txnTypeSelectionList = new ArrayList<>();

    /**
     * This constructor inflates the layout like the other constructors.
     */
    public FilterTxnView(Context context) {
        super(context);
        init();
    }

    public FilterTxnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterTxnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTxnSelectionListener(TxnSelectionListener txnSelectionListener) {
        this.txnSelectionListener = txnSelectionListener;
    }

    public void setTagFocusListener(TagFocusListener tagFocusListener) {
        this.tagFocusListener = tagFocusListener;
    }

    private void init() {
        inflate(getContext(), R.layout.view_filter_txn, this);
        initViews();
    }

    private void initViews() {
        cardSchemeCardView = findViewById(R.id.ibf_cardSchemeCardView);
        selectionRadioButton = findViewById(R.id.ibf_selectionRadioButton);
        cardSchemeDropDwnImg = findViewById(R.id.ibf_cardSchemeDropDwnImg);
        cardSchemeLinear = findViewById(R.id.dbf_cardSchemeLinear);
        txnTypeRecycler = findViewById(R.id.dbf_txnTypeRecycler);

        cardSchemeRecycler = findViewById(R.id.dbf_cardSchemeRecycler);
        cardSchemeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        txnTypeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Clicking the card flips the radio button, so a second click unchecks it and collapses
        // the section.
        cardSchemeCardView.setOnClickListener(v -> {
            selectionRadioButton.setChecked(!selectionRadioButton.isChecked());
        });

        // clearCardSelection and direct changes to selectionRadioButton also open or close the
        // section through this listener. onTxnLayoutSelected fires only on checking, after the
        // section is expanded.
        selectionRadioButton.setOnCheckedChangeListener((cButton, isChecked) -> {
            cardSchemeCardView.setCardBackgroundColor(getResources().getColor(isChecked ? R.color.primary_overlay : R.color.white));
            if (isChecked) {
                expandCardSchemeLinear();
                if (txnSelectionListener != null) {
                    txnSelectionListener.onTxnLayoutSelected();
                }
            } else {
                collapseCardSchemeLinear();
            }
        });
    }

    /**
     * clear card selection
     */
    public void clearCardSelection() {
        // Unchecking runs the change listener, which repaints the card white and collapses the
        // section; if the button is already unchecked, nothing happens.
        selectionRadioButton.setChecked(false);
    }

    /**
     * expand card scheme layout
     */
    private void expandCardSchemeLinear() {
        isCardSchemeExpanded = true;
        cardSchemeDropDwnImg.setImageResource(R.drawable.ic_up_triangle);
        cardSchemeLinear.setVisibility(VISIBLE);
        // Each time the section opens, it reports focus true to the tag listener.
        if (tagFocusListener != null) {
            tagFocusListener.onTagEdtFocused(true);
        }
    }

    /**
     * collapse card scheme layout
     */
    public void collapseCardSchemeLinear() {
        // Public and callable without unchecking the radio button, so the section can close while
        // the header stays checked.
        isCardSchemeExpanded = false;
        cardSchemeDropDwnImg.setImageResource(R.drawable.ic_down_triangle);
        cardSchemeLinear.setVisibility(GONE);
    }

    /**
     * setup card scheme types array list
     */
    public void setUpCardSchemeArrayList(ArrayList<BatchDetailsData> batchDetailList) {
        // Collects distinct values in first-seen order. Rows with cards A, B, A and types sale,
        // refund, sale give [A, B] and [sale, refund]; values Utils.checkStringValue rejects are
        // left out.
        ArrayList<String> cardTypeList = new ArrayList<>();
        ArrayList<String> txnTypeList = new ArrayList<>();

        for (BatchDetailsData batchDetails : batchDetailList) {
            String cardType = batchDetails.getCard();
            String txnType = batchDetails.getType();

            if (Utils.checkStringValue(cardType)) {
                if (!cardTypeList.contains(cardType)) {
                    cardTypeList.add(cardType);
                }
            }

            if (Utils.checkStringValue(txnType)) {
                if (!txnTypeList.contains(txnType)) {
                    txnTypeList.add(txnType);
                }
            }
        }

        // Clearing before refilling stops items from an earlier call from piling up; every item
        // starts unselected.
        cardSchemeArrayList.clear();
        for (String cardType : cardTypeList) {
            FilterType filterData = new FilterType(CARD_TYPE, cardType, false);
            cardSchemeArrayList.add(filterData);
        }

        txnTypeArrayList.clear();

        for (String txnType : txnTypeList) {
            FilterType filterData = new FilterType(TXN_TYPE, txnType, false);
            txnTypeArrayList.add(filterData);
        }
        Utils.logPrint('E', "cardSchemeArrayList" + cardSchemeArrayList.size());

        // New adapters replace any earlier ones, so lists handed to setUpCardSchemeList or
        // setUpTxnList before this call are not passed to them.
        cardSchemeAdapter = new CardSchemeAdapter(cardSchemeArrayList);
        // Adds on select only if absent and removes on deselect only if present, so repeated
        // callbacks for one value leave the list unchanged.
        cardSchemeAdapter.setCardSelectionListener((isSelected, cardType) -> {
            if (isSelected) {
                if (!cardSchemeSelectionList.contains(cardType)) {
                    cardSchemeSelectionList.add(cardType);
                }
            } else {
                if (cardSchemeSelectionList.contains(cardType)) {
                    cardSchemeSelectionList.remove(cardType);
                }
            }
        });

        cardSchemeRecycler.setAdapter(cardSchemeAdapter);

        txnTypeListAdapter = new CardSchemeAdapter(txnTypeArrayList);
        txnTypeListAdapter.setCardSelectionListener((isSelected, txnType) -> {
            if (isSelected) {
                if (!txnTypeSelectionList.contains(txnType)) {
                    txnTypeSelectionList.add(txnType);
                }
            } else {
                if (txnTypeSelectionList.contains(txnType)) {
                    txnTypeSelectionList.remove(txnType);
                }
            }
        });
        txnTypeRecycler.setAdapter(txnTypeListAdapter);
    }

    /**
     * get txn type list
     */
    public ArrayList<String> getTxnTypeList() {
        // Returns the field itself, so the caller sees later selections and its own changes reach
        // this view.
        return txnTypeSelectionList;
    }

    /**
     * get card type list
     */
    public ArrayList<String> getCardTypeList() {
        return cardSchemeSelectionList;
    }

    /**
     * setup txn  type list for selection
     */
    public void setUpTxnList(ArrayList<String> selectedCardSchemeArrayList) {
        // Does nothing until setUpCardSchemeArrayList has created the adapter, and does not itself
        // change txnTypeSelectionList.
        if (txnTypeListAdapter != null) {
            txnTypeListAdapter.setSelectedCardSchemeArrayList(selectedCardSchemeArrayList);
        }
    }

    /**
     * setup selected card type list for selection
     */
    public void setUpCardSchemeList(ArrayList<String> selectedCardSchemeArrayList) {
        if (cardSchemeAdapter != null) {
            cardSchemeAdapter.setSelectedCardSchemeArrayList(selectedCardSchemeArrayList);
        }
    }

    /**
     * clear selection
     */
    public void clearSelection() {
        // Does nothing when both selection lists are empty; the adapters are reset only when both
        // exist.
        if (txnTypeSelectionList.size() > 0 || cardSchemeSelectionList.size() > 0) {
            txnTypeSelectionList.clear();
            cardSchemeSelectionList.clear();
            if (cardSchemeAdapter != null && txnTypeListAdapter != null) {
                cardSchemeAdapter.clearAllSelection();
                txnTypeListAdapter.clearAllSelection();
            }
        }
    }
}
