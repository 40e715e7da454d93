/*
 * Shows a tipped batch report in a vertical RecyclerView, and can narrow it to a single tag. The
 * arguments carry up to two batch records, one with fee and one without, plus a batch type string;
 * onCreateView reads them and onViewCreated binds the views and builds a flat list of header and
 * item entries for NewTipGroupAdapter. setFilterData resets the filter state and, for a usable
 * tag, fetches tag-specific profiles through BatchManager behind a loader dialog. Profiles coded
 * "01" and "02" become the filter data and redraw the list; otherwise the no-transaction panel
 * appears. closeFilterSelection drops the filter and redraws the unfiltered data.
 */
package com.bellera.app.top.uilayer.reports.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.FilterData;
import com.bellera.app.top.business.models.batch_report.RPBatchData;
import com.bellera.app.top.business.models.batch_report.RPBatchProfiles;
import com.bellera.app.top.business.models.batch_report.RPBatchSummaryData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.adapters.NewTipGroupAdapter;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.reports.TippedReportHeader;
import com.bellera.app.top.uilayer.reports.ViewItemsModel;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * This class will handle the details of transactions's information as per batch
 */

public class NewTippedReportFragment extends Fragment {

    /**
     * Argument keys for the two batch records and the batch type; onCreateView reads back exactly
     * the keys that newInstance writes.
     */
    private static final String BATCH_DATA_KEY_DET = "BATCH_DATA_KEY_DET";
    private static final String BATCH_DATA_WITHOUT_FEE_KEY_DET = "BATCH_DATA_WITHOUT_FEE_KEY_DET";
    private static final String BATCH_TYPE = "BATCH_TYPE";
    private DAO dao;
    private Context context = null;
    RecyclerView recyclerViewBatch;
    /**
     * Unfiltered report data from the arguments: the profile with fee and the profile without fee.
     * Either may be null, and each is drawn only when non-null.
     */
    private RPBatchData rpBatchData = null;
    private RPBatchData rpBatchDataWithOutFee = null;
    /**
     * Filter results: null while no filter is active, a fresh empty RPBatchData from the start of
     * setFilterData, then replaced by the "01" or "02" profile returned by the tag fetch.
     */
    private RPBatchData rpBatchFilterData = null;
    private RPBatchData rpBatchFilterDataWithOutFee = null;
    private String batchType;
    private FilterData filterData = null;
    private static final String DEFAULT_TAG_LABEL = "NO TAG";
    private ArrayList<RPBatchSummaryData> filter_batch_summary_group = new ArrayList<>();
    private ArrayList<RPBatchSummaryData> filter_batch_summary_group_with_fee = new ArrayList<>();
    private ArrayList<BatchDetailsData> filter_batch_details = new ArrayList<>();
    private ArrayList<RPBatchData> rpBatchDataList = new ArrayList<>();

    private LinearLayout noTransactionLayout;
    private AppCompatTextView respMsgTxt, respDescriptionTxt;
    private LinearLayout detailsListHeader, transactionLinear;
    private AppDatabase database;

    /**
     * Flat adapter list in which each profile with summary groups adds a "Header" entry followed
     * by an "Item" entry; setDetailsData clears it first so a redraw never stacks duplicate pairs.
     */
    private ArrayList<ViewItemsModel> viewItemsModelArrayList = new ArrayList<>();
    /**
     * Filled only by setRpBatchFilterDataObject and cleared at the start of each setFilterData, so
     * it holds pairs from one filter pass at a time.
     */
    private ArrayList<ViewItemsModel> viewItemsModelArrayListWithFilter = new ArrayList<>();
    /**
     * Header objects are reused across redraws: setDetailsData always writes into
     * tippedReportHeader and tippedReportHeaderWithOutFee, whether it is drawing filtered or
     * unfiltered data.
     */
    private TippedReportHeader tippedReportHeader = new TippedReportHeader();
    private TippedReportHeader tippedReportHeaderWithFilter = new TippedReportHeader();
    private TippedReportHeader tippedReportHeaderWithOutFee = new TippedReportHeader();
    private TippedReportHeader tippedReportHeaderWithOutFeeWithFilter = new TippedReportHeader();

    /**
     * Serializes both records and the batch type into the arguments so the framework restores them
     * when it recreates the fragment; the third value is later compared case-insensitively with
     * "closedBatch".
     */
    public static NewTippedReportFragment newInstance(RPBatchData rpBatchData, RPBatchData rpBatchDataWithOutFee, String isClosedbatch) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BATCH_DATA_KEY_DET, rpBatchData);
        bundle.putSerializable(BATCH_DATA_WITHOUT_FEE_KEY_DET, rpBatchDataWithOutFee);
        bundle.putSerializable(BATCH_TYPE, isClosedbatch);
        NewTippedReportFragment newTippedReportFragment = new NewTippedReportFragment();
        newTippedReportFragment.setArguments(bundle);
        return newTippedReportFragment;
    }

    /**
     * Runs after onCreateView has loaded the arguments, so the first setDetailsData call sees the
     * records from the bundle; the DAO obtained here is later passed to the tag fetch.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        database = AppDatabase.getDatabase(requireContext());
        dao = database.dao();

        transactionLinear = (LinearLayout) view.findViewById(R.id.abd_transactionLinear);
        detailsListHeader = (LinearLayout) view.findViewById(R.id.frd_detailsListHeader);
        recyclerViewBatch = (view.findViewById(R.id.tipped_report_recyclerview));
        recyclerViewBatch.setScrollbarFadingEnabled(true);
        noTransactionLayout = (LinearLayout) view.findViewById(R.id.ftr_noTransactionLayout);
        respMsgTxt = (AppCompatTextView) view.findViewById(R.id.lnt_respMsgTxt);
        respDescriptionTxt = (AppCompatTextView) view.findViewById(R.id.lnt_respDescriptionTxt);

        initRecycleView();

        setDetailsData(rpBatchData, rpBatchDataWithOutFee);
    }

    /**
     * Only inflates the layout and copies the arguments into fields; a missing bundle leaves all
     * three fields null, and the report then shows no entries.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tipped_report, container, false);
        if (getArguments() != null) {
            rpBatchData = (RPBatchData) getArguments().getSerializable(BATCH_DATA_KEY_DET);
            rpBatchDataWithOutFee = (RPBatchData) getArguments().getSerializable(BATCH_DATA_WITHOUT_FEE_KEY_DET);
            batchType = (String) getArguments().getSerializable(BATCH_TYPE);
        }
        return rootView;
    }

    /**
     * Rebuilds the whole list from the given pair, with-fee profile first, and hands it to a new
     * adapter. It serves the first draw, the filtered redraw and the return from a filter.
     */
    private void setDetailsData(RPBatchData rpBatchData, RPBatchData rpBatchDataWithOutFee) {

        viewItemsModelArrayList.clear();

        showNoTransactionLayout(false);

        if (rpBatchData != null) {
            setViewModelArrayList(rpBatchData, tippedReportHeader);
        }

        if (rpBatchDataWithOutFee != null) {
            setViewModelArrayList(rpBatchDataWithOutFee, tippedReportHeaderWithOutFee);
        }

        setDetailsGroupAdapterNew(viewItemsModelArrayList, "tip");
    }

    /**
     * Fills the header from the record's totals and adds the header/item pair only when the record
     * has at least one summary group, so a profile without groups adds nothing to the list.
     */
    private void setViewModelArrayList(RPBatchData rpBatchData, TippedReportHeader tippedReportHeader) {
        getTippedReportObject(tippedReportHeader, rpBatchData.getBatch_number(),
                rpBatchData.getProfile_name(),
                Utils.getFormattedDoubleNumber(rpBatchData.getBatch_total()),
                Utils.getFormattedDoubleNumber(rpBatchData.getTip()),
                Utils.getFormattedDoubleNumber(rpBatchData.getFee()),
                Utils.getFormattedDoubleNumber(rpBatchData.getWithout_fee()),
                Utils.getFormattedDoubleNumber(rpBatchData.getWithout_tip()),
                rpBatchData.getProfileCode());
        if (rpBatchData.getBatch_summary_group().size() > 0) {
            viewItemsModelArrayList.add(new ViewItemsModel("Header", tippedReportHeader));
            viewItemsModelArrayList.add(new ViewItemsModel("Item", rpBatchData.getBatch_summary_group()));
        } else {
            showNoTransactionLayout(false);
        }
    }

    /**
     * Writes display strings into the caller's header object. The batch label is the batch
     * resource string plus the number, or plus "1" when Utils.checkStringValue rejects the number;
     * for example "Batch 1". The profile name is uppercased, or "-" when rejected. Any exception
     * is logged, which can leave the header partly filled.
     */
    private void getTippedReportObject(TippedReportHeader tippedReportHeader, String batchNo, String profileName,
                                       String batchTotal, String tip, String fee, String withoutFee,
                                       String withoutTip, String profileCode) {

        try {

            tippedReportHeader.setBatch(getResources().getString(R.string.batch) + " " +
                    (!Utils.checkStringValue(batchNo) ? "1" : batchNo));

            tippedReportHeader.setProfileName(Utils.checkStringValue(profileName) ? profileName.toUpperCase() : "-");
            tippedReportHeader.setTotalAmount(batchTotal);

            tippedReportHeader.setTotalTip(tip);
            tippedReportHeader.setTotalFee(fee);
            tippedReportHeader.setTotalWithOutTip(withoutTip);
            tippedReportHeader.setTotalWithOutFee(withoutFee);
            tippedReportHeader.setProfileCode(profileCode);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void enableTransactionLayout(boolean isFilterData) {
        if (noTransactionLayout.getVisibility() == View.VISIBLE) {
            noTransactionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With true it shows the panel with the filter messages, but only when the panel is GONE, so
     * an INVISIBLE panel stays as it is. With false it hides a visible panel. Errors are logged,
     * not thrown.
     */
    private void showNoTransactionLayout(boolean isFilterData) {
        try {
            if (isFilterData) {
                if (noTransactionLayout.getVisibility() == View.GONE) {
                    noTransactionLayout.setVisibility(View.VISIBLE);
                    respMsgTxt.setText(getResources().getString(R.string.no_tag_details_filter));
                    respDescriptionTxt.setText(getResources().getString(R.string.no_tag_details_filter_des));
                }
            } else {
                if (noTransactionLayout.getVisibility() == View.VISIBLE) {
                    noTransactionLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    // initialize recyclerView...
    private void initRecycleView() {
        // Vertical, non-reversed layout that uses the activity context captured in onViewCreated.
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerViewBatch.setLayoutManager(manager);
    }

    /**
     * Creates a new adapter on every call instead of updating the old one. The tipped type always
     * comes from the unfiltered records.
     */
    private void setDetailsGroupAdapterNew(ArrayList<ViewItemsModel> batchDetailArrayList, String amountTag) {
        String tippedType = getTippedType();
        NewTipGroupAdapter newTipGroupAdapter = new NewTipGroupAdapter(context, batchDetailArrayList, tippedType, amountTag);
        recyclerViewBatch.setAdapter(newTipGroupAdapter);
    }

    /**
     * Returns the filter pair whenever either filter field is non-null, which holds from the start
     * of setFilterData until closeFilterSelection, even before the fetch answers. Otherwise it
     * returns the unfiltered pair, or null when both are null. Either element of a returned pair
     * can be null.
     */
    public Pair<RPBatchData, RPBatchData> getBatchData() {

        Utils.logPrint('E', "rpBatchFilterData " + rpBatchFilterData);
        Utils.logPrint('E', "rpBatchFilterDataWithOutFee " + rpBatchFilterDataWithOutFee);
        Utils.logPrint('E', "rpBatchData " + rpBatchData);
        Utils.logPrint('E', "rpBatchDataWithOutFee " + rpBatchDataWithOutFee);

        if (rpBatchFilterData != null || rpBatchFilterDataWithOutFee != null) {
            return Pair.create(rpBatchFilterData, rpBatchFilterDataWithOutFee);
        } else if (rpBatchData != null || rpBatchDataWithOutFee != null) {
            return Pair.create(rpBatchData, rpBatchDataWithOutFee);
        }
        return null;
    }

    // get tipped type as per report type...
    public String getTippedType() {

        if (rpBatchData != null) {
            return rpBatchData.getTippedType();
        } else if (rpBatchDataWithOutFee != null) {
            return rpBatchDataWithOutFee.getTippedType();
        }
        return "";
    }

    /**
     * True as soon as setFilterData has run, because that method assigns fresh objects to both
     * filter fields before any fetch result arrives.
     */
    public boolean isFilteredTippedReport() {
        return rpBatchFilterData != null || rpBatchFilterDataWithOutFee != null;
    }

    /**
     * Counts only the unfiltered with-fee record; it is 0 when that record is null.
     */
    public int getBatchTransactionCount() {
        return rpBatchData != null ? rpBatchData.getTransaction_no() : 0;
    }

    /**
     * Maps a label to "NO TAG" when Utils.checkStringValue rejects it or when it equals "unknown"
     * in any letter case; for example "Unknown" becomes "NO TAG" and "Patio" stays "Patio".
     */
    public static String getDefaultTagName(String tagLabel) {
        return (!Utils.checkStringValue(tagLabel) ||
                tagLabel.equalsIgnoreCase("unknown")) ? DEFAULT_TAG_LABEL : tagLabel;
    }

    /**
     * Needs the view to exist, because it touches noTransactionLayout directly. It clears the
     * filter fields first so that later calls to getBatchData and isFilteredTippedReport report
     * the unfiltered data again.
     */
    public void closeFilterSelection() {
        clearFilterData(true);
        noTransactionLayout.setVisibility(View.GONE);
        setDetailsData(rpBatchData, rpBatchDataWithOutFee);
    }

    private void clearFilterData(boolean isFilterData) {
        this.rpBatchFilterData = null;
        this.rpBatchFilterDataWithOutFee = null;
        this.filterData = null;
    }

    /**
     * Resets the shown panel and the filter lists before storing the new filter. A tag that
     * Utils.checkStringValue rejects goes straight to the no-transaction panel with no fetch.
     */
    public void setFilterData(FilterData filterData) {

        showNoTransactionLayout(false);
        viewItemsModelArrayListWithFilter.clear();

        filter_batch_summary_group.clear();
        filter_batch_summary_group_with_fee.clear();

        // Both filter fields become non-null empty objects here, which marks the fragment as
        // filtered even if the fetch fails later.
        rpBatchFilterData = null;
        rpBatchFilterData = new RPBatchData();

        rpBatchFilterDataWithOutFee = null;
        rpBatchFilterDataWithOutFee = new RPBatchData();

        this.filterData = filterData;
        String tagName = filterData.getTagLabel();

        if (Utils.checkStringValue(tagName)) {
            getFilterReports(tagName);
        } else {
            showNoTransactionLayout(true);
        }
    }

    /**
     * The batch counts as closed only when batchType matches "closedBatch" case-insensitively; a
     * null or empty batchType means an open batch.
     */
    private void getFilterReports(String tagName) {

        boolean isClosedBatch = Utils.checkStringValue(batchType) &&
                batchType.equalsIgnoreCase("closedBatch");

        String strMessage = getContext().getResources().getString(R.string.report_filter_fetch);

        getTippedBatchReport(getTippedType(),
                dao,
                isClosedBatch,
                strMessage,
                tagName,
                new StatusCallBack() {
                    // Runs only when the fetch returned profiles with a positive total. Profile
                    // code "01" fills the with-fee filter and "02" fills the without-fee filter,
                    // matched case-insensitively; other codes are ignored, and when a code repeats
                    // the last profile wins.
                    @Override
                    public void getStatus(Object object) {
                        try {
                            int transactionCount = 0;
                            int transactionCountWithoutFee = 0;
                            RPBatchProfiles profiles = (RPBatchProfiles) object;
                            ArrayList<RPBatchData> batch_profiles = new ArrayList<>(profiles.getBatch_profiles());
                            for (int i = 0; i < batch_profiles.size(); i++) {
                                // A profile with a null code throws here and lands in the catch,
                                // which logs it and shows the unable-to-fetch toast.
                                if (batch_profiles.get(i).getProfileCode().equalsIgnoreCase("01")) {
                                    rpBatchFilterData = batch_profiles.get(i);
                                    transactionCount = rpBatchFilterData.getTransaction_no();
                                } else if (batch_profiles.get(i).getProfileCode().equalsIgnoreCase("02")) {
                                    rpBatchFilterDataWithOutFee = batch_profiles.get(i);
                                    transactionCountWithoutFee = rpBatchFilterDataWithOutFee.getTransaction_no();
                                }
                            }

                            Utils.logPrint('E', "transactionCount::" + transactionCount);

                            // Redraws when at least one of the two profiles has transactions. For
                            // example, "01" with 0 and "02" with 4 still redraws, and the empty
                            // "01" profile adds no pair because it has no groups.
                            if ((rpBatchFilterData != null && transactionCount > 0) ||
                                    (rpBatchFilterDataWithOutFee != null && transactionCountWithoutFee > 0)) {
                                setDetailsData(rpBatchFilterData, rpBatchFilterDataWithOutFee);
                            } else {
                                showNoTransactionLayout(true);
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                            Toast.makeText(context, context.getString(R.string.unable_to_fetch_reports), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Shows a loader, asks BatchManager for tipped batch data for the tag, and routes the answer:
     * a RPBatchProfiles goes to statusCallBack when its total is positive; anything else is read
     * as a Retrofit error response.
     */
    public void getTippedBatchReport(String tipType,
                                     DAO dao,
                                     boolean isClosedBatch,
                                     String strMsg,
                                     String tagName,
                                     StatusCallBack statusCallBack) {

        // The dialog is dismissed first in the callback, on success and on failure, so the loader
        // never outlives the request answer.
        final AlertDialog dialog = Utils.showLoader(getActivity(),
                strMsg,
                getContext().getResources().getString(R.string.please_wait_msg));

        BatchManager.getTippedBatchData(getContext(),
                dao,
                tipType,
                isClosedBatch,
                tagName,
                new BatchCallBack() {
            @Override
            public void getData(Object object) {

                // Dismissal failures are only logged, so the result is still handled after a
                // failed dismiss.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException illegalArgumentException) {
                    Utils.logPrint('E', Utils.stackTraceToString(illegalArgumentException));
                } catch (NullPointerException nullPointerException) {
                    Utils.logPrint('E', Utils.stackTraceToString(nullPointerException));
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

                try {
                    if (object instanceof RPBatchProfiles) {
                        RPBatchProfiles profiles = (RPBatchProfiles) object;
                        if (profiles.getTotal_transactions() > 0) {
                            statusCallBack.getStatus(profiles);
                        } else {
                            // A zero total shows the filter-specific empty panel and skips
                            // statusCallBack entirely.
                            showNoTransactionLayout(true);
                        }
                    } else {
                        // Any non-profile answer is cast to a Retrofit Response. The JSON
                        // "message" field of the error body becomes the toast text; with no error
                        // body, or no such field, a generic unknown-error toast appears.
                        Response<RPBatchProfiles> rpBatchProfilesResponse = (Response<RPBatchProfiles>) object;
                        if (rpBatchProfilesResponse != null && rpBatchProfilesResponse.errorBody() != null) {
                            String errorResp = rpBatchProfilesResponse.errorBody().string();
                            JSONObject jsonObject = new JSONObject(errorResp);
                            if (jsonObject.has("message")) {
                                String errorMsg = jsonObject.getString("message");
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(),
                                        getContext().getResources().getString(R.string.unknown_error_occurred),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    getContext().getResources().getString(R.string.unknown_error_occurred),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Covers a bad cast, an unreadable error body or JSON that fails to parse, all
                    // reported as a parse failure.
                    Toast.makeText(getActivity(),
                            getContext().getResources().getString(R.string.unabletoparseresponse),
                            Toast.LENGTH_SHORT).show();
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        });
    }

    /**
     * Appends to the caller's list every summary group from a response with transactions whose
     * comma-separated tag values contain the tag. Matching is exact and case-sensitive with no
     * trimming: "VIP,Patio" matches "Patio", but "VIP, Patio" does not. The list is not cleared
     * here, so the caller must empty it between passes.
     */
    private void setRpBatchFilterData(String tagName,
                                      RPBatchData rpBatchDataResponse,
                                      TippedReportHeader reportHeaderFltr,
                                      ArrayList<RPBatchSummaryData> rpBatchSummaryFilterData,
                                      RPBatchData rpBatchData) {
        try {

            if (rpBatchDataResponse.getTransaction_no() > 0) {
                // filter summary groups whose tag values contain the selected tag...

                ArrayList<RPBatchSummaryData> rpBatchSummaryDataList = rpBatchDataResponse.getBatch_summary_group();
                for (int i = 0; i < rpBatchSummaryDataList.size(); i++) {
                    RPBatchSummaryData data = rpBatchSummaryDataList.get(i);
                    String strTagValues = data.getTagValue();
                    if (Utils.checkStringValue(strTagValues)) {
                        String[] strArrayTagValuess = strTagValues.split(",");

                        Utils.logPrint('E', "setRpBatchFilterData::" + Arrays.toString(strArrayTagValuess));

                        for (String strTagVal : strArrayTagValuess) {
                            if (strTagVal.equals(tagName)) {
                                rpBatchSummaryFilterData.add(rpBatchSummaryDataList.get(i));
                                // The break adds each group at most once, even when the tag
                                // appears twice in its tag values.
                                break;
                            }
                        }
                    }
                }
            }

            // Only a non-empty match list produces a filtered record and header pair; with no
            // matches the target record and the view list stay unchanged.
            if (rpBatchSummaryFilterData.size() > 0) {

                ArrayList<RPBatchSummaryData> rpBatchSummaryFilterDataList = rpBatchSummaryFilterData;

                setRpBatchFilterDataObject(
                        reportHeaderFltr,
                        rpBatchDataResponse,
                        rpBatchSummaryFilterDataList,
                        rpBatchData);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Rebuilds totals from the matched groups. For example, sums 50 and 30, tips 5 and 3 and fees
     * 1 and 0.5 give a total of 80, a tip of 8 and a fee of 1.5, so the amount without tip is 72
     * and without fee is 78.5. It then copies the batch identity from the response into the target
     * record and adds a header/item pair to the filtered list.
     */
    private void setRpBatchFilterDataObject(TippedReportHeader reportHeaderFltr,
                                            RPBatchData rpBatchDataResponse,
                                            ArrayList<RPBatchSummaryData> rpBatchSummaryFilterDataList,
                                            RPBatchData rpBatchFilterData) {

        double total_amount = Utils.getDecimalFormatNumber(getFilterBatchTotalSum(rpBatchSummaryFilterDataList));
        double batchTotalTip = Utils.getDecimalFormatNumber(getFilterBatchTotalTip(rpBatchSummaryFilterDataList));
        double batchTotalFee = Utils.getDecimalFormatNumber(getFilterBatchTotalFee(rpBatchSummaryFilterDataList));

        String tipAmountStr = BreakUpManager.getInstance().prepareDisplayAmount(batchTotalTip);
        String feeAmountStr = BreakUpManager.getInstance().prepareDisplayAmount(batchTotalFee);

        // The difference is formatted by Utils and passed through Utils.checkAmountIsNegativeSign;
        // when the formatted string is rejected, Constants.DEFAULT_AMOUNT is used instead.
        String totalWithoutTip = this.getDifferenceAmountInString(total_amount, batchTotalTip);
        totalWithoutTip = Utils.checkStringValue(totalWithoutTip) ? Utils.checkAmountIsNegativeSign(totalWithoutTip) : Constants.DEFAULT_AMOUNT;

        String totalWithoutFee = this.getDifferenceAmountInString(total_amount, batchTotalFee);
        totalWithoutFee = Utils.checkStringValue(totalWithoutFee) ? Utils.checkAmountIsNegativeSign(totalWithoutFee) : Constants.DEFAULT_AMOUNT;

        String totalAmountStr = BreakUpManager.getInstance().prepareDisplayAmount(total_amount);

        String batch_number = rpBatchDataResponse.getBatch_number();
        String profile_name = rpBatchDataResponse.getProfile_name();
        String profile_code = rpBatchDataResponse.getProfileCode();

        // The transaction count is the sum over the matched groups only, not the response's own
        // count.
        rpBatchFilterData.setTransaction_no(getFilterBatchTotalTransactions(rpBatchSummaryFilterDataList));
        rpBatchFilterData.setBatch_number(rpBatchDataResponse.getBatch_number());
        rpBatchFilterData.setProcessorData(rpBatchDataResponse.getProcessorData());
        rpBatchFilterData.setProfile_name(rpBatchDataResponse.getProfile_name());
        rpBatchFilterData.setTippedType(rpBatchDataResponse.getTippedType());
        rpBatchFilterData.setBatch_summary_group(rpBatchSummaryFilterDataList);
        rpBatchFilterData.setProfileCode(profile_code);

        getTippedReportObject(
                reportHeaderFltr,
                batch_number, profile_name,
                totalAmountStr, tipAmountStr,
                feeAmountStr, totalWithoutFee,
                totalWithoutTip, profile_code);

        viewItemsModelArrayListWithFilter.add(new ViewItemsModel("Header", reportHeaderFltr));
        viewItemsModelArrayListWithFilter.add(new ViewItemsModel("Item", rpBatchSummaryFilterDataList));
    }

    /**
     * Plain running sums over the groups. An empty list gives 0.0, or 0 for the transaction count.
     */
    private double getFilterBatchTotalSum(ArrayList<RPBatchSummaryData> splitGroup) {
        double totalSum = 0.0;
        for (int i = 0; i < splitGroup.size(); i++) {
            totalSum += splitGroup.get(i).getSum();
        }
        return totalSum;
    }

    private double getFilterBatchTotalTip(ArrayList<RPBatchSummaryData> splitGroup) {
        double totalTip = 0.0;
        for (int i = 0; i < splitGroup.size(); i++) {
            totalTip += splitGroup.get(i).getTotalTip();
        }
        return totalTip;
    }

    private double getFilterBatchTotalFee(ArrayList<RPBatchSummaryData> splitGroup) {
        double totalFee = 0.0;
        for (int i = 0; i < splitGroup.size(); i++) {
            totalFee += splitGroup.get(i).getTotalFee();
        }
        return totalFee;
    }

    private int getFilterBatchTotalTransactions(ArrayList<RPBatchSummaryData> splitGroup) {
        int totalTransaction = 0;
        for (int i = 0; i < splitGroup.size(); i++) {
            totalTransaction += splitGroup.get(i).getTransaction_no();
        }
        return totalTransaction;
    }

    /**
     * Takes boxed Doubles, so the double arguments are autoboxed; the result is the formatted
     * difference, for example 80 - 8 formatted from 72.0.
     */
    private String getDifferenceAmountInString(Double totalAmount, Double batchTotalTip) {
        return Utils.getFormattedDoubleNumber(totalAmount - batchTotalTip);
    }

    /**
     * Null until setFilterData runs, and null again after closeFilterSelection.
     */
    public FilterData getFilterData() {
        return filterData;
    }
}
