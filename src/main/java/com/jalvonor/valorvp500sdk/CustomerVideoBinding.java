/*
 * Binds a customer video screen layout to typed view fields. bind() looks up each required child
 * by resource id and throws a NullPointerException naming the first id it cannot find. Otherwise
 * it builds a binding whose root is the passed view cast to LinearLayout. The binding keeps seven
 * child views plus the root, and getRoot() returns that root to ViewBinding users.
 */
package com.jalvonor.valorvp500sdk;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvonor.valorsdk.CustomerVideoView;
import com.jalvonor.valorsdk.R;

public final class CustomerVideoBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final LinearLayout btnNo;

    public final TextView btnNoTxt;

    public final LinearLayout btnYes;

    public final LinearLayout dashLyt;

    public final TextView tvDesc;

    public final TextView tvTitle;

    public final CustomerVideoView video;

    /**
     * Stores the given references as they are without any null checks, so only bind() guarantees
     * that the children exist.
     */
    public CustomerVideoBinding(LinearLayout rootView, LinearLayout btnNo, TextView btnNoTxt,
                                 LinearLayout btnYes, LinearLayout dashLyt, TextView tvDesc,
                                 TextView tvTitle, CustomerVideoView video) {
        this.rootView = rootView;
        this.btnNo = btnNo;
        this.btnNoTxt = btnNoTxt;
        this.btnYes = btnYes;
        this.dashLyt = dashLyt;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
        this.video = video;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Lookups run in a fixed order and the first null breaks out of the labeled block, so the
     * exception names only the first missing id even when several are absent.
     */
    public static CustomerVideoBinding bind(View rootView) {
        // Reassigned before every lookup so that, after a break, it still holds the id of the view
        // that was missing.
        int id;
        missingId: {
            // bottom_lyt, btn_yes_img, btn_yes_txt, custom_image, ll_bottom and ll_header are
            // checked for presence but are not kept in the binding.
            id = R.id.bottom_lyt;
            LinearLayout bottomLyt = ViewBindings.findChildViewById(rootView, id);
            if (bottomLyt == null) {
                break missingId;
            }

            id = R.id.btn_no;
            LinearLayout btnNo = ViewBindings.findChildViewById(rootView, id);
            if (btnNo == null) {
                break missingId;
            }

            id = R.id.btn_no_txt;
            TextView btnNoTxt = ViewBindings.findChildViewById(rootView, id);
            if (btnNoTxt == null) {
                break missingId;
            }

            id = R.id.btn_yes;
            LinearLayout btnYes = ViewBindings.findChildViewById(rootView, id);
            if (btnYes == null) {
                break missingId;
            }

            id = R.id.btn_yes_img;
            ImageView btnYesImg = ViewBindings.findChildViewById(rootView, id);
            if (btnYesImg == null) {
                break missingId;
            }

            id = R.id.btn_yes_txt;
            TextView btnYesTxt = ViewBindings.findChildViewById(rootView, id);
            if (btnYesTxt == null) {
                break missingId;
            }

            id = R.id.custom_image;
            ImageView customImage = ViewBindings.findChildViewById(rootView, id);
            if (customImage == null) {
                break missingId;
            }

            id = R.id.dash_lyt;
            LinearLayout dashLyt = ViewBindings.findChildViewById(rootView, id);
            if (dashLyt == null) {
                break missingId;
            }

            id = R.id.ll_bottom;
            LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
            if (llBottom == null) {
                break missingId;
            }

            id = R.id.ll_header;
            LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
            if (llHeader == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.video;
            CustomerVideoView video = ViewBindings.findChildViewById(rootView, id);
            if (video == null) {
                break missingId;
            }

            // The cast throws ClassCastException, not the missing-view error, if the root view is
            // not a LinearLayout.
            return new CustomerVideoBinding((LinearLayout) rootView, btnNo, btnNoTxt, btnYes,
                    dashLyt, tvDesc, tvTitle, video);
        }
        // getResourceName turns the failed id into its full package:type/entry name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
