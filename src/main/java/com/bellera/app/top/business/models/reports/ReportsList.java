/*
 * Builds the report menu and maps report type keys to display titles. getReportsList returns two
 * report groups, summary then daily, each with three options keyed by the Type-1 constants; those
 * keys are the values the two static title methods switch on. Group and option labels come from
 * string resources, so getReportsList needs a Context, while the titles are fixed English strings
 * and need none.
 */
package com.bellera.app.top.business.models.reports;

import android.content.Context;

import com.bellera.app.top.R;

import java.util.ArrayList;

public class ReportsList {

  //Type-1
  public static final String API_DEFAULT = "default";
  public static final String API_TXN_TYPE = "txn_type";
  public static final String API_CARD_TYPE = "card_type";
  //Type-2
  public static final String UN_TIPPED_REPORT = "untip";
  public static final String TIPPED_REPORT = "tip";
  public static final String UN_TIPPED_GRP_REPORT = "untipgroup";
  public static final String TIPPED_REPORT_TAG_FILTER = "tip_tag_filter";
  public static final String ITEM = "Item";
  public static final String HEADER = "Header";

  /**
   * Summary Report and Daily Report, each with its report options.
   */
  public ArrayList<ReportsSelection> getReportsList(Context context) {
    ArrayList<ReportsSelection> mReportsSelectionArrayList = new ArrayList<>();
    ArrayList<ReportOptions> mReportOptionsArrayList = new ArrayList<>();
    // Only the first option of each group is built with true; the other two get false.
    mReportOptionsArrayList.add(new ReportOptions(context.getResources().getString(R.string.list_by_txn_type), API_DEFAULT, true));
    mReportOptionsArrayList.add(new ReportOptions(context.getResources().getString(R.string.group_by_txn_type), API_TXN_TYPE, false));
    mReportOptionsArrayList.add(new ReportOptions(context.getResources().getString(R.string.group_by_card_type), API_CARD_TYPE, false));
    mReportsSelectionArrayList.add(new ReportsSelection(context.getResources().getString(R.string.summery_report), mReportOptionsArrayList, R.color.blue1));

    // A fresh list is needed here; adding to the previous one would give both groups the same
    // six-option list.
    mReportOptionsArrayList = new ArrayList<>();
    mReportOptionsArrayList.add(new ReportOptions(context.getResources().getString(R.string.list_by_txn_invoice), API_DEFAULT, true));
    mReportOptionsArrayList.add(new ReportOptions(context.getResources().getString(R.string.group_by_txn_type), API_TXN_TYPE, false));
    mReportOptionsArrayList.add(new ReportOptions(context.getResources().getString(R.string.group_by_card_type), API_CARD_TYPE, false));
    mReportsSelectionArrayList.add(new ReportsSelection(context.getResources().getString(R.string.daily_report), mReportOptionsArrayList, R.color.green));

    return mReportsSelectionArrayList;
  }

  /**
   * Any type not matched, such as UN_TIPPED_REPORT ("untip") or TIPPED_REPORT_TAG_FILTER, keeps
   * the initial daily title, and a null type throws NullPointerException from the string switch.
   * Example: "tip" gives "Tipped Transactions".
   */
  public static String getDetailTitleBasedOnType(String type) {
    String titleName = "CR/DB Daily Report";
    switch (type) {
      case API_TXN_TYPE:
        titleName = "Daily Trans Type Report";
        break;
      case API_CARD_TYPE:
        titleName = "Daily Card Type Report";
        break;

      case TIPPED_REPORT:
        titleName = "Tipped Transactions";
        break;

      case UN_TIPPED_GRP_REPORT:
        titleName = "UnTipped Transactions";
        break;
      case API_DEFAULT:
        titleName = "CR/DB Daily Report";
        break;
    }
    return titleName;
  }

  /**
   * Recognises only the three Type-1 keys; every other key, including the tip keys, returns "CR/DB
   * Summary Report", and null throws as in the detail method.
   */
  public static String getSummaryTitleBasedOnType(String type){
    String titleName = "CR/DB Summary Report";
    switch (type) {
      case API_TXN_TYPE:
        titleName = "Sum Trans Type Report";
        break;
      case API_CARD_TYPE:
        titleName = "Sum Card Report";
        break;
      case API_DEFAULT:
        titleName = "CR/DB Summary Report";
        break;
    }
    return titleName;
  }
}
