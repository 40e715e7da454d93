package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torsabex.quanticpos.R;

/**
 * Binding class for the activity_without_drawer layout.
 * This class binds the layout XML file to a Java object, allowing
 * direct access to all views in the layout without findViewById().
 */
public final class ActivityWithoutDrawerBinding implements ViewBinding {
  /** Root view of the layout */
  @NonNull
  private final ConstraintLayout rootView;

  /** Reference to the parent ConstraintLayout */
  @NonNull
  public final ConstraintLayout parentView;

  /** Private constructor to prevent direct instantiation */
  private ActivityWithoutDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout parentView) {
    this.rootView = rootView;
    this.parentView = parentView;
  }

  /**
   * Returns the root view of the inflated layout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into a ViewBinding object.
   *
   * @param inflater LayoutInflater used to inflate the layout
   * @return ActivityWithoutDrawerBinding object for the inflated layout
   */
  @NonNull
  public static ActivityWithoutDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout into a ViewBinding object and optionally attaches it to the parent.
   *
   * @param inflater       LayoutInflater used to inflate the layout
   * @param parent         Parent view to attach to (if required)
   * @param attachToParent Whether to attach to the parent view
   * @return ActivityWithoutDrawerBinding object for the inflated layout
   */
  @NonNull
  public static ActivityWithoutDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_without_drawer, parent, false);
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
   * @return ActivityWithoutDrawerBinding object with all views bound
   */
  @NonNull
  public static ActivityWithoutDrawerBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time. A null root would otherwise pass through the cast and
    // end up stored in the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException. rootView and parentView end
    // up as the same object.
    ConstraintLayout parentView = (ConstraintLayout) rootView;

    return new ActivityWithoutDrawerBinding((ConstraintLayout) rootView, parentView);
  }
}
