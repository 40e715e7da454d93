/*
 * Shows or hides an offline overlay that lives in the activity's own layout, looking up its views
 * by id on each call. Showing starts the loading dots animation, loads a GIF into the sad smiley
 * image view and hides the soft keyboard. Hiding stops the dots saved by the last show. The
 * loadingDots field is the only state carried between calls.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.views.noInternet;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bellera.app.top.R;
import com.bellera.app.top.device.tap_on_phone.epay.util.HPPUtils;
import com.bellera.app.top.device.tap_on_phone.epay.util.LoadingDots;

public class NoInternetLayout {

    private Activity activity = null;
    /**
     * Kept so that a later hide can stop the same animation that show started; it is null until
     * the first show.
     */
    private LoadingDots loadingDots  = null;

    public NoInternetLayout(Activity activity){
        this.activity = activity;
    }

    public void showNoInternetLayout(boolean state){
        if(activity != null){
            LinearLayout  noInternetLinear = activity.findViewById(R.id.ahpp_noInternetLinear);
            if(state){
                loadingDots = activity.findViewById(R.id.ahpp_loadingDots);
                loadingDots.startAnimation();

                AppCompatImageView niSadSmileyImageView = activity.findViewById(R.id.ahpp_niSadSmileyImageView);
                loadSadSmileyGifImage(niSadSmileyImageView);
                hideKeyboard(activity);
            } else {
                // A hide before any show finds no saved dots, so only the visibility check below
                // runs.
                if(loadingDots != null) {
                    loadingDots.stopAnimation();
                    HPPUtils.logPrint("Dots--Animation-Stopped-");
                }
            }
            // Visibility changes only from the opposite state. For state true, a GONE overlay
            // becomes VISIBLE, but an INVISIBLE one is left as it is; for state false, only a
            // VISIBLE overlay becomes GONE.
            if (noInternetLinear.getVisibility() == (state ? View.GONE : View.VISIBLE)) {
                noInternetLinear.setVisibility(state ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void loadSadSmileyGifImage(AppCompatImageView niSadSmileyImageView){
            // Memory and disk caching are both off, so the GIF is decoded from the raw resource on
            // every show. Both listener methods return false, which lets Glide handle the result
            // as it normally would.
            Glide.with(activity)
                    .asGif()
                    .load(R.raw.sad_smiley)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(niSadSmileyImageView);

    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // An unattached throwaway View stands in when nothing has focus, so that getWindowToken
        // below has a view to call on.
        if(currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        if(imm != null && imm.isAcceptingText()){ // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }
}
