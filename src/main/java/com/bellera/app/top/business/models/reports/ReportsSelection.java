/*
 * Describes one report group for selection: a title, its list of ReportOptions, a header color
 * resource id and a selected flag that starts false and changes only through setSelected.
 */
package com.bellera.app.top.business.models.reports;

import java.util.ArrayList;

public class ReportsSelection {

  private String title;
  /**
   * The constructor replaces this initial empty list with its argument, and the getter returns
   * that same list, so changes made through it affect this group.
   */
  private ArrayList<ReportOptions> reportOptionsArrayList=new ArrayList<>();
  private int headerColor;
  private boolean isSelected;

  public ReportsSelection(String title, ArrayList<ReportOptions> reportOptionsArrayList,int headerColor) {
    this.title = title;
    this.reportOptionsArrayList = reportOptionsArrayList;
    this.headerColor=headerColor;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ArrayList<ReportOptions> getReportOptionsArrayList() {
    return reportOptionsArrayList;
  }

  public void setReportOptionsArrayList(ArrayList<ReportOptions> reportOptionsArrayList) {
    this.reportOptionsArrayList = reportOptionsArrayList;
  }

  public int getHeaderColor() {
    return headerColor;
  }

  public void setHeaderColor(int headerColor) {
    this.headerColor = headerColor;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }
}
