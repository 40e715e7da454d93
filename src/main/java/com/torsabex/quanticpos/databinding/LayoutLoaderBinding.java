/*
 * Binds a loader overlay layout to typed fields: two image views, a message text, a cancel text
 * and an inner container. inflate builds the tree and calls bind, which finds the five child ids
 * in order and throws with the name of the first missing one. The constructor only stores the
 * results.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.torsabex.quanticpos.R;

public final class LayoutLoaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView btnCancel;

  @NonNull
  public final ImageView ivInnerLoader;

  @NonNull
  public final ImageView ivOuterLoader;

  @NonNull
  public final ConstraintLayout topView;

  @NonNull
  public final MaterialTextView tvMessage;

  private LayoutLoaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView btnCancel, @NonNull ImageView ivInnerLoader,
      @NonNull ImageView ivOuterLoader, @NonNull ConstraintLayout topView,
      @NonNull MaterialTextView tvMessage) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.ivInnerLoader = ivInnerLoader;
    this.ivOuterLoader = ivOuterLoader;
    this.topView = topView;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the overlay root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The addView below does any attaching, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoaderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    missingId: {
      id = R.id.btnCancel;
      MaterialTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.ivInnerLoader;
      ImageView ivInnerLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivInnerLoader == null) {
        break missingId;
      }

      id = R.id.ivOuterLoader;
      ImageView ivOuterLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivOuterLoader == null) {
        break missingId;
      }

      id = R.id.topView;
      ConstraintLayout topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      MaterialTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // All five lookups succeeded; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new LayoutLoaderBinding((ConstraintLayout) rootView, btnCancel, ivInnerLoader,
          ivOuterLoader, topView, tvMessage);
    }
    // For example, if both loader images were found but topView was not, id holds R.id.topView.
    // The message then names only topView, even when tvMessage is absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
