package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

/**
 * ViewBinding class for the {@code device_list_item} layout.
 *
 * This class provides direct binding to UI views without using findViewById().
 * It supports both inflating the layout inside a parent and binding to an existing root view.
 */
public final class DeviceListItemBinding implements ViewBinding {

  /** Root view of the layout. */
  @NonNull
  private final LinearLayout rootView;

  /** TextView referenced by id: text1 */
  @NonNull
  public final TextView text1;

  /** TextView referenced by id: text2 */
  @NonNull
  public final TextView text2;

  /**
   * Private constructor to prevent instantiation directly.
   *
   * @param rootView The root LinearLayout view.
   * @param text1 TextView with id text1
   * @param text2 TextView with id text2
   */
  private DeviceListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView text1,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
  }

  /**
   * Returns the root view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate the layout but do NOT attach to a parent ViewGroup.
   *
   * @param inflater LayoutInflater instance
   * @return Binding object for the inflated view
   */
  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate the layout and optionally attach it to a parent.
   *
   * @param inflater LayoutInflater instance
   * @param parent Optional parent container view
   * @param attachToParent Whether inflated view should be attached to parent
   * @return Binding object for inflated layout
   */
  @NonNull
  public static DeviceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.device_list_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an existing root view to this ViewBinding.
   * Fetches child views using their resource IDs.
   *
   * @param rootView Root view of the layout
   * @return Binding instance for that view
   * @throws NullPointerException If any required view is missing
   */
  @NonNull
  public static DeviceListItemBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break the error names the missing view.
    int id;
    missingId: {
      // text1 is checked first. If both views are missing, only text1 is reported.
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed, so a wrong root type surfaces as
      // ClassCastException, not the missing-view error.
      return new DeviceListItemBinding((LinearLayout) rootView, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
