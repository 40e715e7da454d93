package com.bellera.app.top.device.tap_on_phone.visa_branding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.video_player.UniversalVideoView;

/**
 * The card brand moment after a Visa payment: only a Visa card of the current transaction shows
 * it; the brand view is shown for a moment and the listener is told when it is done, or at once
 * that it is not needed.
 */
public class VisaBranding {

    private static final long BRANDING_MS = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BrandingInterface brandingInterface;
    private UniversalVideoView brandingView;

    public VisaBranding() {
    }

    public VisaBranding(Context context) {
    }

    public void setBrandingInterface(BrandingInterface brandingInterface) {
        this.brandingInterface = brandingInterface;
    }

    public boolean isVisaCard() {
        String cardType = BaseActivity.getCardType();
        return cardType != null && cardType.toUpperCase().contains("VISA");
    }

    public void showVisaBrandingLogo(UniversalVideoView view, boolean show) {
        if (!show || view == null || !isVisaCard()) {
            if (brandingInterface != null) {
                brandingInterface.onBrandingAnimNotNeeded();
            }
            return;
        }
        brandingView = view;
        view.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            view.setVisibility(View.GONE);
            if (brandingInterface != null) {
                brandingInterface.onBrandingAnimationDone();
            }
        }, BRANDING_MS);
    }

    public void pauseBrandingPlayer() {
        if (brandingView != null && brandingView.isPlaying()) {
            brandingView.pause();
        }
    }

    public void closeBrandingPlayer() {
        handler.removeCallbacksAndMessages(null);
        if (brandingView != null) {
            brandingView.closePlayer();
        }
    }
}
