/*
 * Shows a list of entered amounts as items, each with a cash price and a card price, keeps running
 * totals and the saving between them, and lets the user remove items, print the list, apply the
 * totals or close. The constructor receives the raw amount strings. onCreateView binds the views,
 * then setAmounts turns each string into an ItemsListItem using the FeeManager's rules, and then
 * the adapter is attached over that same itemsList. The adapter reports row cancellations through
 * this fragment's ItemsListListener callback, which confirms with a dialog and then updates the
 * totals and rows. Printing and applying the list price both rebuild the JSON payload through
 * ItemListManager, using the totals as currently displayed.
 */
package com.bellera.app.top.uilayer.Fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.ItemsListItem;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.device.printer.PrintItemsList;
import com.bellera.app.top.device.printer.PrinterInterface;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.AdapterItemsList;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.ItemsListListener;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemsListFragment extends Fragment implements ItemsListListener {
    private AppCompatImageView printImage;
    private AppCompatImageView cancelImage;
    private AppCompatTextView savingsTv;
    private AppCompatTextView cardTotalTv;
    private AppCompatTextView cashTotalTv;
    private AppCompatTextView countTv;
    LinearLayout applyDiscountLayout;
    private AppCompatTextView applyListPriceTV;
    private AppCompatTextView cashRegisterTV;
    RecyclerView itemListRecycleView;
    private SheetLoader sheetLoader;

    private Context context;
    private ItemsListListener itemsListListener;
    private AdapterItemsList adapterItemsList;

    /**
     * Raw amounts, one per item; the constructor replaces this with the caller's own list
     * reference, so removals and clearing here change that list too.
     */
    private ArrayList<String> itemsStringList = new ArrayList<>();
    private ArrayList<ItemsListItem> itemsList = new ArrayList<>();
    /**
     * Running sums of the rounded per-item prices; updateTotals subtracts from them as rows are
     * removed.
     */
    private double cashTotal = 0;
    private double cardTotal = 0;
    /**
     * Matches itemsStringList.size() after setAmounts and after each removal.
     */
    private int count;
    FeeManager feeManager;
    CalculatorFragmentListener calculatorFragmentListener;
    private Receipt receipt;

    public ItemsListFragment(ArrayList<String> itemsList, FeeManager feeManager,
                             CalculatorFragmentListener calculatorFragmentListener, Receipt receipt) {
        itemsStringList = itemsList;
        this.feeManager = feeManager;
        this.calculatorFragmentListener = calculatorFragmentListener;
        this.receipt = receipt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items_list, container, false);
        cashRegisterTV = (AppCompatTextView) view.findViewById(R.id.frag_il_cash_reg_tv);
        applyListPriceTV = (AppCompatTextView) view.findViewById(R.id.frag_apply_list_price_tv);
        applyDiscountLayout = (LinearLayout) view.findViewById(R.id.frag_il_discount_layout);
        countTv = (AppCompatTextView) view.findViewById(R.id.frag_il_count_tv);
        cashTotalTv = (AppCompatTextView) view.findViewById(R.id.frag_il_cash_amt_tv);
        cardTotalTv = (AppCompatTextView) view.findViewById(R.id.frag_il_card_amt_tv);
        savingsTv = (AppCompatTextView) view.findViewById(R.id.frag_il_save_msg_tv);
        itemListRecycleView = (RecyclerView) view.findViewById(R.id.frag_il_list_rv);
        cancelImage = (AppCompatImageView) view.findViewById(R.id.frag_il_closeImage);
        printImage = (AppCompatImageView) view.findViewById(R.id.frag_il_printImage);
        sheetLoader = (SheetLoader) view.findViewById(R.id.frag_il_sheetLoader);

        // The print icon is greyed out and made unclickable on models where Utils reports no
        // printer hardware.
        if (!Utils.isPrinterHardwareEnabled(Utils.getModel())) {
            disableView(printImage, false);
        }

        // context must be set before initRecycleView, which passes it to the layout manager and
        // the adapter.
        context = getContext();
        itemsListListener = this;

        // setAmounts needs the text views bound above, and it fills itemsList before
        // initRecycleView hands that list to the adapter.
        setAmounts();
        initRecycleView();
        initListeners();

        return view;
    }

    /**
     * Despite the name, passing true re-enables the view; passing false also lowers the alpha to
     * 0.4 so the view looks inactive.
     */
    public void disableView(View view, boolean isEnable) {
        view.setClickable(isEnable);
        view.setLongClickable(isEnable);
        view.setAlpha(isEnable ? 1.0f : 0.4f);
        view.setEnabled(isEnable);
    }

    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        itemListRecycleView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same itemsList object that the fragment edits, and it reports row
        // cancel taps back through itemsListListener, which is this fragment.
        adapterItemsList = new AdapterItemsList(context, itemsList, feeManager, itemsListListener);
        itemListRecycleView.setAdapter(adapterItemsList);
    }

    private void setAmounts() {

        count = itemsStringList.size();
        countTv.setText(String.valueOf(count));

        // Item numbers are one-based, so index 0 becomes "#1".
        for (int i = 0; i < count; i++) {
            String itemNumber = "#" + (i + 1);
            double cashPrice = 0.0;
            double cardPrice = 0.0;

            // When the entered amount is a card price, it stays as the card price and the cash
            // price is derived from it: by simple discount if that is enabled, otherwise by
            // calculateActualAmount.
            if (feeManager.isAmountEntryCardPrice()) {
                double cardPriceEntered = Utils.getDoubleValue(itemsStringList.get(i));

                if (feeManager.isSimpleDiscountEnabled()) {
                    cashPrice = feeManager.calculateSimpleDiscount(cardPriceEntered);
                } else {
                    cashPrice = feeManager.calculateActualAmount(cardPriceEntered);
                }

                cardPrice = cardPriceEntered;
            } else {
                // Otherwise the entered amount is the cash price, and the card price is that
                // amount plus the fee from calculateCardPrice or getCalculatedFeeWithOutCap.
                cashPrice = Utils.getDoubleValue(itemsStringList.get(i));

                if (feeManager.isSimpleDiscountEnabled()) {
                    cardPrice = feeManager.calculateCardPrice(cashPrice) + cashPrice;
                } else {
                    cardPrice = feeManager.getCalculatedFeeWithOutCap(cashPrice) + cashPrice;
                }
            }

            // Each price is formatted and parsed back before it is stored and summed, so the
            // totals add the same rounded values the rows show.
            cashPrice = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(cashPrice));
            cardPrice = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(cardPrice));

            itemsList.add(new ItemsListItem(itemNumber,
                    BreakUpManager.getInstance().prepareDisplayAmount(cashPrice),
                    BreakUpManager.getInstance().prepareDisplayAmount(cardPrice)));

            cashTotal = cashTotal + cashPrice;
            cardTotal = cardTotal + cardPrice;
        }

        cashTotalTv.setText(BreakUpManager.getInstance().prepareDisplayAmount(cashTotal));
        cardTotalTv.setText(BreakUpManager.getInstance().prepareDisplayAmount(cardTotal));

        // Saving is card minus cash; for example, a card total of 10.40 and a cash total of 10.00
        // show 0.40.
        double saving = cardTotal - cashTotal;
        savingsTv.setText(BreakUpManager.getInstance().prepareDisplayAmount(saving));
    }

    private void initListeners() {
        // The close icon is disabled first so repeated taps are ignored while its dialog is
        // pending. It is enabled again only on the empty-list path or when the user declines in
        // the close dialog.
        cancelImage.setOnClickListener(v -> {
            disableView(cancelImage, false);
            onCancelImageClicked();
        });
        applyListPriceTV.setOnClickListener(v -> {

            // The totals for printing and storage are taken from the displayed text, so they carry
            // the display formatting, while BaseActivity receives values formatted from the raw
            // double sums.
            ItemsListItem itemsListTotal = new ItemsListItem(String.valueOf(count), cashTotalTv.getText().toString(), cardTotalTv.getText().toString());

            JSONObject itemsListPrintDate = ItemListManager.getInstance().getItemListPrintFormat(receipt, itemsList, itemsListTotal,
                    savingsTv.getText().toString());

            BaseActivity.setTotalCashAmount(Utils.getFormattedStringNumber(String.valueOf(cashTotal)));
            BaseActivity.setCardTotalAmount(Utils.getFormattedStringNumber(String.valueOf(cardTotal)));

            Utils.logPrint('I', "TCD Nolan getTotalCashAmount : " + BaseActivity.getTotalCashAmount());

            // The preferences and the BaseActivity totals are both set before
            // onApplyListPriceClick, so anything the callback reads from them already reflects
            // this list.
            ItemListManager.getInstance().storeDataInPreference(itemsListTotal, itemsListPrintDate, context,
                    itemsList, savingsTv.getText().toString());

            Utils.logPrint('I', "TCD Nolan getTotalCashAmount preferences Added: onApplyListPrice ");

            calculatorFragmentListener.onApplyListPriceClick(BaseActivity.getTotalCashAmount(),
                    BaseActivity.getCardTotalAmount());
        });
        // Returns to the previous screen without clearing the items or notifying the calculator
        // listener.
        cashRegisterTV.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        printImage.setOnClickListener(v -> {
            try {
                printerSet();
            } catch (Exception e) {
                // Any exception from printerSet is rethrown unchecked, so this click handler does
                // not recover from it.
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void onCancelClicked(int position) {
        // With one item left, removing it means clearing the whole list, so the all-items dialog
        // is shown instead and position is not used.
        if (itemsList.size() > 1) showAlertForItemCancel(position);
        else showAlertForAllItemsClear(position);
    }

    public void showAlertForItemCancel(int position) {
        PopUpDialog popUpDialog = new PopUpDialog(getActivity());
        popUpDialog.setTitle(getResources().getString(R.string.info),
                getResources().getColor(R.color.white),
                getActivity().getResources().getColor(R.color.primary));
        popUpDialog.setContent(getResources().getString(R.string.are_sure_remove_item),
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(getActivity().getResources().getColor(R.color.primary));
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                Utils.logPrint('I', "showAlertForItemCancel onPositiveClicked");
                // updateTotals must run before removeItem because it reads the item at position
                // from itemsList to subtract its prices.
                updateTotals(position);
                adapterItemsList.removeItem(position);
                adapterItemsList.updateItemNumbers();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        popUpDialog.showPopUpDialog();
    }

    public void showAlertForAllItemsClear(int position) {
        PopUpDialog popUpDialog = new PopUpDialog(getActivity());
        popUpDialog.setTitle(getResources().getString(R.string.info),
                getResources().getColor(R.color.white),
                getActivity().getResources().getColor(R.color.primary));
        popUpDialog.setContent(getResources().getString(R.string.are_sure_remove_items),
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(getActivity().getResources().getColor(R.color.primary));
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Both lists are emptied before leaving, including the caller's itemsStringList;
                // onCanceled is not called on this path.
                itemsList.clear();
                itemsStringList.clear();
                getParentFragmentManager().popBackStack();
            }

            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Prices are read back from the item's stored strings with Utils.getDoubleValue, so the
     * subtraction uses the rounded amounts from setAmounts; for example, a cash total of 25.00
     * minus an item of 10.00 leaves 15.00. The count is then recomputed from itemsStringList after
     * its entry at the same position is removed, which keeps both lists index-aligned.
     */
    private void updateTotals(int position) {
        ItemsListItem item = itemsList.get(position);

        cashTotal = cashTotal - Utils.getDoubleValue(item.getCashAmount());
        cardTotal = cardTotal - Utils.getDoubleValue(item.getCardAmount());
        itemsStringList.remove(position);
        Utils.logPrint('I', "updateTotals Item Removed");
        count = itemsStringList.size();
        countTv.setText(String.valueOf(count));
        cashTotalTv.setText(BreakUpManager.getInstance().prepareDisplayAmount(cashTotal));
        cardTotalTv.setText(BreakUpManager.getInstance().prepareDisplayAmount(cardTotal));

        double saved = cardTotal - cashTotal;
        savingsTv.setText(BreakUpManager.getInstance().prepareDisplayAmount(saved));
        Utils.logPrint('I', "updateTotals Item total changed");
    }

    /**
     * Registers the print-status callbacks before triggerPrinter so that start, done and failure
     * events update the print icon and the loader sheet. The payload is built the same way as for
     * apply list price, from the displayed totals.
     */
    private void printerSet() throws Exception {
        PrintItemsList printItemsList = new PrintItemsList(context, "message", Build.MODEL);
        printItemsList.setPrinterInterface(new PrinterInterface() {
            @Override
            public void onPrintingStarted() {
                // print button stays disabled while printing
                disableView(printImage, false);
                Utils.logPrint('I', "PRINTER STARTED");

                // Starting a print shows the loader sheet and passes 9 as its description code.
                showPrintingLoader(true, 9);
            }

            @Override
            public void onPrintProcessing() {
                Utils.logPrint('I', "PRINTER PROCESSING");
            }

            @Override
            public void onPrintDone() {
                // re-enable the print button once printing has finished
                disableView(printImage, true);
                Utils.logPrint('I', "PRINTER DONE");
                showPrintingLoader(false, 0);
            }

            // After a failure the print button is left disabled and the sheet shows the error
            // code. The sheet's callback enables the button again on models with printer
            // hardware and keeps it disabled otherwise.
            @Override
            public void onPrintFailed(int error_code) {
                Utils.logPrint('W', "PRINTER FAILED : " + error_code);
                showPrintingLoader(true, error_code);
            }
        });
        ItemsListItem itemsListTotal = new ItemsListItem(String.valueOf(count), cashTotalTv.getText().toString(), cardTotalTv.getText().toString());

        JSONObject itemsListPrintDate = ItemListManager.getInstance().getItemListPrintFormat(receipt, itemsList, itemsListTotal,
                savingsTv.getText().toString());

        printItemsList.triggerPrinter(context, itemsListPrintDate);
    }

    /**
     * Returns quietly if the fragment is no longer attached to an activity. Otherwise it runs on
     * the UI thread, so the view changes happen there whichever thread the printer callback uses.
     * With status false the sheet is only hidden, and no description or callback is set.
     */
    private void showPrintingLoader(boolean status, int error_code) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            sheetLoader.showLoaderSheet(status);

            if (status) {
                sheetLoader.setLoaderDescription(error_code);
                sheetLoader.setActionCallBackListener(() -> {
                    if (!Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                        disableView(printImage, false);
                    } else {
                        disableView(printImage, true);
                    }
                });
            }
        });
    }

    /**
     * With items present, the outcome is left to a confirmation dialog. With none, the icon is
     * re-enabled, the fragment is popped and the listener is told about the cancel.
     */
    public void onCancelImageClicked() {
        if (itemsList.size() > 0) {
            showCloseAlertForAllItemsClear();
        } else {
            disableView(cancelImage, true);
            getParentFragmentManager().popBackStack();
            calculatorFragmentListener.onCanceled();
        }

    }

    /**
     * The communicationStatus callback registered with setAlertLifeTime also calls onCanceled,
     * whatever the status value, just as the yes button does; this fragment is not popped here.
     * The no button re-enables the close icon that its click handler disabled.
     */
    public void showCloseAlertForAllItemsClear() {
        PopUpDialog popUpDialog = new PopUpDialog(getActivity());
        popUpDialog.setTitle(getResources().getString(R.string.info),
                getResources().getColor(R.color.white),
                getActivity().getResources().getColor(R.color.primary));
        popUpDialog.setContent(getResources().getString(R.string.are_sure_remove_all_items),
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(getResources().getString(R.string.YES),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(getResources().getString(R.string.BTN_NOT_NOW),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.red));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(getActivity().getResources().getColor(R.color.primary));
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setCancellable(false);
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean status) {
                calculatorFragmentListener.onCanceled();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                calculatorFragmentListener.onCanceled();
            }

            @Override
            public void onNegativeButtonClicked() {
                disableView(cancelImage, true);
            }

            @Override
            public void onNeutralButtonClicked() {
            }
        });
        popUpDialog.showPopUpDialog();
    }
}
