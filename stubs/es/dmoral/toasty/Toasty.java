/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry the build uses serves:
 * only Toasty.custom, the call the app makes. It builds a plain Toast whose view is the message on
 * a rounded background of the tint colour, in the text colour; the icon is shown before the text
 * when one is given and withIcon is set.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {

    private Toasty() {
    }

    @SuppressWarnings("deprecation")
    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int textColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = new Toast(context);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding * 2);
        background.setColor(shouldTint ? tintColor : 0xFF353A3E);
        text.setBackground(background);
        if (withIcon && icon != null) {
            text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            text.setCompoundDrawablePadding(padding);
        }
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }
}
