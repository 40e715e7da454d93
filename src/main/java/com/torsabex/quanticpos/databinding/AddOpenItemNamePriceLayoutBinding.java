/*
 * Binds the views of the add_open_item_name_price_layout layout to typed fields, so callers can
 * reach the digit fields, clear and delete text views, negative checkbox, item name input, amount
 * text and a nested top bar directly. Both inflate overloads end in bind, and bind can also be
 * called alone on a root that is already inflated. bind looks up each required child by id in a
 * fixed order, stops at the first one that is missing, and throws with that view's resource name.
 * The inflated root serves as both rootView and parentLayout, and the top bar is wrapped in its
 * own DialogCommonTopBarBinding.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torsabex.quanticpos.R;

/**
 * Binding class for the add_open_item_name_price_layout.
 * This class contains all view references for binding layout views directly without using findViewById.
 */
public final class AddOpenItemNamePriceLayoutBinding implements ViewBinding {
  /** Root view reference */
  @NonNull
  private final ConstraintLayout rootView;

  /** Button references */
  @NonNull
  public final AppCompatTextView btnClear, btnDel;

  /**
   * The ten digit-named fields are typed AppCompatEditText, so the views under these ids must be
   * EditText-compatible; otherwise the generic result of findChildViewById fails its cast with
   * ClassCastException at assignment.
   */
  @NonNull
  public final AppCompatEditText btnEight, btnFive, btnFour, btnNine, btnOne, btnSeven,
      btnSix, btnThree, btnTwo, btnZero;

  /** Layout references */
  @NonNull
  public final ConstraintLayout contentView, numberContainer, parentLayout;

  /** TextInput and CheckBox references */
  @NonNull
  public final CheckBox isNegativeCheckBox;

  /**
   * This field is looked up by the snake_case id item_name_layout, unlike the camelCase ids used
   * for the other views.
   */
  @NonNull
  public final TextInputLayout itemNameLayout;

  @NonNull
  public final TextInputEditText txtItemName;

  /** Top bar binding for reusable dialog header */
  @NonNull
  public final DialogCommonTopBarBinding topbar;

  /** Amount text view */
  @NonNull
  public final AppCompatTextView tvAmount;

  /** Private Constructor */
  private AddOpenItemNamePriceLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView btnClear, @NonNull AppCompatTextView btnDel,
      @NonNull AppCompatEditText btnEight, @NonNull AppCompatEditText btnFive,
      @NonNull AppCompatEditText btnFour, @NonNull AppCompatEditText btnNine,
      @NonNull AppCompatEditText btnOne, @NonNull AppCompatEditText btnSeven,
      @NonNull AppCompatEditText btnSix, @NonNull AppCompatEditText btnThree,
      @NonNull AppCompatEditText btnTwo, @NonNull AppCompatEditText btnZero,
      @NonNull ConstraintLayout contentView, @NonNull CheckBox isNegativeCheckBox,
      @NonNull TextInputLayout itemNameLayout, @NonNull ConstraintLayout numberContainer,
      @NonNull ConstraintLayout parentLayout, @NonNull DialogCommonTopBarBinding topbar,
      @NonNull AppCompatTextView tvAmount, @NonNull TextInputEditText txtItemName) {

    // bind passes the same root object for rootView and parentLayout, so both fields refer to one
    // ConstraintLayout.
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnDel = btnDel;
    this.btnEight = btnEight;
    this.btnFive = btnFive;
    this.btnFour = btnFour;
    this.btnNine = btnNine;
    this.btnOne = btnOne;
    this.btnSeven = btnSeven;
    this.btnSix = btnSix;
    this.btnThree = btnThree;
    this.btnTwo = btnTwo;
    this.btnZero = btnZero;
    this.contentView = contentView;
    this.isNegativeCheckBox = isNegativeCheckBox;
    this.itemNameLayout = itemNameLayout;
    this.numberContainer = numberContainer;
    this.parentLayout = parentLayout;
    this.topbar = topbar;
    this.tvAmount = tvAmount;
    this.txtItemName = txtItemName;
  }

  /**
   * Returns the inflated root, which is the same instance as parentLayout.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /** Inflate layout without parent */
  @NonNull
  public static AddOpenItemNamePriceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Because the parent is null, the inflater has no parent to build layout params from, so the
    // root's layout_ attributes are not applied until the view is added to a container.
    return inflate(inflater, null, false);
  }

  /** Inflate layout and optionally attach to parent */
  @NonNull
  public static AddOpenItemNamePriceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, which is what bind needs to cast. The parent is used only to build the root's layout
    // params.
    View root = inflater.inflate(R.layout.add_open_item_name_price_layout, parent, false);
    // If attachToParent is true while parent is null, addView throws a NullPointerException before
    // any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Bind all views from the inflated layout */
  @NonNull
  public static AddOpenItemNamePriceLayoutBinding bind(@NonNull View rootView) {
    // id holds the last id that was tried, so after a break the exception names exactly the view
    // that was missing.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below, and success returns
    // from inside it. For example, if btnDel is absent, id stays R.id.btnDel and the message ends
    // with its resource name in the form package:id/btnDel.
    missingId: {
      // Map all views to binding references
      id = R.id.btnClear;
      AppCompatTextView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null)
        break missingId;

      id = R.id.btnDel;
      AppCompatTextView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null)
        break missingId;

      id = R.id.btnEight;
      AppCompatEditText btnEight = ViewBindings.findChildViewById(rootView, id);
      if (btnEight == null)
        break missingId;

      id = R.id.btnFive;
      AppCompatEditText btnFive = ViewBindings.findChildViewById(rootView, id);
      if (btnFive == null)
        break missingId;

      id = R.id.btnFour;
      AppCompatEditText btnFour = ViewBindings.findChildViewById(rootView, id);
      if (btnFour == null)
        break missingId;

      id = R.id.btnNine;
      AppCompatEditText btnNine = ViewBindings.findChildViewById(rootView, id);
      if (btnNine == null)
        break missingId;

      id = R.id.btnOne;
      AppCompatEditText btnOne = ViewBindings.findChildViewById(rootView, id);
      if (btnOne == null)
        break missingId;

      id = R.id.btnSeven;
      AppCompatEditText btnSeven = ViewBindings.findChildViewById(rootView, id);
      if (btnSeven == null)
        break missingId;

      id = R.id.btnSix;
      AppCompatEditText btnSix = ViewBindings.findChildViewById(rootView, id);
      if (btnSix == null)
        break missingId;

      id = R.id.btnThree;
      AppCompatEditText btnThree = ViewBindings.findChildViewById(rootView, id);
      if (btnThree == null)
        break missingId;

      id = R.id.btnTwo;
      AppCompatEditText btnTwo = ViewBindings.findChildViewById(rootView, id);
      if (btnTwo == null)
        break missingId;

      id = R.id.btnZero;
      AppCompatEditText btnZero = ViewBindings.findChildViewById(rootView, id);
      if (btnZero == null)
        break missingId;

      id = R.id.contentView;
      ConstraintLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null)
        break missingId;

      id = R.id.isNegativeCheckBox;
      CheckBox isNegativeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (isNegativeCheckBox == null)
        break missingId;

      id = R.id.item_name_layout;
      TextInputLayout itemNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemNameLayout == null)
        break missingId;

      id = R.id.numberContainer;
      ConstraintLayout numberContainer = ViewBindings.findChildViewById(rootView, id);
      if (numberContainer == null)
        break missingId;

      // The root is cast without an id lookup, and only after sixteen successful lookups. A root
      // that is not a ConstraintLayout therefore fails with ClassCastException rather than the
      // missing-view NullPointerException.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.topbar;
      // The top bar is found as a plain View and then handed to the nested binding, which casts it
      // to ConstraintLayout and checks its own children.
      View topbarView = ViewBindings.findChildViewById(rootView, id);
      if (topbarView == null)
        break missingId;
      // A missing child inside the top bar throws from DialogCommonTopBarBinding.bind with that
      // child's id, bypassing this block's missingId handling.
      DialogCommonTopBarBinding topbar = DialogCommonTopBarBinding.bind(topbarView);

      id = R.id.tvAmount;
      AppCompatTextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null)
        break missingId;

      id = R.id.txtItemName;
      TextInputEditText txtItemName = ViewBindings.findChildViewById(rootView, id);
      if (txtItemName == null)
        break missingId;

      // Return binding object
      return new AddOpenItemNamePriceLayoutBinding(parentLayout, btnClear, btnDel, btnEight,
          btnFive, btnFour, btnNine, btnOne, btnSeven, btnSix, btnThree, btnTwo, btnZero,
          contentView, isNegativeCheckBox, itemNameLayout, numberContainer, parentLayout,
          topbar, tvAmount, txtItemName);
    }
    // Throw exception if view not found
    String missingId = rootView.getResources().getResourceName(id);
    // A layout variant that lacks any required view fails here at bind time, so no binding is ever
    // created with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
