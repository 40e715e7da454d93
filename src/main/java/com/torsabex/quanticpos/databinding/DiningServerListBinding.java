/*
 * Binds one list item layout to typed fields: an employee, a reservation time and a table number,
 * plus a separator and a table background. inflate creates the tree and calls bind, which looks up
 * the child ids in order and throws naming the first absent one. Unlike the other fields,
 * bgServerItemView is not looked up, because it is the root itself.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

public final class DiningServerListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bgServerItemView;

  @NonNull
  public final TextView employee;

  @NonNull
  public final TextView reservedAt;

  @NonNull
  public final ConstraintLayout tableBg;

  @NonNull
  public final TextView tableNo;

  @NonNull
  public final View vwSeparator;

  private DiningServerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bgServerItemView, @NonNull TextView employee,
      @NonNull TextView reservedAt, @NonNull ConstraintLayout tableBg, @NonNull TextView tableNo,
      @NonNull View vwSeparator) {
    this.rootView = rootView;
    this.bgServerItemView = bgServerItemView;
    this.employee = employee;
    this.reservedAt = reservedAt;
    this.tableBg = tableBg;
    this.tableNo = tableNo;
    this.vwSeparator = vwSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiningServerListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the item root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiningServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching happens in the addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dining_server_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiningServerListBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    missingId: {
      // Taken from the root rather than searched for, so it can never be the missing view. The
      // cast throws ClassCastException when the root is not a ConstraintLayout, before any lookup
      // runs.
      ConstraintLayout bgServerItemView = (ConstraintLayout) rootView;

      id = R.id.employee;
      TextView employee = ViewBindings.findChildViewById(rootView, id);
      if (employee == null) {
        break missingId;
      }

      id = R.id.reservedAt;
      TextView reservedAt = ViewBindings.findChildViewById(rootView, id);
      if (reservedAt == null) {
        break missingId;
      }

      id = R.id.tableBg;
      ConstraintLayout tableBg = ViewBindings.findChildViewById(rootView, id);
      if (tableBg == null) {
        break missingId;
      }

      id = R.id.tableNo;
      TextView tableNo = ViewBindings.findChildViewById(rootView, id);
      if (tableNo == null) {
        break missingId;
      }

      id = R.id.vwSeparator;
      View vwSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vwSeparator == null) {
        break missingId;
      }

      // rootView and bgServerItemView receive the same reference.
      return new DiningServerListBinding((ConstraintLayout) rootView, bgServerItemView, employee,
          reservedAt, tableBg, tableNo, vwSeparator);
    }
    // For example, if employee and reservedAt were found but tableBg is absent, id holds
    // R.id.tableBg. Only tableBg is then named, even if tableNo is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
