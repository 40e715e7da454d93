package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.torsabex.quanticpos.R;

/**
 * Binding class for the activity_main layout.
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class ActivityMainBinding implements ViewBinding {
  /** Root view of the layout */
  @NonNull
  private final DrawerLayout rootView;

  /** Reference to the parent DrawerLayout */
  @NonNull
  public final DrawerLayout parentView;

  /** Private constructor to prevent instantiation */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout parentView) {
    this.rootView = rootView;
    this.parentView = parentView;
  }

  /**
   * Returns the root view of the inflated layout.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into a ViewBinding object.
   *
   * @param inflater Layout inflater
   * @return ActivityMainBinding object
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout into a ViewBinding object and optionally attaches it to the parent.
   *
   * @param inflater       Layout inflater
   * @param parent         Parent view to attach to
   * @param attachToParent Whether to attach to the parent
   * @return ActivityMainBinding object
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the layout's views to the corresponding fields.
   *
   * @param rootView The root view of the layout
   * @return ActivityMainBinding object with all views bound
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time. Without this check, the cast below would let a null
    // root through into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Bind the root view
    DrawerLayout parentView = (DrawerLayout) rootView;

    // Root and parentView are the same DrawerLayout. A root of any other type throws
    // ClassCastException here.
    return new ActivityMainBinding((DrawerLayout) rootView, parentView);
  }
}
