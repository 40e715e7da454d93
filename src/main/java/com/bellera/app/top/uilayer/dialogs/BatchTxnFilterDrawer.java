/*
 * Runs a filter drawer whose views sit in the activity's own layout. It lets the user filter by
 * tip state, transaction and card types, or a tag label, and reports the result through
 * FilterCloseListener. The setters must be called before initDrawerItems, which binds the views
 * and wires the listeners. The sections exclude each other: choosing tip clears the transaction
 * and card choices, and choosing a transaction clears tip and tag. A custom alphanumeric keyboard
 * types into the tag field, and while it is open, applying needs a non-empty tag. Apply sends a
 * FilterData, or onFilterCleared(true) when nothing is chosen, and cancel clears every section and
 * sends onFilterCleared(false).
 */
package com.bellera.app.top.uilayer.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.FilterData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.uilayer.custom_view.filter_view.FilterTagLabelView;
import com.bellera.app.top.uilayer.custom_view.filter_view.FilterTipView;
import com.bellera.app.top.uilayer.custom_view.filter_view.FilterTxnView;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListenerEmail;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardViewEmail;
import com.bellera.app.top.uilayer.interfaces.FilterCloseListener;
import com.bellera.app.top.uilayer.interfaces.TagFocusListener;
import com.bellera.app.top.uilayer.interfaces.TipSelectionListener;
import com.bellera.app.top.uilayer.interfaces.TxnSelectionListener;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.uilayer.tip.TipPageCallBack;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class BatchTxnFilterDrawer {

    /* activity var */
    private final Activity activity;

    /* data var */
    private ArrayList<BatchDetailsData> batchDetailArrayList = new ArrayList<>();

    /* ui var */
    private FilterCloseListener filterCloseListener = null;
    private FilterTipView filterTipView = null;
    private FilterTxnView filterTxnView = null;
    private FilterTagLabelView filterTagLabelView = null;
    private KeyboardViewEmail alphaNumericKeyBoard;
    private LinearLayout alphaNumericKeyBoardLinear;
    private AppCompatTextView filterApplyBtn;
    private TextInputEditText tagLabelEdt;

    /**
     * When true, the cancel button shows the clear-filter text and the tip-availability result is
     * ignored.
     */
    private boolean isTipTagFilter = false;

    public BatchTxnFilterDrawer(Activity activity) {
        this.activity = activity;
    }

    public void setTipTagFilter(boolean tipTagFilter) {
        isTipTagFilter = tipTagFilter;
    }

    public void setFilterCloseListener(FilterCloseListener filterCloseListener) {
        this.filterCloseListener = filterCloseListener;
    }

    public void setBatchDetailArrayList(ArrayList<BatchDetailsData> batchDetailArrayList) {
        this.batchDetailArrayList = batchDetailArrayList;
    }

    /**
     * setTipTagFilter, setFilterCloseListener and setBatchDetailArrayList must be called first,
     * since this method reads their values. Every other method touching views expects this method
     * to have run.
     */
    public void initDrawerItems(DAO dao) {
        /* ui init */
        AppCompatImageView closeImage = activity.findViewById(R.id.dbtf_closeImage);
        filterTipView = activity.findViewById(R.id.dbtf_filterTipView);
        filterTxnView = activity.findViewById(R.id.dbtf_filterTxnView);
        filterTagLabelView = activity.findViewById(R.id.dbtf_filterTagLabelView);
        LinearLayout applyLinear = activity.findViewById(R.id.dbtf_applyLinear);
        AppCompatTextView filterCancelBtn = activity.findViewById(R.id.dbf_filterCancelBtn);
        filterApplyBtn = activity.findViewById(R.id.dbf_filterApplyBtn);
        alphaNumericKeyBoardLinear = activity.findViewById(R.id.abd_alphaNumericKeyBoardLinear);
        alphaNumericKeyBoard = activity.findViewById(R.id.abd_alphaNumericKeyBoard);
        tagLabelEdt = activity.findViewById(R.id.vft_tagLabelEdt);

        //tip tag filter cancel btn rename

        try {
            // A failure while renaming the button is logged so the rest of the setup still runs.
            if (isTipTagFilter) {
                filterCancelBtn.setText(activity.getResources().getString(R.string.clear_filter));
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        // TipManager supplies the stored Tip through a callback, which decides whether the tip
        // section is shown.
        checkIsTipEnabled(dao);

        // Selecting a tip option clears the transaction and card choices, keeping the two sections
        // exclusive.
        filterTipView.setTipSelectionListener(new TipSelectionListener() {
            @Override
            public void onTipLayoutSelected(boolean isTipSelected) {
                clearTxnCardTypeSelection();
            }

            @Override
            public void onNonCashSelected(boolean isNonCashSelected) {

            }
        });

        filterTxnView.setUpCardSchemeArrayList(batchDetailArrayList);
        // Focusing the tag inside the transaction view closes the custom keyboard if it is open
        // and drops focus from the tag label field.
        filterTxnView.setTagFocusListener(new TagFocusListener() {
            @Override
            public void onTagEdtFocused(boolean isNonCashSelected) {
                if (isKeyBoardExpanded()) {
                    showAlphaNumericKeyboard(false);
                    filterTagLabelView.clearEdtTxtFocus();
                }
            }
        });

        filterTxnView.setTxnSelectionListener(new TxnSelectionListener() {
            @Override
            public void onTxnLayoutSelected() {
                clearTipSelection();
                filterTagLabelView.clearTagLabelEdtTxt();
            }
        });

        // Focusing the tag label clears the transaction and card choices only when the transaction
        // view's selection radio button is checked. The keyboard is then shown for true and hidden
        // for false.
        filterTagLabelView.setTagFocusListener(new TagFocusListener() {
            @Override
            public void onTagEdtFocused(boolean isNonCashSelected) {
                if (filterTxnView != null && filterTxnView.selectionRadioButton.isChecked()) {
                    clearTxnCardTypeSelection();
                }
                showAlphaNumericKeyboard(isNonCashSelected);
            }
        });

        /* click operations */
        closeImage.setOnClickListener(view -> closeDrawer());

        // Cancel first empties every section, then reports the clear with false, meaning it did
        // not come from Apply.
        filterCancelBtn.setOnClickListener(view -> {
            clearAllFilterData();
            clearFilter(false);
        });
        filterApplyBtn.setOnClickListener(view -> {

            filterApplyAction();

        });


        /* custom alpha numeric keyboard listener */
        alphaNumericKeyBoard.setKeyBoardListener(new KeyBoardListenerEmail() {
            @Override
            public void onTyping(String value) {
                tagLabelEdt.append(value);
            }

            @Override
            public void onDone() {
                String tagValue = "";
                if (tagLabelEdt.getText() != null) {
                    tagValue = tagLabelEdt.getText().toString();
                }
                // Done closes the keyboard only for a non-empty tag that checkStringValue accepts.
                // Otherwise an Enter_tag toast appears and the keyboard stays open.
                if (Utils.checkStringValue(tagValue) && tagValue.length() > 0) {
                    showAlphaNumericKeyboard(false);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.Enter_tag), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDeleteText() {
                Utils.deleteEditTxtValue(tagLabelEdt);
            }

            @Override
            public void onClearAll() {
                tagLabelEdt.setText("");
            }
        });

    }

    public void clearAllFilterData() {
        clearTipSelection();
        filterTagLabelView.clearTagLabelEdtTxt();
        clearTxnCardTypeSelection();
    }

    /**
     * With the keyboard hidden, the filter is applied at once. With it open, a typed tag such as
     * "abc" hides the keyboard and applies, while an empty tag only shows a toast.
     */
    public void filterApplyAction() {
        if (alphaNumericKeyBoardLinear.getVisibility() != View.VISIBLE) {
            applyFilterData();
        } else {

            String tagValue = "";
            if (tagLabelEdt.getText() != null) {
                tagValue = tagLabelEdt.getText().toString();
            }

            if (Utils.checkStringValue(tagValue) && tagValue.length() > 0) {
                alphaNumericKeyBoardLinear.setVisibility(View.GONE);
                applyFilterData();
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.Enter_tag), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void applyFilterData() {
        boolean isUnTipped = filterTipView.isUnTippedSelected();
        boolean isTipped = filterTipView.isTippedSelected();
        // Both lists are copied into new ArrayLists, so later changes to the view's lists don't
        // alter the FilterData sent out.
        ArrayList<String> txnTypeList = new ArrayList<>(filterTxnView.getTxnTypeList());
        ArrayList<String> cardTypeList = new ArrayList<>(filterTxnView.getCardTypeList());
        String tagLabel = filterTagLabelView.getTagLabel();

        // With no choice in any section, onFilterCleared(true) is sent instead of an empty
        // FilterData. With a null listener, nothing is reported.
        if (!isUnTipped && !isTipped && txnTypeList.size() <= 0 && cardTypeList.size() <= 0 && !Utils.checkStringValue(tagLabel)) {
            clearFilter(true);
        } else {
            if (filterCloseListener != null) {
                FilterData filterData = new FilterData(isUnTipped, isTipped, txnTypeList, cardTypeList, tagLabel);
                filterCloseListener.onFilterApplied(filterData);
            }
        }
    }

    private void clearTipSelection() {
        filterTipView.setUnTipCheckBox(false);
        filterTipView.setTippedCheckBox(false);
    }

    private void clearTxnCardTypeSelection() {
        filterTxnView.clearCardSelection();
        filterTxnView.clearSelection();
    }

    /**
     * Restores a previous FilterData into the views. A tag also opens the keyboard, and a list is
     * applied only when non-empty. Both lists must be non-null because size() is called on them,
     * and a null filterData clears every section.
     */
    public void setUpFilterData(FilterData filterData) {
        if (filterData != null) {
            boolean isUnTipped = filterData.isUnTippedSelected();
            boolean isTipped = filterData.isTippedSelected();
            ArrayList<String> txnTypeList = filterData.getTxnList();
            ArrayList<String> cardTypeList = filterData.getCardList();
            String tagLabel = filterData.getTagLabel();
            filterTipView.setUnTipCheckBox(isUnTipped);
            filterTipView.setTippedCheckBox(isTipped);

            if (Utils.checkStringValue(tagLabel)) {
                filterTagLabelView.setTagLabel(tagLabel);
                showAlphaNumericKeyboard(true);
            }
            if (cardTypeList.size() > 0) {
                filterTxnView.setUpCardSchemeList(cardTypeList);
            }
            if (txnTypeList.size() > 0) {
                filterTxnView.setUpTxnList(txnTypeList);
            }
        } else {
            clearAllFilterData();
        }

    }

    private void closeDrawer() {
        // The keyboard is hidden before reporting the close, so it is not left open for the next
        // opening.
        showAlphaNumericKeyboard(false);
        if (filterCloseListener != null) {
            filterCloseListener.onFilterClosed();
        }
    }

    public void openKeyBoardLayout(boolean keyBoardOpen) {

    }

    private void clearFilter(boolean isApplyFromFilter) {
        if (filterCloseListener != null) {
            filterCloseListener.onFilterCleared(isApplyFromFilter);
        }
    }

    private void checkIsTipEnabled(DAO dao) {
        TipManager.getInstance().getTipDataFromDB(activity, dao, new TipPageCallBack() {
            @Override
            public void getData(Object object) {
                // Objects that are not a Tip are ignored. In tip-tag mode the result is ignored
                // too, and the tip section keeps its current visibility.
                if (object instanceof Tip) {
                    if (!isTipTagFilter) {
                        Tip tip = (Tip) object;
                        boolean isAvailable = TipManager.getInstance().tipIsAvailable(tip);
                        enableTipLayouts(isAvailable);
                    }
                }
            }
        });
    }

    private void enableTipLayouts(boolean state) {
        // Visibility changes only when it is the opposite of the target. For example, true with
        // GONE becomes VISIBLE, but INVISIBLE is left as it is.
        if (filterTipView.getVisibility() == (state ? View.GONE : View.VISIBLE)) {
            filterTipView.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    public void enableCardTypeLayouts(boolean state) {
        // Stays a no-op until initDrawerItems has bound the views, and uses the same
        // opposite-state check as enableTipLayouts.
        if (filterTipView != null) {
            if (filterTxnView.getVisibility() == (state ? View.GONE : View.VISIBLE)) {
                filterTxnView.setVisibility(state ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showAlphaNumericKeyboard(boolean state) {
        // Uses the same rule: only GONE turns into VISIBLE and only VISIBLE into GONE.
        if (alphaNumericKeyBoardLinear.getVisibility() == (state ? View.GONE : View.VISIBLE)) {
            alphaNumericKeyBoardLinear.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isKeyBoardExpanded() {
        // An INVISIBLE keyboard container counts as not expanded.
        return alphaNumericKeyBoardLinear.getVisibility() == View.VISIBLE;
    }

    public void enableApplyLayout(boolean state) {
        try {

            // Before initDrawerItems the button is null and the call does nothing.
            if (filterApplyBtn != null) {
                filterApplyBtn.setVisibility(state ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

}
