/*
 * Binds the button-less variant of the notification card, whose root must be a CardView, and keeps
 * direct references to its header, image, label and timer views. Both inflate overloads inflate
 * the layout and pass the new root to bind. bind looks up each view by id and builds the binding
 * only if all are present; otherwise it throws, naming the first missing id.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

public final class LayoutOnlineNotificationNoButtonsBinding implements ViewBinding {
  /**
   * Private, and returned as a CardView by getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout contentWidth;

  @NonNull
  public final CardView cvImageSource;

  @NonNull
  public final ImageView imgSource;

  @NonNull
  public final TextView ivSAType;

  @NonNull
  public final TextView ivTimer;

  @NonNull
  public final TextView lblCustomerName;

  @NonNull
  public final TextView lblItemCount;

  @NonNull
  public final TextView lblNewOrder;

  @NonNull
  public final TextView lblSAType;

  @NonNull
  public final TextView lblTimesAgo;

  @NonNull
  public final TextView lblTotal;

  /**
   * The same object as rootView, because bind assigns the root here instead of searching for a
   * child.
   */
  @NonNull
  public final CardView onlineNotView;

  @NonNull
  public final ConstraintLayout vwHeaderBG;

  /**
   * Called only from bind, after every lookup has returned non-null.
   */
  private LayoutOnlineNotificationNoButtonsBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout contentWidth, @NonNull CardView cvImageSource,
      @NonNull ImageView imgSource, @NonNull TextView ivSAType, @NonNull TextView ivTimer,
      @NonNull TextView lblCustomerName, @NonNull TextView lblItemCount,
      @NonNull TextView lblNewOrder, @NonNull TextView lblSAType, @NonNull TextView lblTimesAgo,
      @NonNull TextView lblTotal, @NonNull CardView onlineNotView,
      @NonNull ConstraintLayout vwHeaderBG) {
    this.rootView = rootView;
    this.contentWidth = contentWidth;
    this.cvImageSource = cvImageSource;
    this.imgSource = imgSource;
    this.ivSAType = ivSAType;
    this.ivTimer = ivTimer;
    this.lblCustomerName = lblCustomerName;
    this.lblItemCount = lblItemCount;
    this.lblNewOrder = lblNewOrder;
    this.lblSAType = lblSAType;
    this.lblTimesAgo = lblTimesAgo;
    this.lblTotal = lblTotal;
    this.onlineNotView = onlineNotView;
    this.vwHeaderBG = vwHeaderBG;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOnlineNotificationNoButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes produce no LayoutParams until a
    // caller attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOnlineNotificationNoButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false in the inflate call so that it returns the layout root, which bind
    // requires; any attaching is done by the next step.
    View root = inflater.inflate(R.layout.layout_online_notification_no_buttons, parent, false);
    // The parent is used only in this branch, so it must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOnlineNotificationNoButtonsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this block with id still set to the failed id. For example,
    // a missing lblTotal leaves id equal to R.id.lblTotal, and views after it are never looked up.
    missingId: {
      id = R.id.contentWidth;
      ConstraintLayout contentWidth = ViewBindings.findChildViewById(rootView, id);
      if (contentWidth == null) {
        break missingId;
      }

      id = R.id.cvImageSource;
      CardView cvImageSource = ViewBindings.findChildViewById(rootView, id);
      if (cvImageSource == null) {
        break missingId;
      }

      id = R.id.imgSource;
      ImageView imgSource = ViewBindings.findChildViewById(rootView, id);
      if (imgSource == null) {
        break missingId;
      }

      id = R.id.ivSAType;
      TextView ivSAType = ViewBindings.findChildViewById(rootView, id);
      if (ivSAType == null) {
        break missingId;
      }

      id = R.id.ivTimer;
      TextView ivTimer = ViewBindings.findChildViewById(rootView, id);
      if (ivTimer == null) {
        break missingId;
      }

      id = R.id.lblCustomerName;
      TextView lblCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (lblCustomerName == null) {
        break missingId;
      }

      id = R.id.lblItemCount;
      TextView lblItemCount = ViewBindings.findChildViewById(rootView, id);
      if (lblItemCount == null) {
        break missingId;
      }

      id = R.id.lblNewOrder;
      TextView lblNewOrder = ViewBindings.findChildViewById(rootView, id);
      if (lblNewOrder == null) {
        break missingId;
      }

      id = R.id.lblSAType;
      TextView lblSAType = ViewBindings.findChildViewById(rootView, id);
      if (lblSAType == null) {
        break missingId;
      }

      id = R.id.lblTimesAgo;
      TextView lblTimesAgo = ViewBindings.findChildViewById(rootView, id);
      if (lblTimesAgo == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a CardView; this happens
      // before vwHeaderBG is looked up.
      CardView onlineNotView = (CardView) rootView;

      id = R.id.vwHeaderBG;
      ConstraintLayout vwHeaderBG = ViewBindings.findChildViewById(rootView, id);
      if (vwHeaderBG == null) {
        break missingId;
      }

      return new LayoutOnlineNotificationNoButtonsBinding((CardView) rootView, contentWidth,
          cvImageSource, imgSource, ivSAType, ivTimer, lblCustomerName, lblItemCount, lblNewOrder,
          lblSAType, lblTimesAgo, lblTotal, onlineNotView, vwHeaderBG);
    }
    // Only a break reaches this line. The resource name makes the exception message readable
    // instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
