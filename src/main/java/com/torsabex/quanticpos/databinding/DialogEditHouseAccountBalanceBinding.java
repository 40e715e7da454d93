/*
 * Gives typed access to the views of the dialog_edit_house_account_balance layout, whose root is a
 * CardView. It covers the add and advance controls with their check texts, a balance input, a
 * reason input, current and new balance texts, the top bar and an apply button. inflate builds the
 * tree and hands the root to bind, which looks up each child by id in order and constructs the
 * instance only when every lookup succeeds. Unlike the sibling bindings, dialogBalance is the root
 * card itself, so bind takes it from the root with a cast instead of a lookup.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.torsabex.quanticpos.R;
import com.torsabex.quanticpos.commonui.CustomEditTextXml;

public final class DialogEditHouseAccountBalanceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View barrier;

  @NonNull
  public final AppCompatTextView btnAdd;

  @NonNull
  public final AppCompatTextView btnAdvance;

  @NonNull
  public final MaterialButton btnApplyBalance;

  @NonNull
  public final CardView dialogBalance;

  @NonNull
  public final CustomEditTextXml etBalance;

  @NonNull
  public final EditText etReason;

  @NonNull
  public final AppCompatTextView ivAddCheck;

  @NonNull
  public final AppCompatTextView ivAdvanceCheck;

  @NonNull
  public final DialogCommonTopBarBinding topBarLayout;

  @NonNull
  public final AppCompatTextView tvAmount;

  @NonNull
  public final MaterialTextView tvCurrentBalanceTitle;

  @NonNull
  public final MaterialTextView tvCurrentBalanceValue;

  @NonNull
  public final MaterialTextView tvNewBalanceTitle;

  @NonNull
  public final MaterialTextView tvNewBalanceValue;

  @NonNull
  public final AppCompatTextView tvReason;

  private DialogEditHouseAccountBalanceBinding(@NonNull CardView rootView, @NonNull View barrier,
      @NonNull AppCompatTextView btnAdd, @NonNull AppCompatTextView btnAdvance,
      @NonNull MaterialButton btnApplyBalance, @NonNull CardView dialogBalance,
      @NonNull CustomEditTextXml etBalance, @NonNull EditText etReason,
      @NonNull AppCompatTextView ivAddCheck, @NonNull AppCompatTextView ivAdvanceCheck,
      @NonNull DialogCommonTopBarBinding topBarLayout, @NonNull AppCompatTextView tvAmount,
      @NonNull MaterialTextView tvCurrentBalanceTitle,
      @NonNull MaterialTextView tvCurrentBalanceValue,
      @NonNull MaterialTextView tvNewBalanceTitle, @NonNull MaterialTextView tvNewBalanceValue,
      @NonNull AppCompatTextView tvReason) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnAdd = btnAdd;
    this.btnAdvance = btnAdvance;
    this.btnApplyBalance = btnApplyBalance;
    this.dialogBalance = dialogBalance;
    this.etBalance = etBalance;
    this.etReason = etReason;
    this.ivAddCheck = ivAddCheck;
    this.ivAdvanceCheck = ivAdvanceCheck;
    this.topBarLayout = topBarLayout;
    this.tvAmount = tvAmount;
    this.tvCurrentBalanceTitle = tvCurrentBalanceTitle;
    this.tvCurrentBalanceValue = tvCurrentBalanceValue;
    this.tvNewBalanceTitle = tvNewBalanceTitle;
    this.tvNewBalanceValue = tvNewBalanceValue;
    this.tvReason = tvReason;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditHouseAccountBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container; the returned root is not attached, and the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditHouseAccountBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToRoot is false, and attaching happens through
    // addView below. That call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_house_account_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditHouseAccountBalanceBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Every failed lookup breaks out of this block, skipping the return, so the throw below
    // reports the id set just before that break.
    missingId: {
      id = R.id.barrier;
      // ViewBindings.findChildViewById returns null when rootView is not a ViewGroup, so a root
      // that is not a container is reported as missing this first view.
      View barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      AppCompatTextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnAdvance;
      AppCompatTextView btnAdvance = ViewBindings.findChildViewById(rootView, id);
      if (btnAdvance == null) {
        break missingId;
      }

      id = R.id.btnApplyBalance;
      MaterialButton btnApplyBalance = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyBalance == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root's own id could never be found
      // that way. The root is cast instead, with no id update and no null check, and a root that
      // is not a CardView fails with a ClassCastException.
      CardView dialogBalance = (CardView) rootView;

      id = R.id.etBalance;
      CustomEditTextXml etBalance = ViewBindings.findChildViewById(rootView, id);
      if (etBalance == null) {
        break missingId;
      }

      id = R.id.etReason;
      EditText etReason = ViewBindings.findChildViewById(rootView, id);
      if (etReason == null) {
        break missingId;
      }

      id = R.id.ivAddCheck;
      AppCompatTextView ivAddCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivAddCheck == null) {
        break missingId;
      }

      id = R.id.ivAdvanceCheck;
      AppCompatTextView ivAdvanceCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivAdvanceCheck == null) {
        break missingId;
      }

      id = R.id.topBarLayout;
      // Found as a plain View because it roots an included layout, then wrapped in its own binding
      // below.
      View topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }
      DialogCommonTopBarBinding binding_topBarLayout = DialogCommonTopBarBinding.bind(topBarLayout);

      id = R.id.tvAmount;
      AppCompatTextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvCurrentBalanceTitle;
      MaterialTextView tvCurrentBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentBalanceTitle == null) {
        break missingId;
      }

      id = R.id.tvCurrentBalanceValue;
      MaterialTextView tvCurrentBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentBalanceValue == null) {
        break missingId;
      }

      id = R.id.tvNewBalanceTitle;
      MaterialTextView tvNewBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewBalanceTitle == null) {
        break missingId;
      }

      id = R.id.tvNewBalanceValue;
      MaterialTextView tvNewBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvNewBalanceValue == null) {
        break missingId;
      }

      id = R.id.tvReason;
      AppCompatTextView tvReason = ViewBindings.findChildViewById(rootView, id);
      if (tvReason == null) {
        break missingId;
      }

      // The root is cast to CardView a second time for the rootView field; by this point the
      // earlier cast has already succeeded.
      return new DialogEditHouseAccountBalanceBinding((CardView) rootView, barrier, btnAdd,
          btnAdvance, btnApplyBalance, dialogBalance, etBalance, etReason, ivAddCheck,
          ivAdvanceCheck, binding_topBarLayout, tvAmount, tvCurrentBalanceTitle,
          tvCurrentBalanceValue, tvNewBalanceTitle, tvNewBalanceValue, tvReason);
    }
    // Builds the message from the full resource name, such as one ending in id/tvReason, so the
    // missing view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
