/*
 * Binds a terminal screen layout whose root is a LinearLayout. Its views are six control-line
 * toggle buttons, a receive button and text view, and a send image button with an edit field. Both
 * inflate overloads build the view tree and hand the root to bind. bind resolves the ten ids in
 * field order, stops at the first one it cannot find and throws naming it. The private constructor
 * only stores the ten found views and the root, so an instance exists only when every view was
 * present.
 */
package com.torsabex.quanticpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torsabex.quanticpos.R;

public final class FragmentTerminalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToggleButton controlLineCd;

  @NonNull
  public final ToggleButton controlLineCts;

  @NonNull
  public final ToggleButton controlLineDsr;

  @NonNull
  public final ToggleButton controlLineDtr;

  @NonNull
  public final ToggleButton controlLineRi;

  @NonNull
  public final ToggleButton controlLineRts;

  @NonNull
  public final Button receiveBtn;

  @NonNull
  public final TextView receiveText;

  @NonNull
  public final ImageButton sendBtn;

  @NonNull
  public final EditText sendText;

  private FragmentTerminalBinding(@NonNull LinearLayout rootView,
      @NonNull ToggleButton controlLineCd, @NonNull ToggleButton controlLineCts,
      @NonNull ToggleButton controlLineDsr, @NonNull ToggleButton controlLineDtr,
      @NonNull ToggleButton controlLineRi, @NonNull ToggleButton controlLineRts,
      @NonNull Button receiveBtn, @NonNull TextView receiveText, @NonNull ImageButton sendBtn,
      @NonNull EditText sendText) {
    this.rootView = rootView;
    this.controlLineCd = controlLineCd;
    this.controlLineCts = controlLineCts;
    this.controlLineDsr = controlLineDsr;
    this.controlLineDtr = controlLineDtr;
    this.controlLineRi = controlLineRi;
    this.controlLineRts = controlLineRts;
    this.receiveBtn = receiveBtn;
    this.receiveText = receiveText;
    this.sendBtn = sendBtn;
    this.sendText = sendText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTerminalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is detached and takes no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is left to the addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_terminal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTerminalBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id in "id".
    int id;
    missingId: {
      // The control-line toggles are checked first, so a missing toggle is reported even when
      // later views are also absent.
      id = R.id.controlLineCd;
      ToggleButton controlLineCd = ViewBindings.findChildViewById(rootView, id);
      if (controlLineCd == null) {
        break missingId;
      }

      id = R.id.controlLineCts;
      ToggleButton controlLineCts = ViewBindings.findChildViewById(rootView, id);
      if (controlLineCts == null) {
        break missingId;
      }

      id = R.id.controlLineDsr;
      ToggleButton controlLineDsr = ViewBindings.findChildViewById(rootView, id);
      if (controlLineDsr == null) {
        break missingId;
      }

      id = R.id.controlLineDtr;
      ToggleButton controlLineDtr = ViewBindings.findChildViewById(rootView, id);
      if (controlLineDtr == null) {
        break missingId;
      }

      id = R.id.controlLineRi;
      ToggleButton controlLineRi = ViewBindings.findChildViewById(rootView, id);
      if (controlLineRi == null) {
        break missingId;
      }

      id = R.id.controlLineRts;
      ToggleButton controlLineRts = ViewBindings.findChildViewById(rootView, id);
      if (controlLineRts == null) {
        break missingId;
      }

      // The lookup uses the underscore id receive_btn, while the local variable and the field are
      // named receiveBtn.
      id = R.id.receive_btn;
      Button receiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (receiveBtn == null) {
        break missingId;
      }

      id = R.id.receive_text;
      TextView receiveText = ViewBindings.findChildViewById(rootView, id);
      if (receiveText == null) {
        break missingId;
      }

      id = R.id.send_btn;
      ImageButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.send_text;
      EditText sendText = ViewBindings.findChildViewById(rootView, id);
      if (sendText == null) {
        break missingId;
      }

      // All ten lookups succeeded; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new FragmentTerminalBinding((LinearLayout) rootView, controlLineCd, controlLineCts,
          controlLineDsr, controlLineDtr, controlLineRi, controlLineRts, receiveBtn, receiveText,
          sendBtn, sendText);
    }
    // For example, with all six toggles and receive_btn found but receive_text absent, id holds
    // R.id.receive_text. The message then ends with its name in package:id/receive_text form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
