/*
 * Gives typed access to the views of the dialog_connect_pay_balance layout, so callers can reach
 * the proceed button, the balance card, the shared top bar and the balance, name, email and phone
 * texts without repeated lookups. Either inflate overload builds the view tree and passes its root
 * to bind. bind finds every required child by id in a fixed order and only then calls the private
 * constructor. If a child is missing, bind throws instead of returning a partly filled object, so
 * every public field is set once an instance exists.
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

public final class DialogConnectPayBalanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnProceed;

  @NonNull
  public final CardView dialogBalance;

  @NonNull
  public final DialogCommonTopBarBinding topBarLayout;

  @NonNull
  public final MaterialTextView tvBalanceTitle;

  @NonNull
  public final MaterialTextView tvBalanceValue;

  @NonNull
  public final MaterialTextView tvEmail;

  @NonNull
  public final MaterialTextView tvName;

  @NonNull
  public final MaterialTextView tvPhone;

  private DialogConnectPayBalanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnProceed, @NonNull CardView dialogBalance,
      @NonNull DialogCommonTopBarBinding topBarLayout, @NonNull MaterialTextView tvBalanceTitle,
      @NonNull MaterialTextView tvBalanceValue, @NonNull MaterialTextView tvEmail,
      @NonNull MaterialTextView tvName, @NonNull MaterialTextView tvPhone) {
    this.rootView = rootView;
    this.btnProceed = btnProceed;
    this.dialogBalance = dialogBalance;
    this.topBarLayout = topBarLayout;
    this.tvBalanceTitle = tvBalanceTitle;
    this.tvBalanceValue = tvBalanceValue;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConnectPayBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root gets no layout params from a container; the
    // caller must place getRoot() itself, for example as a dialog's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConnectPayBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater give the root layout params
    // that suit the parent's type without adding it. Attaching is done separately below, so when
    // attachToParent is true the parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_connect_pay_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConnectPayBalanceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Any break leaves this labeled block, skips the return and falls through to the error code
    // below. The id reported is therefore the first view not found, in the order checked.
    missingId: {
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

      id = R.id.topBarLayout;
      // Found as a plain View because it is the root of an included layout, then wrapped in its
      // own binding on the following line.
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

      id = R.id.tvEmail;
      MaterialTextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvName;
      MaterialTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      MaterialTextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException rather than a missing-view error.
      return new DialogConnectPayBalanceBinding((ConstraintLayout) rootView, btnProceed,
          dialogBalance, binding_topBarLayout, tvBalanceTitle, tvBalanceValue, tvEmail, tvName,
          tvPhone);
    }
    // getResourceName returns the full package:type/entry name, so a missing tvPhone is reported
    // by a name ending in id/tvPhone rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
