/*
 * Binds the launcher screen, whose root must be a ConstraintLayout, exposing its logo, labels,
 * code entry field and entry button. Both inflate overloads inflate the layout and pass the root
 * to bind. bind looks up all five views by id and either builds the binding or throws, naming the
 * first view it could not find.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.torsabex.quanticpos.R;

public final class LayoutPosLauncherBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout. The cast in bind fails if the layout root has
   * another type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnEnterCode;

  @NonNull
  public final AppCompatEditText etEnterCode;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final MaterialTextView tvEnterLaunchCode;

  @NonNull
  public final MaterialTextView tvLaunchCode;

  /**
   * Called only by bind, once every view has been found.
   */
  private LayoutPosLauncherBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull MaterialButton btnEnterCode,
                                   @NonNull AppCompatEditText etEnterCode, @NonNull ImageView ivLogo,
                                   @NonNull MaterialTextView tvEnterLaunchCode,
                                   @NonNull MaterialTextView tvLaunchCode) {
    this.rootView = rootView;
    this.btnEnterCode = btnEnterCode;
    this.etEnterCode = etEnterCode;
    this.ivLogo = ivLogo;
    this.tvEnterLaunchCode = tvEnterLaunchCode;
    this.tvLaunchCode = tvLaunchCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPosLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPosLauncherBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, only shapes the root's LayoutParams here. Attaching happens separately
    // so that bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.layout_pos_launcher, parent, false);
    // The parent is used only in this branch, so it must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPosLauncherBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups go in a fixed order and stop at the first missing view. For example, if etEnterCode
    // is absent, id remains R.id.etEnterCode and ivLogo and the later views are never searched.
    missingId: {
      id = R.id.btnEnterCode;
      MaterialButton btnEnterCode = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterCode == null) {
        break missingId;
      }

      id = R.id.etEnterCode;
      AppCompatEditText etEnterCode = ViewBindings.findChildViewById(rootView, id);
      if (etEnterCode == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvEnterLaunchCode;
      MaterialTextView tvEnterLaunchCode = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterLaunchCode == null) {
        break missingId;
      }

      id = R.id.tvLaunchCode;
      MaterialTextView tvLaunchCode = ViewBindings.findChildViewById(rootView, id);
      if (tvLaunchCode == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new LayoutPosLauncherBinding((ConstraintLayout) rootView, btnEnterCode, etEnterCode,
              ivLogo, tvEnterLaunchCode, tvLaunchCode);
    }
    // Turns the integer id left by the failed lookup into its resource name, so the exception
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
