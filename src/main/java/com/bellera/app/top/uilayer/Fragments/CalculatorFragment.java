/*
 * Collects a list of item amounts typed on a custom keypad and turns each one into a cash (due)
 * amount and a card amount through FeeManager. The raw strings in itemStringList are the source of
 * truth: addAmountToItemList appends to them, and setAmounts rebuilds the item rows, count and
 * both totals from them on every resume. Three flags decide whether the field holds a fresh entry,
 * an amount already added, or a computed total, and so whether the add, proceed and apply actions
 * count the field again. Totals go to the host through CalculatorFragmentListener, to BaseActivity
 * statics, or on to ItemsListFragment.
 */
package com.bellera.app.top.uilayer.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.custom_view.keyboard.CalculatorKeyListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.CalculatorKeypad;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.AmountEntryListener;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.utility.CalculatorAmountTextWatcher;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;

import org.json.JSONObject;

public class CalculatorFragment extends Fragment {

    private AppCompatImageView cancelImage;
    private AppCompatTextView proceedTV, applyListPriceTV, applyCashTextView;
    private Context context;
    private LinearLayout calEnterLayout;
    private AppCompatEditText calculEdtTxt;
    private String lastAmount;
    private AppCompatTextView lastAmountTv;
    /**
     * isAmountDisplaying makes the next keypad digit clear the field first. isAmountAdded stops
     * proceed and apply-list-price from adding the field's value twice. calAmountDisplaying marks
     * the field as holding a computed total that the add key must not take as a new item.
     */
    private boolean isAmountDisplaying, isAmountAdded, calAmountDisplaying;
    /**
     * summedAmount totals the due (cash) amounts and summedMRSPAmount totals the card amounts.
     * Every cap check compares summedAmount with highestAmount, even when the card total is the
     * one on screen.
     */
    private double summedAmount = 0.00, summedMRSPAmount = 0.00, highestAmount = 999999.99;
    private CalculatorAmountTextWatcher calculatorAmountTextWatcher;
    private CalculatorKeypad calculatorKeypad;
    private SeperatorTextView seperatorTextView;
    /**
     * Raw strings as typed, one per item; setAmounts rebuilds everything else from this list, and
     * proceedAction hands this same list to ItemsListFragment.
     */
    private ArrayList<String> itemStringList = new ArrayList<>();
    /**
     * Display rows built from itemStringList, each labelled "#n" with its due and card amount.
     */
    private ArrayList<ItemsListItem> itemsList = new ArrayList<>();
    private int itemsCount = 0;
    FeeManager feeManager;
    CalculatorFragmentListener calculatorFragmentListener;
    private String amount;
    private Receipt receipt;
    private DAO dao;

    /**
     * amount is an optional value to prefill; dao is only read on a background thread by
     * getReceiptData.
     */
    public CalculatorFragment(FeeManager feeManager, CalculatorFragmentListener calculatorFragmentListener, String amount, DAO dao) {
        this.feeManager = feeManager;
        this.calculatorFragmentListener = calculatorFragmentListener;
        this.amount = amount;
        this.dao = dao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);
        cancelImage = view.findViewById(R.id.frag_calc_closeImage);
        proceedTV = view.findViewById(R.id.frag_cal_proceed_tv);
        applyListPriceTV = view.findViewById(R.id.frag_apply_list_price_tv);
        applyCashTextView = view.findViewById(R.id.frag_apply_cash_tv);
        calculatorKeypad = view.findViewById(R.id.frag_cal_amnt_EntryKeyBoard);
        calculEdtTxt = view.findViewById(R.id.frag_cal_amnt_EntryEdt);
        calEnterLayout = view.findViewById(R.id.frag_cal_discount_layout);
        lastAmountTv = view.findViewById(R.id.frag_cal_last_amt_tv);
        seperatorTextView = view.findViewById(R.id.frag_cal_ck_promptTxt);
        context = getContext();
        // Proceed, apply-list-price and the add-and-show layout start disabled and are enabled
        // once an item exists.
        disableView(applyListPriceTV, false);
        disableView(proceedTV, false);
        disableView(calEnterLayout, false);
        // The apply-list-price action is only made visible when FeeManager allows skipping the
        // item list.
        if (feeManager.isSkipItemsEnabled()) {
            applyListPriceTV.setVisibility(View.VISIBLE);
        }
        if (feeManager.isAmountEntryCardPrice()) {
            seperatorTextView.setText(getResources().getString(R.string.enter_card_price));
        }
        initKeyBoardView();
        initClickListeners();
        getReceiptData();
        // The prefilled amount survives only when no items exist yet, because setAmounts in
        // onResume resets the field otherwise.
        if (Utils.isValidAmount(amount)) {
            calculEdtTxt.setText(Utils.getAmountWithoutDollarSign(amount));
        }
        calculEdtTxt.requestFocus();

        return view;
    }

    /**
     * Loads the receipt on a new thread and assigns the field when the read finishes; until then
     * receipt stays null, and the click handlers that pass it on use whatever value is there.
     */
    private void getReceiptData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                receipt = dao.getReceipt();
            }
        });
        thread.start();
    }

    private void initKeyBoardView() {
        // Nine characters fit the largest allowed total, "999999.99".
        calculEdtTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        calculatorAmountTextWatcher = new CalculatorAmountTextWatcher(calculEdtTxt);
        calculatorAmountTextWatcher.setAmountEntryListener(new AmountEntryListener() {
            @Override
            public void onAmountCleared() {

            }

            @Override
            public void onAmountTypingStarted() {

            }
        });
        // set text watcher
        calculEdtTxt.addTextChangedListener(calculatorAmountTextWatcher);
        // The system keyboard is suppressed so that input only comes through CalculatorKeypad.
        Utils.disableKeyBoard(calculEdtTxt);

        // set calculator custom view
        calculatorKeypad.setCalculatorKeyListener(new CalculatorKeyListener() {
            @Override
            public void onTyping(String value) {
                Utils.logPrint('I', "calculatorKeypad value : " + value);
                // Passing "" only runs the reset part of onAmountTyping, clearing a displayed
                // amount before the typed digit is appended.
                onAmountTyping("");
                appendValueToCurrentEditText(value);
            }

            @Override
            public void onDone() {
                // Both the done key and the add key go through the same add path.
                onAddClicked();
            }

            @Override
            public void onDeleteText() {
                deleteText();
            }

            @Override
            public void onClearAll() {
                clearHistory();
            }

            @Override
            public void onAdd() {
                onAddClicked();
            }
        });
    }

    /**
     * When the field shows an added amount or a total, the first new keystroke replaces it with
     * "0.00" instead of appending to it. Both flags then drop, so the new entry counts as not yet
     * added.
     */
    public void onAmountTyping(String value) {
        if (isAmountDisplaying) {
            clearAllValueFromCurrentEditText();

            if (Utils.checkStringValue(value)) {
                appendValueToCurrentEditText(value);
            }
        }
        isAmountDisplaying = false;
        isAmountAdded = false;
    }

    public void deleteText() {
        Utils.deleteEditTxtValue(calculEdtTxt);
        // Once deleting brings the field back to "0.00", the add key treats it as ordinary input
        // again and no longer as a computed total.
        if (calculEdtTxt.getText().toString().equalsIgnoreCase("0.00")) {
            calAmountDisplaying = false;
        }

    }

    /**
     * Drops every item and total and disables the dependent controls. isAmountAdded is left
     * unchanged, but the next keystroke clears it through onAmountTyping.
     */
    public void clearHistory() {

        disableView(calEnterLayout, false);
        disableView(applyListPriceTV, false);
        disableView(proceedTV, false);
        isAmountDisplaying = false;
        lastAmountTv.setText("0.00");
        summedAmount = 0.00;
        summedMRSPAmount = 0.00;
        itemsCount = 0;
        itemStringList.clear();
        itemsList.clear();
        clearAllValueFromCurrentEditText();

    }

    /**
     * Adds the field's value as a new item, at most 30 items. If the field holds a computed total,
     * the press only clears the field and shows the invalid-amount message.
     */
    private void onAddClicked() {
        if (!calAmountDisplaying) {
            if (itemsCount < 30) {
                String presentAmount = calculEdtTxt.getText().toString();

                //Condition for minimum amount have to adde
                if (Utils.isValidAmount(presentAmount)) {
                    // lastAmount is written here but not read anywhere in this class.
                    lastAmount = presentAmount;
                    addAmountToItemList(presentAmount);
                    // The running total shown follows the entry mode: card totals when amounts are
                    // entered as card prices, cash totals otherwise.
                    if (feeManager.isAmountEntryCardPrice()) {
                        lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                    } else {
                        lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                    }

                    // If the new item pushes the cash total to the cap or beyond, it stays in the
                    // lists and the field keeps its text; the host gets onHighAmount instead of
                    // onAddClicked.
                    if (summedAmount < highestAmount) {
                        isAmountAdded = true;
                        clearAllValueFromCurrentEditText();
                        calculatorFragmentListener.onAddClicked();
                    } else {
                        if (feeManager.isAmountEntryCardPrice()) {
                            calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                        } else {
                            calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                        }
                    }
                    // The add-and-show layout becomes usable after any valid add attempt, whether
                    // or not the cap was reached.
                    disableView(calEnterLayout, true);


                } else {
                    Toast.makeText(getContext(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                }
            } else {
                // At 30 items nothing more is added, and proceed and apply-list-price are enabled
                // so the user can move on.
                Toast.makeText(getContext(), getString(R.string.items_count_exceed), Toast.LENGTH_SHORT).show();
                disableView(proceedTV, true);
                disableView(applyListPriceTV, true);
            }
        } else {
            // A computed total in the field is never added as an item; the press resets the field
            // and re-enables the add-and-show layout.
            disableView(calEnterLayout, true);
            calAmountDisplaying = false;
            clearAllValueFromCurrentEditText();
            Toast.makeText(getContext(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
        }
    }

    private void clearAllValueFromCurrentEditText() {
        calAmountDisplaying = false;
        calculEdtTxt.setText("0.00");
        // Cursor index 4 is the end of "0.00", so appended digits land after the existing text.
        calculEdtTxt.setSelection(4);
        calculEdtTxt.requestFocus();
    }

    /**
     * Despite the name, true enables the view at full opacity and false disables it at 40%
     * opacity.
     */
    public void disableView(View view, boolean aBoolean) {
        view.setClickable(aBoolean);
        view.setLongClickable(aBoolean);
        view.setAlpha(aBoolean ? 1 : 0.4f);
        view.setEnabled(aBoolean);
    }

    @Override
    public void onResume() {
        // Derived state is rebuilt before the fragment becomes active, including on return from
        // the back stack. Once an item is added, any typed amount not yet added is reset to
        // "0.00"; before that, a valid amount handed over at creation stays in the field.
        setAmounts();
        super.onResume();
    }

    /**
     * Rebuilds count, rows and both totals from itemStringList, using the same fee rules as
     * addAmountToItemList. This keeps the state consistent after returning from ItemsListFragment,
     * which got the same list. Example in cash-entry mode: strings "10.00" and "5.50" give rows
     * "#1" and "#2" and summedAmount 15.50.
     */
    private void setAmounts() {
        itemsCount = 0;
        int count = itemStringList.size();
        summedAmount = 0.00;
        summedMRSPAmount = 0.00;
        itemsList.clear();
        if (count > 0 || !Utils.isValidAmount(amount)) clearAllValueFromCurrentEditText();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                double mrspAmount = 0.00;
                double dueAmount = 0.00;
                if (feeManager.isAmountEntryCardPrice()) {
                    mrspAmount = Utils.getDoubleValue(itemStringList.get(i));
                    if (feeManager.isSimpleDiscountEnabled()) {
                        dueAmount = feeManager.calculateSimpleDiscount(mrspAmount);
                    } else {
                        dueAmount = feeManager.calculateActualAmount(mrspAmount);
                    }
                } else {
                    dueAmount = Utils.getDoubleValue(itemStringList.get(i));
                    if (feeManager.isSimpleDiscountEnabled()) {
                        mrspAmount = dueAmount + feeManager.calculateCardPrice(dueAmount);
                    } else {
                        mrspAmount = dueAmount + feeManager.getCalculatedFeeWithOutCap(dueAmount);
                    }
                }

                itemsCount += 1;
                // Each amount goes through Utils.getFormattedDoubleNumber and back before it is
                // summed, so the totals add the same per-item values that are displayed.
                double dAmount = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(dueAmount));
                double dMRSPAmount = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(mrspAmount));
                ItemsListItem itemsListItem = new ItemsListItem("#" + itemsCount,
                        BreakUpManager.getInstance().prepareDisplayAmount(dAmount),
                        BreakUpManager.getInstance().prepareDisplayAmount(dMRSPAmount));
                itemsList.add(itemsListItem);

                summedAmount += dAmount;
                summedMRSPAmount += dMRSPAmount;
            }
        }
        isAmountAdded = false;
        isAmountDisplaying = false;
        // With no positive total the controls keep whatever state they had; only the label is
        // reset.
        if (summedAmount > 0) {
            if (feeManager.isAmountEntryCardPrice()) {
                lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
            } else {
                lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
            }
            disableView(proceedTV, true);
            disableView(applyListPriceTV, true);
        } else {
            lastAmountTv.setText("0.00");
        }
    }

    private void appendValueToCurrentEditText(String value) {
        Utils.logPrint('I', "appendValueToCurrentEditText----");
        calculEdtTxt.append(value);
    }

    private void initClickListeners() {

        cancelImage.setOnClickListener(view -> {
            // The close icon disables itself to block repeated taps; only the dialog's negative
            // button enables it again.
            disableView(cancelImage, false);
            onCancelImageClicked();
        });

        proceedTV.setOnClickListener(view -> {
            proceedAction();
        });
        applyListPriceTV.setOnClickListener(view -> {
            if (feeManager != null) {
                // Recorded so that a cap overflow reported inside addLastItemEntered is not
                // reported a second time below.
                int itemsBefore = itemsList.size();
                addLastItemEntered();
                if (summedAmount < highestAmount) {
                    disableView(calEnterLayout, false);
                    // The card fee is the gap between the two totals, e.g. card 105.00 minus cash
                    // 100.00 gives 5.00.
                    String cardFeePrice = BreakUpManager.getInstance().prepareDisplayAmount(summedMRSPAmount - summedAmount);
                    ItemsListItem itemsListItemMain = new ItemsListItem(String.valueOf(itemsCount),
                            BreakUpManager.getInstance().prepareDisplayAmount(summedAmount),
                            BreakUpManager.getInstance().prepareDisplayAmount(summedMRSPAmount));
                    // The summary row is labelled with the bare item count, unlike the "#n" labels
                    // of single items, and is stored together with the per-item list and the print
                    // JSON.
                    JSONObject saleJsonObject = ItemListManager.getInstance().getItemListPrintFormat(receipt,itemsList,itemsListItemMain, cardFeePrice);
                    ItemListManager.getInstance().storeDataInPreference(itemsListItemMain, saleJsonObject, context,
                            itemsList, cardFeePrice);
                    // The totals are published as BaseActivity statics, and the listener receives
                    // them read back from there.
                    BaseActivity.setTotalCashAmount(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                    BaseActivity.setCardTotalAmount(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                    calculatorFragmentListener.onApplyListPriceClick(BaseActivity.getTotalCashAmount(), BaseActivity.getCardTotalAmount());
                } else if (itemsList.size() == itemsBefore) {
                    // Reached only when the cap was already exceeded before this click, because
                    // addLastItemEntered added nothing this time.
                    if (feeManager.isAmountEntryCardPrice()) {
                        calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                    } else {
                        calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                    }
                }
            }
        });

        applyCashTextView.setOnClickListener(view -> {

            // Only the current field text is sent to the host; no item is added and the totals are
            // not used.
            if (Utils.isValidAmount(Utils.getDoubleValue(calculEdtTxt.getText().toString()))) {
                calculatorFragmentListener.onApplyCashPrice(calculEdtTxt.getText().toString());
            } else {
                Toast.makeText(getContext(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
            }
        });

        calEnterLayout.setOnClickListener(view -> {
            onAddAndShowAmount();
        });

    }

    /**
     * Counts a typed amount that was never added, then opens ItemsListFragment on the back stack.
     * Coming back runs onResume, which rebuilds the state from itemStringList.
     */
    private void proceedAction() {
        addLastItemEntered();
        // Stops here when over the cap; if this call's own add caused the overflow,
        // addLastItemEntered has already reported it.
        if (summedAmount >= highestAmount) {
            return;
        }
        ItemsListFragment itemsListFragment = new ItemsListFragment(itemStringList, feeManager, calculatorFragmentListener, receipt);
        getParentFragmentManager().beginTransaction().replace(R.id.ma_fragment_container, itemsListFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Adds the field's value only if it is a valid amount, not already added, and fewer than 30
     * items exist. This lets proceed and apply-list-price count a last entry the user never
     * confirmed with add.
     */
    private void addLastItemEntered() {
        String presentAmount = calculEdtTxt.getText().toString();


        //Condition for minimum amount have to added
        if (Utils.isValidAmount(presentAmount) && !isAmountAdded && itemsList.size() < 30) {
            lastAmount = presentAmount;
            addAmountToItemList(presentAmount);
            if (feeManager.isAmountEntryCardPrice()) {
                lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
            } else {
                lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
            }
            if (summedAmount < highestAmount) {
                // isAmountDisplaying makes the next keystroke start a fresh entry, and
                // isAmountAdded blocks a repeat add of the same field.
                isAmountDisplaying = true;
                isAmountAdded = true;
                clearAllValueFromCurrentEditText();
            } else {
                if (feeManager.isAmountEntryCardPrice()) {
                    calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                } else {
                    calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                }
            }

        }
    }

    /**
     * Writes a FeeManager fee result for the running cash total into the field and marks it as
     * computed, so the add key will not take it as an item.
     */
    private void discountFlow() {
        String enterAmount = calculEdtTxt.getText().toString();
        Utils.logPrint('I', "TCD calTCDTextView enterAmount : " + enterAmount);
        double sumAmount = Utils.getDoubleValue(enterAmount);
        Utils.logPrint('I', "TCD calTCDTextView sumAmount : " + sumAmount);
        disableView(calEnterLayout, false);
        disableView(proceedTV, false);
        if (Utils.isValidAmount(sumAmount)) {
            if (feeManager != null) {
                double calculatedAmount = feeManager.getCalculatedFeeWithOutCap(summedAmount);
                Utils.logPrint('I', "TCD calTCDTextView calculatedAmount : " + calculatedAmount);
                String strAmount = Utils.getFormattedStringNumber(String.valueOf(calculatedAmount));
                calculEdtTxt.setText(strAmount);
                calAmountDisplaying = true;
                disableView(applyListPriceTV, true);
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The value typed is read as a card price or as a cash price depending on the entry mode, and
     * the other amount is derived from it. This must stay in step with the loop in setAmounts, or
     * the totals change after a resume.
     */
    private void addAmountToItemList(String presentAmount) {
            itemStringList.add(presentAmount);
            itemsCount += 1;
            double mrspAmount = 0.00;
            double dueAmount = 0.00;
            // Card-price entry: the due amount comes from either the simple discount or
            // FeeManager's actual-amount calculation. Cash entry: the card amount is the due
            // amount plus either the card-price fee or the uncapped fee.
            if (feeManager.isAmountEntryCardPrice()) {
                mrspAmount = Utils.getDoubleValue(presentAmount);
                if (feeManager.isSimpleDiscountEnabled()) {
                    dueAmount = feeManager.calculateSimpleDiscount(mrspAmount);
                } else {
                    dueAmount = feeManager.calculateActualAmount(mrspAmount);
                }
            } else {
                dueAmount = Utils.getDoubleValue(presentAmount);
                if (feeManager.isSimpleDiscountEnabled()) {
                    mrspAmount = dueAmount + feeManager.calculateCardPrice(dueAmount);
                } else {
                    mrspAmount = dueAmount + feeManager.getCalculatedFeeWithOutCap(dueAmount);
                }
            }

            // Rounded through the formatter before summing, in the same way as setAmounts.
            double dAmount = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(dueAmount));
            double dMRSPAmount = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(mrspAmount));
            ItemsListItem itemsListItem = new ItemsListItem("#" + itemsCount,
                    BreakUpManager.getInstance().prepareDisplayAmount(dAmount),
                    BreakUpManager.getInstance().prepareDisplayAmount(dMRSPAmount));
            itemsList.add(itemsListItem);
            summedAmount += dAmount;
            summedMRSPAmount += dMRSPAmount;
    }

    /**
     * Asks for confirmation only when items would be lost; with no items the host is told to
     * cancel right away.
     */
    public void onCancelImageClicked() {
        if (itemsList.size() > 0) {
            showCloseAlertForAllItemsClear();
        } else {
            calculatorFragmentListener.onCanceled();
        }
    }

    public void showCloseAlertForAllItemsClear() {
        PopUpDialog dialog = new PopUpDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white), getActivity().getResources().getColor(R.color.primary));
        dialog.setContent(getResources().getString(R.string.are_sure_remove_all_items), getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        dialog.setPosButtonTxt(getResources().getString(R.string.YES), getResources().getColor(R.color.white), getResources().getColor(R.color.green_light));
        dialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        dialog.setButtonPosition(1001);
        dialog.setAlertBackgroundColor(getActivity().getResources().getColor(R.color.primary));
        dialog.setHighLightPositiveBtn(true);
        dialog.setHighLightNegativeBtn(true);
        // The dialog cannot be dismissed by itself; the user must pick a button or let it time
        // out.
        dialog.setCancellable(false);
        // When the popup times out, the host gets onCanceled, so no answer is handled the same as
        // yes.
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean aBoolean) {
                calculatorFragmentListener.onCanceled();
            }
        });
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                calculatorFragmentListener.onCanceled();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Declining re-enables the close icon that was disabled when it was tapped.
                disableView(cancelImage, true);
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        dialog.showPopUpDialog();
    }

    /**
     * Acts only while the layout is enabled, i.e. after an add attempt and before this method
     * disables it again. A valid pending amount is added, up to 30 items, and the running total is
     * then shown both in the field and in the label.
     */
    public void onAddAndShowAmount() {
        if (calEnterLayout.isEnabled()) {

            if (itemsCount < 30) {
                String presentAmount = calculEdtTxt.getText().toString();
                if (Utils.isValidAmount(presentAmount)) {
                    addAmountToItemList(presentAmount);
                }
            }
            if (summedAmount < highestAmount) {
                clearAllValueFromCurrentEditText();
                disableView(applyListPriceTV, true);
                disableView(proceedTV, true);
                disableView(calEnterLayout, false);
                // The three flags mark the field as a computed total. The next keystroke clears
                // it, proceed and apply will not re-add it, and the add key rejects it.
                isAmountDisplaying = true;
                isAmountAdded = true;
                calAmountDisplaying = true;

                if (feeManager.isAmountEntryCardPrice()) {
                    calculEdtTxt.setText(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                    lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                } else {
                    calculEdtTxt.setText(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                    lastAmountTv.setText(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                }
                calculatorFragmentListener.onAddClicked();
            } else {
                if (feeManager.isAmountEntryCardPrice()) {
                    calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedMRSPAmount)));
                } else {
                    calculatorFragmentListener.onHighAmount(Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
                }
            }

        }
    }
}
