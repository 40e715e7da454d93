/*
 * Hosts a RecyclerView grid of buttons and owns the BtnOptions list that both adapters draw.
 * Callers set the list, view type and listener before the view is created. onViewCreated then
 * attaches a default-options adapter or a tender-pricing adapter according to viewType. The public
 * update methods change items in place by matching their tag, and each ends by refreshing
 * whichever adapter exists, even when matching failed partway.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.OptionsRecyclerAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.TenderOptionsAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnStyle;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class OptionsFragment extends Fragment {

    /**
     * OptionsRecyclerAdapter compares its grid count with this value to choose the font size for
     * long titles.
     */
    public static final int GRID_COUNT_TWO = 2;
    public static final int GRID_COUNT_THREE = 3;

    /**
     * Any context passed to the constructor is overwritten in onAttach by the one the fragment is
     * attached to.
     */
    private Context context = null;
    /**
     * Must be set before onViewCreated. Left null, the switch on it throws a NullPointerException
     * that is caught and logged, so the grid gets no adapter.
     */
    private String viewType = null;
    /**
     * Handed to the adapter by reference, so in-place edits appear after a refresh. Replacing the
     * list through setBtnOptionsArrayList after onViewCreated leaves the adapter on the old list.
     */
    private ArrayList<BtnOptions> btnOptionsArrayList = new ArrayList<>();
    private BtnClickListener listItemClickListener = null;

    private OptionsRecyclerAdapter optionsRecyclerAdapter = null;
    private RecyclerView optionsRecyclerView;
    private TenderOptionsAdapter tenderOptionsAdapter = null;

    /**
     * Public no-argument constructor, which the fragment framework uses when it re-creates
     * fragments.
     */
    public OptionsFragment() {
    }

    public OptionsFragment(Context context) {
        this.context = context;
    }

    public void setBtnOptionsArrayList(ArrayList<BtnOptions> btnOptionsArrayList) {
        this.btnOptionsArrayList = btnOptionsArrayList;
    }

    /*Get button list*/
    public ArrayList<BtnOptions> getBtnOptionsArrayList() {
        return btnOptionsArrayList;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Only passed to an adapter in onViewCreated, so setting it later does not reach an adapter
     * that already exists.
     */
    public void setListItemClickListener(BtnClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            optionsRecyclerView = view.findViewById(R.id.fo_optionsRecyclerView);
            Utils.logPrint('E', "viewType:" + viewType);

            // Any other value creates no adapter, and notifyButtonItems then refreshes nothing.
            switch (viewType) {
                case "DEFAULT_OPTIONS":
                    // More than four buttons use three columns, otherwise two. For example, 5
                    // items give 3 columns and 4 items give 2.
                    int gridCount = (btnOptionsArrayList.size() > 4) ? GRID_COUNT_THREE : GRID_COUNT_TWO;
                    optionsRecyclerView.setLayoutManager(new GridLayoutManager(context, gridCount));
                    optionsRecyclerAdapter = new OptionsRecyclerAdapter(context, btnOptionsArrayList);
                    optionsRecyclerAdapter.setGridCount(gridCount);
                    optionsRecyclerAdapter.setOptionsFragment(this);
                    optionsRecyclerAdapter.setListItemClickListener(listItemClickListener);
                    optionsRecyclerView.setAdapter(optionsRecyclerAdapter);
                    break;

                case "TENDER_BASED_PRICING_OPTIONS":
                    optionsRecyclerView.setLayoutManager(new GridLayoutManager(context, GRID_COUNT_TWO));
                    tenderOptionsAdapter = new TenderOptionsAdapter(context, btnOptionsArrayList);
                    tenderOptionsAdapter.setOptionsFragment(this);
                    tenderOptionsAdapter.setListItemClickListener(listItemClickListener);
                    optionsRecyclerView.setAdapter(tenderOptionsAdapter);
                    break;
            }

        } catch (Exception e) {
            Utils.logPrint('E', "exp:" + e.getMessage());
        }
    }

    /**
     * Despite the name, this marks every item disabled, so all tiles dim and ignore taps. An empty
     * list skips the refresh entirely.
     */
    public void unSelectAllItems() {
        if (btnOptionsArrayList.size() > 0) {
            try {
                for (int i = 0; i < btnOptionsArrayList.size(); i++) {
                    btnOptionsArrayList.get(i).setDisabled(true);
                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            } finally {
                notifyButtonItems();
            }
        }
    }

    /**
     * Disables each item whose tag equals any entry in txnOptions, and duplicate tags are all hit.
     * An item with a null tag throws, which ends the loop early, but the finally block still
     * refreshes.
     */
    public void disableButtonItems(String[] txnOptions) {
        try {
            for (int n = 0; n < btnOptionsArrayList.size(); n++) {
                String tag = btnOptionsArrayList.get(n).getTag();

                for (String tagName : txnOptions) {
                    if (tag.equals(tagName)) {
                        btnOptionsArrayList.get(n).setDisabled(true);
                    }
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            notifyButtonItems();
        }
    }

    /**
     * Disables every item carrying tagName, not only the first. No match changes nothing but still
     * triggers a full refresh.
     */
    public void disableButtonByTag(String tagName) {
        try {
            for (int n = 0; n < btnOptionsArrayList.size(); n++) {
                String tag = btnOptionsArrayList.get(n).getTag();
                if (tag.equals(tagName)) {
                    btnOptionsArrayList.get(n).setDisabled(true);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            notifyButtonItems();
        }
    }

    /**
     * Re-enables every item whose tag matches. A null item tag aborts the remaining loop, but the
     * refresh still runs.
     */
    public void enableButtonByTag(String tagName) {
        try {
            for (int n = 0; n < btnOptionsArrayList.size(); n++) {
                String tag = btnOptionsArrayList.get(n).getTag();
                if (tag.equals(tagName)) {
                    btnOptionsArrayList.get(n).setDisabled(false);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            notifyButtonItems();
        }
    }

    /**
     * The array form of enableButtonByTag: an item matching any listed tag is enabled.
     */
    public void enableButtonItems(String[] txnOptions) {
        try {
            for (int n = 0; n < btnOptionsArrayList.size(); n++) {
                String tag = btnOptionsArrayList.get(n).getTag();
                for (String tagName : txnOptions) {
                    if (tag.equals(tagName)) {
                        btnOptionsArrayList.get(n).setDisabled(false);
                    }
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            notifyButtonItems();
        }
    }

    /**
     * Changes the title resource of matching items in place. Passing 0 switches a default tile to
     * large-icon-only and a tender tile to "WALLET".
     */
    public void updateBtnTitleTxt(String optionTag, @StringRes int titleTxt) {
        try {
            for (int n = 0; n < btnOptionsArrayList.size(); n++) {
                String tag = btnOptionsArrayList.get(n).getTag();
                if (tag.equals(optionTag)) {
                    BtnStyle btnStyle = btnOptionsArrayList.get(n).getBtnStyle();
                    btnStyle.setTitle(titleTxt);
                    btnOptionsArrayList.get(n).setBtnStyle(btnStyle);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            notifyButtonItems();
        }
    }

    /**
     * Puts the same amount string on every item whose tag appears in txnOptions. Only the tender
     * adapter displays it.
     */
    public void updateMopPriceAmount(String[] txnOptions, String amount) {
        try {
            for (int n = 0; n < btnOptionsArrayList.size(); n++) {
                String tag = btnOptionsArrayList.get(n).getTag();
                for (String tagName : txnOptions) {
                    if (tag.equals(tagName)) {
                        btnOptionsArrayList.get(n).setAmount(amount);
                    }
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } finally {
            notifyButtonItems();
        }
    }

    /**
     * Both adapters are null before onViewCreated, so edits made earlier are simply picked up on
     * the first bind.
     */
    private void notifyButtonItems() {
        if (optionsRecyclerAdapter != null) {
            optionsRecyclerAdapter.notifyDataSetChanged();
        }
        if (tenderOptionsAdapter != null) {
            tenderOptionsAdapter.notifyDataSetChanged();
        }
    }

}
