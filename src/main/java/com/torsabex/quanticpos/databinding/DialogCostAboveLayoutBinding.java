/*
 * Gives typed access to the views of the dialog_cost_above_layout layout: a proceed control, the
 * balance card, the shared top bar, the tvAMTLabel, tvCostPrice, tvOR, tvPerLabel and tvPrice
 * texts, and the two editable inputs txtAMT and txtPercent. The inflate overloads create the view
 * tree and hand its root to bind. bind looks up each required child by id in a fixed order and
 * builds the instance only after all lookups succeed. A missing child ends in an exception naming
 * its id, so no instance with unset fields is ever returned.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.torsabex.quanticpos.R;

public final class DialogCostAboveLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView btnProceed;

  @NonNull
  public final CardView dialogBalance;

  @NonNull
  public final DialogCommonTopBarBinding topBarLayout;

  @NonNull
  public final MaterialTextView tvAMTLabel;

  @NonNull
  public final MaterialTextView tvCostPrice;

  @NonNull
  public final MaterialTextView tvOR;

  @NonNull
  public final MaterialTextView tvPerLabel;

  @NonNull
  public final MaterialTextView tvPrice;

  @NonNull
  public final TextInputEditText txtAMT;

  @NonNull
  public final TextInputEditText txtPercent;

  private DialogCostAboveLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView btnProceed, @NonNull CardView dialogBalance,
      @NonNull DialogCommonTopBarBinding topBarLayout, @NonNull MaterialTextView tvAMTLabel,
      @NonNull MaterialTextView tvCostPrice, @NonNull MaterialTextView tvOR,
      @NonNull MaterialTextView tvPerLabel, @NonNull MaterialTextView tvPrice,
      @NonNull TextInputEditText txtAMT, @NonNull TextInputEditText txtPercent) {
    this.rootView = rootView;
    this.btnProceed = btnProceed;
    this.dialogBalance = dialogBalance;
    this.topBarLayout = topBarLayout;
    this.tvAMTLabel = tvAMTLabel;
    this.tvCostPrice = tvCostPrice;
    this.tvOR = tvOR;
    this.tvPerLabel = tvPerLabel;
    this.tvPrice = tvPrice;
    this.txtAMT = txtAMT;
    this.txtPercent = txtPercent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCostAboveLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container; the returned root must be added to a window or view by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCostAboveLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params; attachToRoot
    // stays false and the explicit addView below does the attaching. A null parent with
    // attachToParent true would reach addView on null.
    View root = inflater.inflate(R.layout.dialog_cost_above_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCostAboveLayoutBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    // A break anywhere inside jumps past the return to the throw below, leaving id set to the view
    // that was not found.
    missingId: {
      id = R.id.btnProceed;
      MaterialTextView btnProceed = ViewBindings.findChildViewById(rootView, id);
      if (btnProceed == null) {
        break missingId;
      }

      id = R.id.dialogBalance;
      CardView dialogBalance = ViewBindings.findChildViewById(rootView, id);
      if (dialogBalance == null) {
        break missingId;
      }

      id = R.id.topBarLayout;
      // The included top bar is fetched as a plain View and then wrapped by
      // DialogCommonTopBarBinding.bind on the next line.
      View topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }
      DialogCommonTopBarBinding binding_topBarLayout = DialogCommonTopBarBinding.bind(topBarLayout);

      id = R.id.tvAMTLabel;
      MaterialTextView tvAMTLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAMTLabel == null) {
        break missingId;
      }

      id = R.id.tvCostPrice;
      MaterialTextView tvCostPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvCostPrice == null) {
        break missingId;
      }

      id = R.id.tvOR;
      MaterialTextView tvOR = ViewBindings.findChildViewById(rootView, id);
      if (tvOR == null) {
        break missingId;
      }

      id = R.id.tvPerLabel;
      MaterialTextView tvPerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPerLabel == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      MaterialTextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.txtAMT;
      TextInputEditText txtAMT = ViewBindings.findChildViewById(rootView, id);
      if (txtAMT == null) {
        break missingId;
      }

      id = R.id.txtPercent;
      TextInputEditText txtPercent = ViewBindings.findChildViewById(rootView, id);
      if (txtPercent == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type would
      // fail here with a ClassCastException.
      return new DialogCostAboveLayoutBinding((ConstraintLayout) rootView, btnProceed, dialogBalance,
          binding_topBarLayout, tvAMTLabel, tvCostPrice, tvOR, tvPerLabel, tvPrice, txtAMT,
          txtPercent);
    }
    // The full resource name, such as one ending in id/txtPercent, makes the missing view
    // identifiable in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
