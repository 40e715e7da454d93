/*
 * Holds direct references to the views of one transaction row layout. bind looks up each required
 * child by resource id in a fixed order and builds the binding only when all four are found.
 * Otherwise it throws with the resource name of the first id that was missing.
 */
package com.jalvonor.valorvp500sdk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvonor.valorsdk.R;

public final class TransactionItemBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final TextView paymentType;

   public final TextView saleType;

    public final LinearLayout titleAmountLayout;

    public final TextView tranTitle;

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public TransactionItemBinding(LinearLayout rootView, TextView paymentType,
                                  TextView saleType, LinearLayout titleAmountLayout,
                                  TextView tranTitle) {
        this.rootView = rootView;
        this.paymentType = paymentType;
        this.saleType = saleType;
        this.titleAmountLayout = titleAmountLayout;
        this.tranTitle = tranTitle;
    }

    public static TransactionItemBinding bind(View rootView) {
        // The root view itself must be a LinearLayout, or this cast throws.
        LinearLayout layout = (LinearLayout) rootView;
        // id always holds the last id looked up, so after a break it names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.payment_type;
            TextView paymentType = ViewBindings.findChildViewById(rootView, id);
            if (paymentType == null) {
                break missingId;
            }

            id = R.id.sale_type;
            TextView saleType = ViewBindings.findChildViewById(rootView, id);
            if (saleType == null) {
                break missingId;
            }

            id = R.id.title_amt_lyt;
            LinearLayout titleAmountLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleAmountLayout == null) {
                break missingId;
            }

            id = R.id.tran_title;
            TextView tranTitle = ViewBindings.findChildViewById(rootView, id);
            if (tranTitle != null) {
                return new TransactionItemBinding(
                        layout,
                        paymentType,
                        saleType,
                        titleAmountLayout,
                        tranTitle
                );
            }
        }
        // Reached only through a break out of missingId, because a full match returns inside the
        // block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
