package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.torsabex.quanticpos.R;

/**
 * ViewBinding class for the top-bar layout included in dialogs.
 * This allows strongly typed access to views inside the component
 * without using traditional findViewById().
 */
public final class DialogCommonTopBarBinding implements ViewBinding {

  /**
   * Root layout reference of this binding.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Apply button text view.
   */
  @NonNull
  public final MaterialTextView applyTv;

  /**
   * Apply button container view.
   */
  @NonNull
  public final ConstraintLayout btnApply;

  /**
   * Top bar container.
   */
  @NonNull
  public final ConstraintLayout dialogTopBar;

  /**
   * Close button / icon.
   */
  @NonNull
  public final MaterialTextView ivClose;

  /**
   * Tick / apply icon.
   */
  @NonNull
  public final MaterialTextView ivTick;

  /**
   * Dialogue title heading.
   */
  @NonNull
  public final MaterialTextView tvTitle;

  /**
   * Private constructor to create binding object.
   *
   * @param rootView Root view of the included layout.
   * @param applyTv Label text of apply action.
   * @param btnApply Container wrapping the apply action.
   * @param dialogTopBar Main top bar layout.
   * @param ivClose Close icon element.
   * @param ivTick Confirmation tick icon.
   * @param tvTitle Screen title text view.
   */
  private DialogCommonTopBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView applyTv, @NonNull ConstraintLayout btnApply,
      @NonNull ConstraintLayout dialogTopBar, @NonNull MaterialTextView ivClose,
      @NonNull MaterialTextView ivTick, @NonNull MaterialTextView tvTitle) {
    // rootView and dialogTopBar always hold the same object, because bind() passes the root for
    // both.
    this.rootView = rootView;
    this.applyTv = applyTv;
    this.btnApply = btnApply;
    this.dialogTopBar = dialogTopBar;
    this.ivClose = ivClose;
    this.ivTick = ivTick;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root object for this binding.
   * Required by the ViewBinding interface.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the include layout without attaching to a parent.
   *
   * @param inflater LayoutInflater used to inflate views.
   * @return New binding instance.
   */
  @NonNull
  public static DialogCommonTopBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the include layout.
   *
   * @param inflater LayoutInflater instance.
   * @param parent Parent view (optional).
   * @param attachToParent Whether to attach the inflated view to the parent.
   * @return The created binding object.
   */
  @NonNull
  public static DialogCommonTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach=false lets the parent generate layout params for the root.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_common_top_bar, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds provided root view to this class' fields.
   *
   * @param rootView Root view of the inflated layout.
   * @return New instance of this Binding class.
   * @throws NullPointerException If any required view is missing.
   */
  @NonNull
  public static DialogCommonTopBarBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break the error names the view that was
    // missing. Callers binding an included top bar receive this error directly.
    int id;
    missingId: {
      // Views are checked in this order, and only the first missing one is reported.
      id = R.id.applyTv;
      MaterialTextView applyTv = ViewBindings.findChildViewById(rootView, id);
      if (applyTv == null) {
        break missingId;
      }

      id = R.id.btnApply;
      ConstraintLayout btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      // The top bar container is the root itself, so it is cast rather than found by ID. A
      // non-ConstraintLayout root throws ClassCastException after the first two lookups.
      ConstraintLayout dialogTopBar = (ConstraintLayout) rootView;

      id = R.id.ivClose;
      MaterialTextView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivTick;
      MaterialTextView ivTick = ViewBindings.findChildViewById(rootView, id);
      if (ivTick == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as dialogTopBar.
      return new DialogCommonTopBarBinding((ConstraintLayout) rootView, applyTv, btnApply,
          dialogTopBar, ivClose, ivTick, tvTitle);
    }
    // Reached only through a break. The resource name identifies which child of the top bar is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
