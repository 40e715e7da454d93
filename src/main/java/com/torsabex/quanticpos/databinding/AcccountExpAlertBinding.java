package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

/**
 * ViewBinding wrapper class for layout {@code R.layout.acccount_exp_alert}.
 * This class holds the view binding logic used to access UI components inside the layout.
 */
public final class AcccountExpAlertBinding implements ViewBinding {
  /** Root view of the binding layout */
  private final ConstraintLayout rootView;

  /** Main parent layout */
  public final ConstraintLayout parentLayout;

  /** Text view for alert message */
  public final AppCompatTextView tvAlert;

  /** Text view for close/cross button */
  public final AppCompatTextView tvCross;

  /** Subtitle text view */
  public final AppCompatTextView tvSubTitle;

  /** Title text view */
  public final AppCompatTextView tvTitle;

  /**
   * Private constructor - objects of this class are created using bind() or inflate() methods.
   *
   * @param rootView The root view of the inflated layout
   * @param parentLayout The main parent layout
   * @param tvAlert Alert text view
   * @param tvCross Cross/close text view
   * @param tvSubTitle Subtitle text view
   * @param tvTitle Title text view
   */
  private AcccountExpAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout parentLayout, @NonNull AppCompatTextView tvAlert,
      @NonNull AppCompatTextView tvCross, @NonNull AppCompatTextView tvSubTitle,
      @NonNull AppCompatTextView tvTitle) {
    // rootView and parentLayout always hold the same object, because bind() passes the root view
    // for both arguments.
    this.rootView = rootView;
    this.parentLayout = parentLayout;
    this.tvAlert = tvAlert;
    this.tvCross = tvCross;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  /** @return The root view of the inflated layout. */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout and creates a binding object.
   *
   * @param inflater Layout inflater
   * @return AcccountExpAlertBinding instance
   */
  @NonNull
  public static AcccountExpAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, attaches it to parent (if required), and creates a binding object.
   *
   * @param inflater Layout inflater
   * @param parent Root view where inflated layout will be attached
   * @param attachToParent Whether to attach to parent immediately
   * @return AcccountExpAlertBinding instance
   */
  @NonNull
  public static AcccountExpAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root. The
    // actual attach is left to the explicit addView below.
    View root = inflater.inflate(R.layout.acccount_exp_alert, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true. A null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a specific root view and maps its child views into fields.
   *
   * @param rootView The inflated/returned passed view
   * @return AcccountExpAlertBinding instance
   * @throws NullPointerException If any required view is missing
   */
  @NonNull
  public static AcccountExpAlertBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break it names exactly the view that was
    // not found.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view error.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.tvAlert;
      AppCompatTextView tvAlert = ViewBindings.findChildViewById(rootView, id);
      if (tvAlert == null) {
        break missingId;
      }

      id = R.id.tvCross;
      AppCompatTextView tvCross = ViewBindings.findChildViewById(rootView, id);
      if (tvCross == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new AcccountExpAlertBinding((ConstraintLayout) rootView, parentLayout, tvAlert,
          tvCross, tvSubTitle, tvTitle);
    }
    // Reached only through a break. The full resource name makes the message point at the one
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
