/*
 * Binds the two-button bar whose root must be a LinearLayout, exposing the cancel button, the ok
 * button and the root itself as mdtpDoneBackground. The inflate overloads inflate the layout and
 * pass it to bind, which finds both buttons by id or throws, naming the missing one.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

public final class MdtpDoneButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button mdtpCancel;

  /**
   * The same object as the root, because bind assigns rootView here rather than searching for a
   * child.
   */
  @NonNull
  public final LinearLayout mdtpDoneBackground;

  @NonNull
  public final Button mdtpOk;

  private MdtpDoneButtonBinding(@NonNull LinearLayout rootView, @NonNull Button mdtpCancel,
      @NonNull LinearLayout mdtpDoneBackground, @NonNull Button mdtpOk) {
    this.rootView = rootView;
    this.mdtpCancel = mdtpCancel;
    this.mdtpDoneBackground = mdtpDoneBackground;
    this.mdtpOk = mdtpOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MdtpDoneButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MdtpDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mdtp_done_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MdtpDoneButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // mdtp_cancel is looked up first, so if both buttons are missing only mdtp_cancel is named in
    // the exception.
    missingId: {
      id = R.id.mdtp_cancel;
      Button mdtpCancel = ViewBindings.findChildViewById(rootView, id);
      if (mdtpCancel == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a LinearLayout, before mdtp_ok is
      // searched.
      LinearLayout mdtpDoneBackground = (LinearLayout) rootView;

      id = R.id.mdtp_ok;
      Button mdtpOk = ViewBindings.findChildViewById(rootView, id);
      if (mdtpOk == null) {
        break missingId;
      }

      return new MdtpDoneButtonBinding((LinearLayout) rootView, mdtpCancel, mdtpDoneBackground,
          mdtpOk);
    }
    // Only a failed lookup reaches this line, with id holding that lookup's resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
