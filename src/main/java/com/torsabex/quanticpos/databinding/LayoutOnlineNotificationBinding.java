/*
 * Wraps the notification card layout, whose root must be a CardView, and holds direct references
 * to the views inside it so callers need no id lookups of their own. Both inflate overloads
 * inflate the layout and pass its root to bind. bind finds each required view by id in a fixed
 * order and hands them all to the private constructor. If any view is missing, bind throws instead
 * of returning a partial binding, and the fields never change once the binding exists.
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

public final class LayoutOnlineNotificationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout btnAccept;

  @NonNull
  public final ConstraintLayout btnConfirm;

  @NonNull
  public final ConstraintLayout btnDecline;

  @NonNull
  public final ConstraintLayout contentWidth;

  @NonNull
  public final CardView cvImageSource;

  @NonNull
  public final ImageView imgSource;

  @NonNull
  public final TextView ivAccept;

  @NonNull
  public final TextView ivConfirm;

  @NonNull
  public final TextView ivDecline;

  @NonNull
  public final TextView ivSAType;

  @NonNull
  public final TextView ivTimer;

  @NonNull
  public final TextView lblAccept;

  @NonNull
  public final TextView lblConfirm;

  @NonNull
  public final TextView lblCustomerName;

  @NonNull
  public final TextView lblDecline;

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
   * Not found by id: bind fills this with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final CardView onlineNotView;

  @NonNull
  public final ConstraintLayout vwHeaderBG;

  private LayoutOnlineNotificationBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout btnAccept, @NonNull ConstraintLayout btnConfirm,
      @NonNull ConstraintLayout btnDecline, @NonNull ConstraintLayout contentWidth,
      @NonNull CardView cvImageSource, @NonNull ImageView imgSource, @NonNull TextView ivAccept,
      @NonNull TextView ivConfirm, @NonNull TextView ivDecline, @NonNull TextView ivSAType,
      @NonNull TextView ivTimer, @NonNull TextView lblAccept, @NonNull TextView lblConfirm,
      @NonNull TextView lblCustomerName, @NonNull TextView lblDecline,
      @NonNull TextView lblItemCount, @NonNull TextView lblNewOrder, @NonNull TextView lblSAType,
      @NonNull TextView lblTimesAgo, @NonNull TextView lblTotal, @NonNull CardView onlineNotView,
      @NonNull ConstraintLayout vwHeaderBG) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnConfirm = btnConfirm;
    this.btnDecline = btnDecline;
    this.contentWidth = contentWidth;
    this.cvImageSource = cvImageSource;
    this.imgSource = imgSource;
    this.ivAccept = ivAccept;
    this.ivConfirm = ivConfirm;
    this.ivDecline = ivDecline;
    this.ivSAType = ivSAType;
    this.ivTimer = ivTimer;
    this.lblAccept = lblAccept;
    this.lblConfirm = lblConfirm;
    this.lblCustomerName = lblCustomerName;
    this.lblDecline = lblDecline;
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
  public static LayoutOnlineNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build LayoutParams for, so the root's
    // layout_ attributes are not applied until a caller adds it to a parent with params of its
    // own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOnlineNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams that suit it. Attaching
    // stays false here because with true the inflater returns the parent rather than the layout
    // root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.layout_online_notification, parent, false);
    // The parent is only used in this branch, so it must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOnlineNotificationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Lookups run in field order and stop at the first null, so only the first missing view is
    // reported and no later lookup runs. For example, if btnConfirm were absent, id would still
    // hold R.id.btnConfirm at the break, and the message would name btnConfirm even if other views
    // were missing too.
    missingId: {
      id = R.id.btnAccept;
      // findChildViewById searches the views beneath rootView, so a match on the root's own id
      // does not count.
      ConstraintLayout btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      ConstraintLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnDecline;
      ConstraintLayout btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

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

      id = R.id.ivAccept;
      TextView ivAccept = ViewBindings.findChildViewById(rootView, id);
      if (ivAccept == null) {
        break missingId;
      }

      id = R.id.ivConfirm;
      TextView ivConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivConfirm == null) {
        break missingId;
      }

      id = R.id.ivDecline;
      TextView ivDecline = ViewBindings.findChildViewById(rootView, id);
      if (ivDecline == null) {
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

      id = R.id.lblAccept;
      TextView lblAccept = ViewBindings.findChildViewById(rootView, id);
      if (lblAccept == null) {
        break missingId;
      }

      id = R.id.lblConfirm;
      TextView lblConfirm = ViewBindings.findChildViewById(rootView, id);
      if (lblConfirm == null) {
        break missingId;
      }

      id = R.id.lblCustomerName;
      TextView lblCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (lblCustomerName == null) {
        break missingId;
      }

      id = R.id.lblDecline;
      TextView lblDecline = ViewBindings.findChildViewById(rootView, id);
      if (lblDecline == null) {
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

      // The root doubles as onlineNotView. The cast throws ClassCastException if the layout root
      // is not a CardView, before vwHeaderBG is looked up.
      CardView onlineNotView = (CardView) rootView;

      id = R.id.vwHeaderBG;
      ConstraintLayout vwHeaderBG = ViewBindings.findChildViewById(rootView, id);
      if (vwHeaderBG == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The same root object is passed twice, once as
      // rootView and once as onlineNotView.
      return new LayoutOnlineNotificationBinding((CardView) rootView, btnAccept, btnConfirm,
          btnDecline, contentWidth, cvImageSource, imgSource, ivAccept, ivConfirm, ivDecline,
          ivSAType, ivTimer, lblAccept, lblConfirm, lblCustomerName, lblDecline, lblItemCount,
          lblNewOrder, lblSAType, lblTimesAgo, lblTotal, onlineNotView, vwHeaderBG);
    }
    // Reached only through a break. getResourceName gives a readable name such as
    // "com.torsabex.quanticpos:id/btnAccept" in place of the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means inflate and bind either return a complete
    // binding or fail with the name of the missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
