/*
 * Wraps the inflated price-check dialog layout and holds typed references to its buttons, card,
 * text views and included top bar, so callers reach these views without repeated lookups. Both
 * inflate overloads build the view tree and pass its root to bind. bind resolves each id in a
 * fixed order, wraps the top bar in its own binding, and throws if any view is absent. The private
 * constructor only stores what bind found, so an instance exists only when every view was present.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.torsabex.quanticpos.R;

public final class DialogPriceCheckLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAddCart;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final CardView dialogBalance;

  /**
   * Not a view but the binding of the included top bar, built by bind from the child with id
   * topBarLayout.
   */
  @NonNull
  public final DialogCommonTopBarBinding topBarLayout;

  @NonNull
  public final MaterialTextView tvName;

  @NonNull
  public final MaterialTextView tvPriceValue;

  @NonNull
  public final MaterialTextView tvUPC;

  private DialogPriceCheckLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAddCart, @NonNull MaterialButton btnCancel,
      @NonNull CardView dialogBalance, @NonNull DialogCommonTopBarBinding topBarLayout,
      @NonNull MaterialTextView tvName, @NonNull MaterialTextView tvPriceValue,
      @NonNull MaterialTextView tvUPC) {
    this.rootView = rootView;
    this.btnAddCart = btnAddCart;
    this.btnCancel = btnCancel;
    this.dialogBalance = dialogBalance;
    this.topBarLayout = topBarLayout;
    this.tvName = tvName;
    this.tvPriceValue = tvPriceValue;
    this.tvUPC = tvUPC;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPriceCheckLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPriceCheckLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies layout params here. The addView
    // below does the attaching, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_price_check_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPriceCheckLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    missingId: {
      id = R.id.btnAddCart;
      MaterialButton btnAddCart = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCart == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.dialogBalance;
      CardView dialogBalance = ViewBindings.findChildViewById(rootView, id);
      if (dialogBalance == null) {
        break missingId;
      }

      id = R.id.topBarLayout;
      View topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }
      // The found include root is wrapped in its own binding before the remaining lookups run, and
      // that binding becomes topBarLayout.
      DialogCommonTopBarBinding binding_topBarLayout = DialogCommonTopBarBinding.bind(topBarLayout);

      id = R.id.tvName;
      MaterialTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPriceValue;
      MaterialTextView tvPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceValue == null) {
        break missingId;
      }

      id = R.id.tvUPC;
      MaterialTextView tvUPC = ViewBindings.findChildViewById(rootView, id);
      if (tvUPC == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new DialogPriceCheckLayoutBinding((ConstraintLayout) rootView, btnAddCart, btnCancel,
          dialogBalance, binding_topBarLayout, tvName, tvPriceValue, tvUPC);
    }
    // Turns the int id into its full resource name. For example, if btnAddCart was found but
    // btnCancel was not, id still holds R.id.btnCancel, so the message ends in
    // package:id/btnCancel. Only the first missing view is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
