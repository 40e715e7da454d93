/*
 * Holds the full list of transaction option buttons and applies enable, disable, title and amount
 * changes to them. getOptionFragmentList splits the list into pages of 6 buttons, or 4 for
 * tender-based pricing, and wraps each page in an OptionsFragment. Once pages exist, each change
 * method forwards to every page's fragment. While none exist, it edits the BtnOptions objects
 * directly and refreshes whichever card-present adapters are attached. Clicks that reach
 * onBtnClicked are passed on to the selection listener, which each page also receives directly.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.OptionsRecyclerAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.TenderOptionsAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.TxnBtnUIListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnStyle;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.FragListData;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class TxnBtnOptions implements BtnClickListener{

    private Context context = null;
    private String viewType = null;

    /**
     * Master button list. Each page gets its own list, but that list holds the same BtnOptions
     * objects.
     */
    ArrayList<BtnOptions> btnOptionsArrayList = new ArrayList<BtnOptions>();
    /**
     * Pages from the last getOptionFragmentList call; whether it is empty decides which path every
     * change method takes.
     */
    ArrayList<OptionsFragment> parentArrayList = new ArrayList<OptionsFragment>();

    private BtnClickListener optionSelectionListener = null;

    private OptionsRecyclerAdapter cardPresentOptionsRecyclerAdapter;
    private TenderOptionsAdapter cardPresentTenderRecyclerAdapter;

    public TxnBtnOptions(Context context) {
        this.context = context;

        parentArrayList = new ArrayList<OptionsFragment>();
        btnOptionsArrayList = new ArrayList<BtnOptions>();
    }

    public void setOptionSelectionListener(BtnClickListener optionSelectionListener) {
        this.optionSelectionListener = optionSelectionListener;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Keeps the caller's list itself, so later edits by either side are shared. Pages already
     * built keep their old slices until they are rebuilt.
     */
    public void setBtnOptionsArrayList(ArrayList<BtnOptions> btnOptionsArrayList) {
        this.btnOptionsArrayList = btnOptionsArrayList;
    }

    /** Returns a defensive copy of the buttons list. */
    public ArrayList<BtnOptions> getBtnOptionsArrayListSnapshot() {
        return new ArrayList<>(btnOptionsArrayList);
    }

    /** Returns the live list reference. */
    public ArrayList<BtnOptions> getBtnOptionsForUi() {
        return btnOptionsArrayList;
    }

    public String getViewType() {
        return viewType;
    }

    /** Card-present screen: attach adapters so enable/disable can refresh the UI. */
    public void attachCardPresentRecyclerAdapters(OptionsRecyclerAdapter optionsAdapter, TenderOptionsAdapter tenderAdapter) {
        cardPresentOptionsRecyclerAdapter = optionsAdapter;
        cardPresentTenderRecyclerAdapter = tenderAdapter;
    }

    /**
     * After this, the direct-edit path still changes button data but refreshes no adapter.
     */
    public void clearCardPresentRecyclerAdapters() {
        cardPresentOptionsRecyclerAdapter = null;
        cardPresentTenderRecyclerAdapter = null;
    }

    private void notifyCardPresentRecyclerAdapters() {
        if (cardPresentOptionsRecyclerAdapter != null) {
            cardPresentOptionsRecyclerAdapter.notifyDataSetChanged();
        }
        if (cardPresentTenderRecyclerAdapter != null) {
            cardPresentTenderRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears and refills the kept page list, so callers holding the returned list see it change on
     * the next rebuild. Example: 14 buttons with a grid of 6 give start positions 0, 6 and 12,
     * which produce slices [0,6), [6,12) and [12,14), so the last page holds 2. An empty list
     * yields no pages, which keeps the change methods on the direct-edit path.
     */
    public ArrayList<OptionsFragment> getOptionFragmentList(Activity activity) {
        parentArrayList.clear();
        int btnOptionsPosition;
        int fragmentBtnListSize = 0;
        ArrayList<BtnOptions> fragmentBtnList;
        int btnOptionsArrayListSize = btnOptionsArrayList.size();
        int buttonsGridCount = getButtonsGridCount();

        // The step sets the next start to the end of the slice just taken, so pages never overlap
        // or skip buttons.
        for (btnOptionsPosition = 0; btnOptionsPosition < btnOptionsArrayListSize; btnOptionsPosition = fragmentBtnListSize) {
            Utils.logPrint('E',"btnOptionsPosition:"+btnOptionsPosition);
            fragmentBtnListSize = btnOptionsPosition + buttonsGridCount;
            // Math.min clamps the slice end so the last page may be short. Copying detaches the
            // page from the subList view of the master list.
            fragmentBtnList = new ArrayList<BtnOptions>(btnOptionsArrayList.subList(btnOptionsPosition, Math.min(btnOptionsArrayListSize, fragmentBtnListSize)));

            OptionsFragment parentSelectionFragment = new OptionsFragment(activity);
            parentSelectionFragment.setViewType(viewType);
            parentSelectionFragment.setBtnOptionsArrayList(fragmentBtnList);
            parentSelectionFragment.setListItemClickListener(optionSelectionListener);

            parentArrayList.add(parentSelectionFragment);
        }
        return parentArrayList;
    }

    public int getButtonsGridCount(){
        int buttonsCountSize = 6;
        // Matched case-insensitively; a null view type keeps the default of 6.
        if(viewType != null && viewType.equalsIgnoreCase("TENDER_BASED_PRICING_OPTIONS")){
            buttonsCountSize = 4;
        }
        return buttonsCountSize;
    }

    /**
     * With pages, this calls unSelectAllItems on each fragment. Without pages, it marks every
     * button disabled and refreshes the adapters.
     */
    public void disableAllTxnOptions(){
        if(parentArrayList.size()> 0){
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.unSelectAllItems();
            }
        } else {
            for (BtnOptions btnOptions : btnOptionsArrayList) {
                btnOptions.setDisabled(true);
            }
            notifyCardPresentRecyclerAdapters();
        }
    }

    /**
     * Tags are matched case-sensitively, buttons without a tag are skipped, and a button matching
     * any tag is disabled. On the direct path, a null array fails inside the try, gets logged, and
     * the adapters are still refreshed in finally. Exceptions from the fragment calls are not
     * caught here.
     */
    public void disableButtonItems(String[] filterTags){
        if (parentArrayList.size() > 0) {
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.disableButtonItems(filterTags);
            }
        } else {
            try {
                for (BtnOptions btnOptions : btnOptionsArrayList) {
                    if(btnOptions.getTag() == null) continue;
                    for (String filterValue : filterTags){
                        if (btnOptions.getTag().equals(filterValue)) {
                            btnOptions.setDisabled(true);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            } finally {
                notifyCardPresentRecyclerAdapters();
            }
        }
    }

    /**
     * Same matching as disableButtonItems, but clears the disabled flag.
     */
    public void enableButtonItems(String[] filterTags){
        if (parentArrayList.size() > 0) {
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.enableButtonItems(filterTags);
            }
        } else {
            try {
                for (BtnOptions btnOptions : btnOptionsArrayList) {
                    if(btnOptions.getTag() == null) continue;
                    for (String filterValue : filterTags){
                        if (btnOptions.getTag().equals(filterValue)) {
                            btnOptions.setDisabled(false);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            } finally {
                notifyCardPresentRecyclerAdapters();
            }
        }
    }

    /**
     * Single-tag form. A null tag matches no button, because equals on a non-null tag returns
     * false for null.
     */
    public void enableButtonByTag(String filterTag){
        if (parentArrayList.size() > 0) {
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.enableButtonByTag(filterTag);
            }
        } else {
            try {
                for (BtnOptions btnOptions : btnOptionsArrayList) {
                    if(btnOptions.getTag() == null) continue;
                    if (btnOptions.getTag().equals(filterTag)) {
                        btnOptions.setDisabled(false);
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            } finally {
                notifyCardPresentRecyclerAdapters();
            }
        }
    }

    public void disableButtonByTag(String filterTag){
        if (parentArrayList.size() > 0) {
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.disableButtonByTag(filterTag);
            }
        } else {
            try {
                for (BtnOptions btnOptions : btnOptionsArrayList) {
                    if(btnOptions.getTag() == null) continue;
                    if (btnOptions.getTag().equals(filterTag)) {
                        btnOptions.setDisabled(true);
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            } finally {
                notifyCardPresentRecyclerAdapters();
            }
        }
    }


    /**
     * contains uses equals, so a button equal to one already in the list only re-enables buttons
     * tagged "MANUAL ENTRY". Otherwise a non-null button is appended and the pages are rebuilt.
     * The listener then receives the new pages together with that button, so txnBtnUIListener must
     * be non-null on this path.
     */
    public void enableManualEntryButtonOption(Activity activity,BtnOptions manualEntryOptionBtn,TxnBtnUIListener txnBtnUIListener){
        if(!checkIfCardEntryAlreadyAdded(manualEntryOptionBtn)){
            if(manualEntryOptionBtn != null){
                Utils.logPrint('E',"Manual card entry added");

                btnOptionsArrayList.add(manualEntryOptionBtn);
                setBtnOptionsArrayList(btnOptionsArrayList);

                // The copy keeps the list given to the listener intact when a later rebuild clears
                // parentArrayList.
                ArrayList<OptionsFragment> fragmentList = new ArrayList<OptionsFragment>(getOptionFragmentList(activity));
                if(fragmentList.size() > 0){
                    FragListData fragListData = new FragListData(fragmentList,manualEntryOptionBtn);
                    txnBtnUIListener.onFragmentOptions(fragListData);
                }
            }else{
                Utils.logPrint('E',"Manual card entry btn--NULL");
            }
        } else {
            enableManualEntryBtn();
        }
    }

    /**
     * Matches by the literal tag rather than by the button object, so the manual entry button must
     * carry exactly this tag.
     */
    private  void enableManualEntryBtn(){
        if(parentArrayList.size() > 0){
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.enableButtonByTag("MANUAL ENTRY");
            }
        } else{
            for (BtnOptions btnOptions : btnOptionsArrayList) {
                if(btnOptions.getTag() == null) continue;
                if (btnOptions.getTag().equals("MANUAL ENTRY")) {
                    btnOptions.setDisabled(false);
                }
            }
            notifyCardPresentRecyclerAdapters();
        }
    }

    /**
     * An empty list gives false, the same result contains would return.
     */
    private boolean checkIfCardEntryAlreadyAdded(BtnOptions manualEntryOptionBtn){
        if(btnOptionsArrayList.size() > 0){
            return btnOptionsArrayList.contains(manualEntryOptionBtn);
        }
        return false;
    }

    /**
     * The title is an int handed to BtnStyle.setTitle. On the direct path, a button whose style is
     * null throws inside the try, and that is logged.
     */
    public void updateBtnTitleTxt(String filterTag,int title){
        if (parentArrayList.size() > 0) {
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.updateBtnTitleTxt(filterTag,title);
            }
        } else {
            try {
                for (BtnOptions btnOptions : btnOptionsArrayList) {
                    if (btnOptions.getTag() != null && btnOptions.getTag().equals(filterTag)) {
                        BtnStyle btnStyle = btnOptions.getBtnStyle();
                        btnStyle.setTitle(title);
                        btnOptions.setBtnStyle(btnStyle);
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            } finally {
                notifyCardPresentRecyclerAdapters();
            }
        }
    }

    /**
     * Sets the same amount string on every button whose tag equals any of the filter tags.
     */
    public void updateMopPriceAmount(String[] filterTags,String priceAmount){
        if (parentArrayList.size() > 0) {
            for(int i = 0; i < parentArrayList.size(); i++){
                OptionsFragment optionsFragment = parentArrayList.get(i);
                optionsFragment.updateMopPriceAmount(filterTags,priceAmount);
            }
        } else {
            try {
                for (BtnOptions btnOptions : btnOptionsArrayList) {
                    if(btnOptions.getTag() == null) continue;
                    for (String filterValue : filterTags){
                        if (btnOptions.getTag().equals(filterValue)) {
                            btnOptions.setAmount(priceAmount);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.logPrint('E', Utils.stackTraceToString(ex));
            } finally {
                notifyCardPresentRecyclerAdapters();
            }
        }
    }


    /**
     * Logs the position and forwards the click to the selection listener; with none set, the click
     * is only logged.
     */
    @Override
    public void onBtnClicked(OptionsFragment fragment,int position) {
        Utils.logPrint('E',"buttonPosition:"+position);
        if(optionSelectionListener != null){
            optionSelectionListener.onBtnClicked(fragment,position);
        }
    }

}
