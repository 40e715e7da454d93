/*
 * Inflates a panel layout into itself and forwards taps on its row to a listener supplied through
 * setPanelClickListener. The view never changes its own arrows on a tap, so the listener's owner
 * must call setPanelExpanded to show the new state. Each constructor runs init, so the child views
 * are found before any setter is called.
 */
package com.bellera.app.top.uilayer.custom_view.panel_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bellera.app.top.R;

public class PanelView extends FrameLayout {

    private AppCompatImageView panelDownImage, panelUpImage;
    /**
     * Null until a listener is set, and taps are ignored while it stays null.
     */
    private PanelViewListener panelViewListener = null;

    public PanelView(@NonNull Context context) {
        super(context);
        init();
    }

    public PanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPanelClickListener(PanelViewListener panelViewListener) {
        this.panelViewListener = panelViewListener;
    }

    private void init() {
        // Passing this as the root attaches the layout's children to this frame, which is why
        // findViewById on this finds them.
        View.inflate(getContext(), R.layout.view_panel, this);
        initViews();
    }

    private void initViews() {
        LinearLayout linearLayout = this.findViewById(R.id.vp_linearLayout);
        panelDownImage = this.findViewById(R.id.vp_panelDownImage);
        panelUpImage = this.findViewById(R.id.vp_panelUpImage);

        linearLayout.setOnClickListener(v -> {
            if (panelViewListener != null)
                panelViewListener.onPanelClicked();
        });
    }

    /**
     * Returns true when the given arrow is visible, and under setPanelExpanded the down arrow is
     * visible only while collapsed.
     */
    private boolean getExpandStatus(AppCompatImageView downArrow) {
        return downArrow.getVisibility() == View.VISIBLE;
    }

    /**
     * Exactly one of the two arrows is visible afterwards: the up arrow when expanded, the down
     * arrow otherwise.
     */
    public void setPanelExpanded(boolean isExpanded) {
        if (isExpanded) {
            panelUpImage.setVisibility(View.VISIBLE);
            panelDownImage.setVisibility(View.GONE);
        } else {
            panelUpImage.setVisibility(View.GONE);
            panelDownImage.setVisibility(View.VISIBLE);
        }
    }

}
