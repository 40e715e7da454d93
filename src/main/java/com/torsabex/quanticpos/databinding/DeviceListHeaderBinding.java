package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torsabex.quanticpos.R;

/**
 * View Binding class for device_list_header layout.
 * Provides safe and direct access to the root view of the layout
 * without manually calling findViewById().
 */
public final class DeviceListHeaderBinding implements ViewBinding {
  /** Root view of this layout binding */
  @NonNull
  private final LinearLayout rootView;

  /** Private constructor - prevents creating objects directly */
  private DeviceListHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  /**
   * Returns the root view of this binding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and returns its binding.
   *
   * @param inflater LayoutInflater used to inflate the view
   * @return The binding object for the inflated layout
   */
  @NonNull
  public static DeviceListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout into a parent ViewGroup (optional) and returns its binding.
   *
   * @param inflater LayoutInflater used to inflate the view
   * @param parent Optional parent view to which this root view will be attached
   * @param attachToParent If true, attaches the inflated view automatically to the parent
   * @return Binding for the provided layout
   */
  @NonNull
  public static DeviceListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.device_list_header, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the already inflated view to the corresponding view class.
   *
   * @param rootView The root view of the inflated layout
   * @return Binding object for the given root view
   * @throws NullPointerException if rootView is null
   */
  @NonNull
  public static DeviceListHeaderBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time. Without this check, a null root would pass the cast
    // and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child views are looked up, so the only other failure is a root that is not a
    // LinearLayout, which throws ClassCastException.
    return new DeviceListHeaderBinding((LinearLayout) rootView);
  }
}
