/*
 * Gives typed access to the views of the dialog_ebt_balance layout: cancel and proceed buttons,
 * the balance card, the shared top bar, the balance title and value texts, and the ivInsufficient
 * and tvInsufficient texts. Callers create it through inflate, which builds the view tree and
 * passes its root to bind, or call bind directly on an existing tree. bind resolves each required
 * child by id in declaration order and constructs the instance only when none is missing.
 * Otherwise it throws an exception naming the first missing id, so a returned binding never holds
 * unset fields.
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

public final class DialogEbtBalanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnProceed;

  @NonNull
  public final CardView dialogBalance;

  @NonNull
  public final MaterialTextView ivInsufficient;

  @NonNull
  public final DialogCommonTopBarBinding topBarLayout;

  @NonNull
  public final MaterialTextView tvBalanceTitle;

  @NonNull
  public final MaterialTextView tvBalanceValue;

  @NonNull
  public final MaterialTextView tvInsufficient;

  private DialogEbtBalanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnProceed,
      @NonNull CardView dialogBalance, @NonNull MaterialTextView ivInsufficient,
      @NonNull DialogCommonTopBarBinding topBarLayout, @NonNull MaterialTextView tvBalanceTitle,
      @NonNull MaterialTextView tvBalanceValue, @NonNull MaterialTextView tvInsufficient) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnProceed = btnProceed;
    this.dialogBalance = dialogBalance;
    this.ivInsufficient = ivInsufficient;
    this.topBarLayout = topBarLayout;
    this.tvBalanceTitle = tvBalanceTitle;
    this.tvBalanceValue = tvBalanceValue;
    this.tvInsufficient = tvInsufficient;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEbtBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEbtBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing over the parent while attachToRoot is false gives the root parent-specific layout
    // params without adding it. The addView call below then attaches it only when asked, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_ebt_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEbtBalanceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // If any lookup fails, a break exits this block past the return, and control reaches the throw
    // with id still set to the failed lookup.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnProceed;
      MaterialButton btnProceed = ViewBindings.findChildViewById(rootView, id);
      if (btnProceed == null) {
        break missingId;
      }

      id = R.id.dialogBalance;
      CardView dialogBalance = ViewBindings.findChildViewById(rootView, id);
      if (dialogBalance == null) {
        break missingId;
      }

      id = R.id.ivInsufficient;
      MaterialTextView ivInsufficient = ViewBindings.findChildViewById(rootView, id);
      if (ivInsufficient == null) {
        break missingId;
      }

      id = R.id.topBarLayout;
      // The top bar is an included layout, so it is fetched as a plain View and bound to its own
      // binding class next.
      View topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }
      DialogCommonTopBarBinding binding_topBarLayout = DialogCommonTopBarBinding.bind(topBarLayout);

      id = R.id.tvBalanceTitle;
      MaterialTextView tvBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceTitle == null) {
        break missingId;
      }

      id = R.id.tvBalanceValue;
      MaterialTextView tvBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceValue == null) {
        break missingId;
      }

      id = R.id.tvInsufficient;
      MaterialTextView tvInsufficient = ViewBindings.findChildViewById(rootView, id);
      if (tvInsufficient == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // here.
      return new DialogEbtBalanceBinding((ConstraintLayout) rootView, btnCancel, btnProceed,
          dialogBalance, ivInsufficient, binding_topBarLayout, tvBalanceTitle, tvBalanceValue,
          tvInsufficient);
    }
    // Turns the numeric id into its package:id/entry name so the exception message identifies
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
