/*
 * Builds the same four-item fan menu by inflating view_fan_menu into itself from every
 * constructor, so it works whether created from XML or from code. Each constructor calls init,
 * which inflates the layout and then wires click listeners on the inflated children. Item taps
 * call onItemClicked with index 0 to 3 and then onClosed(false), while the close image and the
 * backdrop call onClosed(true). The enable and disable methods change the alpha and clickability
 * of the items, and the icon setters change the image and label of items two to four.
 */
package com.bellera.app.top.uilayer.custom_view.fan_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;

public class FanMenuView extends FrameLayout {

    /**
     * Receives item and close events; null until setFanMenuListener is called, and while it is
     * null every tap is ignored.
     */
    private FanMenuListener fanMenuListener = null;
    /**
     * Item rows that report indexes 0 to 3; assigned in initViews during construction, so they are
     * ready before any public method runs.
     */
    LinearLayout itemOneLinear, itemTwoLinear, itemThreeLinear, itemFourLinear;


    public FanMenuView(Context context) {
        super(context);
        init();
    }

    public FanMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FanMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setFanMenuListener(FanMenuListener fanMenuListener) {
        this.fanMenuListener = fanMenuListener;
    }

    private void init() {
        // Inflation must come before initViews, since every findViewById there searches the views
        // this call attaches.
        inflate(getContext(), R.layout.view_fan_menu, this);
        initViews();
    }

    private void initViews() {
        RelativeLayout fullRelative = findViewById(R.id.vfm_fanFullRelative);
        RelativeLayout fanRelative = findViewById(R.id.vfm_fanRelative);
        ImageView closeImage = findViewById(R.id.vfm_closeImage);

        itemOneLinear = findViewById(R.id.vfm_itemOneLinear);
        itemTwoLinear = findViewById(R.id.vfm_itemTwoLinear);
        itemThreeLinear = findViewById(R.id.vfm_itemThreeLinear);
        itemFourLinear = findViewById(R.id.vfm_itemFourLinear);

        // Close image and backdrop both pass true, while an item selection passes false, so the
        // listener can tell a dismiss from a choice.
        closeImage.setOnClickListener(v -> closeMenu(true));
        // Consumes clicks on the fan itself so they don't close the menu
        fanRelative.setOnClickListener(v -> {

        });
        fullRelative.setOnClickListener(v -> closeMenu(true));

        // Without a listener the tap neither reports its index nor closes the menu.
        itemOneLinear.setOnClickListener(v -> {
            if (fanMenuListener != null) {
                fanMenuListener.onItemClicked(0);
                closeMenu(false);
            }
        });
        itemTwoLinear.setOnClickListener(v -> {
            if (fanMenuListener != null) {
                fanMenuListener.onItemClicked(1);
                closeMenu(false);
            }
        });
        itemThreeLinear.setOnClickListener(v -> {
            if (fanMenuListener != null) {
                fanMenuListener.onItemClicked(2);
                closeMenu(false);
            }
        });
        itemFourLinear.setOnClickListener(v -> {
            if (fanMenuListener != null) {
                fanMenuListener.onItemClicked(3);
                closeMenu(false);
            }
        });

    }

    private void closeMenu(boolean isCloseBtn) {
        if (fanMenuListener != null) fanMenuListener.onClosed(isCloseBtn);
    }

    public void setSecondItemIconTxt(int image, String txt) {
        AppCompatImageView itemTwoIconImg = findViewById(R.id.vfm_itemTwoIconImg);
        AppCompatTextView itemTwoTxt = findViewById(R.id.vfm_itemTwoTxt);

        // Both views are looked up again on each call; image must be a drawable resource id, or
        // getDrawable throws Resources.NotFoundException.
        itemTwoIconImg.setImageDrawable(getResources().getDrawable(image));
        itemTwoTxt.setText(txt);
    }

    public void setThirdItemIconTxt(int image, String txt) {
        AppCompatImageView itemThreeIconImg = findViewById(R.id.vfm_itemThreeIconImg);
        AppCompatTextView itemThreeTxt = findViewById(R.id.vfm_itemThreeTxt);

        itemThreeIconImg.setImageDrawable(getResources().getDrawable(image));
        itemThreeTxt.setText(txt);
    }

    public void setFourItemIconTxt(int image, String txt) {
        AppCompatImageView itemFourIconImg = findViewById(R.id.vfm_itemFourIconImg);
        AppCompatTextView itemFourTxt = findViewById(R.id.vfm_itemFourTxt);

        itemFourIconImg.setImageDrawable(getResources().getDrawable(image));
        itemFourTxt.setText(txt);
    }

    /**
     * Maps a position code to one item: 9 to item one, 10 to two, 4 to three and 5 to four; other
     * values do nothing. For example, enableViews(5) makes only the fourth item opaque and
     * tappable.
     */
    public void enableViews(int position) {
        switch (position) {
            case 9:
                itemOneLinear.setAlpha(1);
                itemOneLinear.setClickable(true);
                break;
            case 10:
                itemTwoLinear.setAlpha(1);
                itemTwoLinear.setClickable(true);
                break;
            case 4:
                itemThreeLinear.setAlpha(1);
                itemThreeLinear.setClickable(true);
                break;
            case 5:
                itemFourLinear.setAlpha(1);
                itemFourLinear.setClickable(true);
                break;
        }
    }

    public void disableAllViews() {
        // Alpha 0.4 dims each item, and setClickable(false) keeps taps from reaching the listeners
        // wired in initViews.
        itemOneLinear.setAlpha(0.4f);
        itemOneLinear.setClickable(false);

        itemTwoLinear.setAlpha(0.4f);
        itemTwoLinear.setClickable(false);

        itemThreeLinear.setAlpha(0.4f);
        itemThreeLinear.setClickable(false);

        itemFourLinear.setAlpha(0.4f);
        itemFourLinear.setClickable(false);
    }

    public void enableAllViews() {
        // Restores full alpha and taps on all four items, reversing disableAllViews in one call.
        itemOneLinear.setAlpha(1f);
        itemOneLinear.setClickable(true);

        itemTwoLinear.setAlpha(1f);
        itemTwoLinear.setClickable(true);

        itemThreeLinear.setAlpha(1f);
        itemThreeLinear.setClickable(true);

        itemFourLinear.setAlpha(1f);
        itemFourLinear.setClickable(true);
    }
}
