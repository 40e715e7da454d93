package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

/**
 * ViewBinding logic for the customer_presentation layout.
 *
 * This class holds direct references to all view elements
 * defined inside the customer_presentation.
 *
 * Replaces findViewById() calls for clean and type-safe access.
 */
public final class CustomerPresentationBinding implements ViewBinding {
  /**
   * Root view of the inflated layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Root container layout.
   */
  @NonNull
  public final ConstraintLayout displayLayout;

  /**
   * Logo image view.
   */
  @NonNull
  public final ImageView ivLogo;

  /**
   * Welcome text view.
   */
  @NonNull
  public final TextView tvWelcome;

  /**
   * Private constructor used by bind() and inflate().
   *
   * @param rootView The inflated root layout.
   * @param displayLayout Root container layout.
   * @param ivLogo Logo image view.
   * @param tvWelcome Welcome text view.
   */
  private CustomerPresentationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout displayLayout, @NonNull ImageView ivLogo,
      @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.displayLayout = displayLayout;
    this.ivLogo = ivLogo;
    this.tvWelcome = tvWelcome;
  }

  /**
   * Returns the root layout view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into a ViewBinding object.
   * This version attaches the view to no parent by default.
   */
  @NonNull
  public static CustomerPresentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and optionally attaches it to the parent view.
   *
   * @param inflater Layout inflater instance.
   * @param parent Parent ViewGroup where the inflated view will be added.
   * @param attachToParent If true, attaches inflated view to the parent.
   * @return Binding object containing references to all child views.
   */
  @NonNull
  public static CustomerPresentationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.customer_presentation, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the view hierarchy into fields of this class.
   *
   * @param rootView The inflated layout view.
   * @return Instance of CustomerPresentationBinding.
   * @throws NullPointerException Thrown if a required view is not found.
   */
  @NonNull
  public static CustomerPresentationBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break the error names the view that was
    // missing.
    int id;
    missingId: {
      // The root itself is the display layout, so it is cast rather than looked up. A
      // non-ConstraintLayout root throws ClassCastException before any child lookup.
      ConstraintLayout displayLayout = (ConstraintLayout) rootView;

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // rootView and displayLayout are the same object.
      return new CustomerPresentationBinding((ConstraintLayout) rootView, displayLayout, ivLogo,
          tvWelcome);
    }
    // Missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
