/*
 * Shows a card-presentation screen: a header naming the transaction, plus a looping instruction
 * video, or a layout the caller supplies in place of both. The constructor picks between the
 * caller's layout and the built-in content, and refreshContent fills the header and starts the
 * video. Other threads can later switch the screen between the video and an info panel through the
 * two OnUiThread methods, which post to the stored Activity. The static current field holds the
 * most recently built instance, so other code can reach it.
 */
package com.jalvonor.valorsdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.jalvonor.valorsdk.Listener.UIChangeListener;
import com.jalvonor.valorsdk.Vo.TransactionInfo;
import com.jalvonor.valorvp500sdk.ApplicationUtil;
import com.jalvonor.valorvp500sdk.BindingPresentation;
import com.jalvonor.valorvp500sdk.ConfirmDialogBinding;
import com.jalvonor.valorvp500sdk.PresentCardBinding;
import com.jalvonor.valorvp500sdk.StringBuild;
import com.jalvonor.valorvp500sdk.TransactionConstants;
import com.jalvonor.valorvp500sdk.TransactionItemBinding;

public final class PresentCardDialog extends BindingPresentation<PresentCardBinding> {

    /**
     * Reassigned by every constructor call, so it points at the latest dialog and keeps that
     * dialog reachable until another one is built.
     */
    public static PresentCardDialog current;

    public Activity activity;
    public int mode;
    /**
     * Alias for binding.confirmDialog, taken once in the constructor and used by refreshContent to
     * set up the Yes/No buttons.
     */
    public ConfirmDialogBinding infoBinding;
    public TransactionInfo transactionInfo;


    @Override
    public void init(Context context) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the video each time the dialog starts; a failure is only printed, so starting
        // the dialog is not aborted.
        try{
            binding.videoView.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public PresentCardBinding createBinding() {
        View view = getLayoutInflater().inflate(R.layout.dialog2_present_card, null, false);
        // Each lookup runs only if the previous one found its view, and id always holds the ID
        // being looked for, so when the chain stops id names the first missing view.
        int id = R.id.dialog2_custom_lay;
        LinearLayout customLayout = ViewBindings.findChildViewById(view, id);
        if (customLayout != null) {
            id = R.id.dialog2_full_lay;
            LinearLayout fullLayout = ViewBindings.findChildViewById(view, id);
            if (fullLayout != null) {
                id = R.id.header_main;
                View headerMainView = ViewBindings.findChildViewById(view, id);
                if (headerMainView != null) {
                    TransactionItemBinding transactionItem = TransactionItemBinding.bind(headerMainView);
                    id = R.id.header_top;
                    View headerTopView = ViewBindings.findChildViewById(view, id);
                    if (headerTopView != null) {
                        RelativeLayout headerTop = (RelativeLayout) headerTopView;
                        id = R.id.layout_display_2;
                        View displayView = ViewBindings.findChildViewById(view, id);
                        if (displayView != null) {
                            ConfirmDialogBinding confirmDialog = ConfirmDialogBinding.bind(displayView);
                            id = R.id.rv_card;
                            RecyclerView cardList = ViewBindings.findChildViewById(view, id);
                            if (cardList != null) {
                                id = R.id.video;
                                CustomerVideoView videoView = ViewBindings.findChildViewById(view, id);
                                if (videoView != null) {
                                    return new PresentCardBinding((FrameLayout) view, customLayout, fullLayout,
                                            transactionItem, confirmDialog, videoView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; e.g. if rv_card is absent, id is still
        // R.id.rv_card and the message names that resource.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onBatteryChanged() {

    }

    /**
     * The context must be an Activity, because it is cast and later used for runOnUiThread.
     * binding must already be set once super(context) returns, since it is read right after.
     */
    public PresentCardDialog(Context context,int modeType, TransactionInfo tranInfo, int layoutId, final UIChangeListener uiChangeListener) {
        super(context);
        this.transactionInfo = tranInfo;
        this.mode = modeType;
        current = this;
        infoBinding= binding.confirmDialog;
        activity = (Activity)context;
        // A positive layoutId puts the caller's view inside customLayout and hides the built-in
        // fullLayout.
        if (layoutId > 0) {
            try {
                binding.customLayout.addView(LayoutInflater.from(context).inflate(layoutId, null));
                binding.fullLayout.setVisibility(View.GONE);
                binding.customLayout.setVisibility(View.VISIBLE);
                if(uiChangeListener != null) {
                    // Passes the root view so the caller can fill in the views of its own layout.
                    uiChangeListener.onUIUpdate(binding.getRoot());
                }
                // Returning here skips refreshContent, so no header text is set and no video
                // source is assigned in this mode.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs when no custom layout was given, or when inflating or adding it threw.
        refreshContent();
    }

    public void refreshContent() {

        // Balance-type codes carry no amount, so only the title line is shown; every other code
        // shows the description inside the amount layout.
        if (transactionInfo.getTranCode() == TransactionConstants.getters.getEbtBalance()
                || transactionInfo.getTranCode() == TransactionConstants.getters.getBalanceEnquiry()) {
            binding.transactionItem.titleAmountLayout.setVisibility(View.GONE);
            binding.transactionItem.tranTitle.setVisibility(View.VISIBLE);
            binding.transactionItem.tranTitle.setText(new ApplicationUtil().getTranDescription(transactionInfo.getTranCode(), transactionInfo.getTranMode()));
        } else {
            binding.transactionItem.tranTitle.setVisibility(View.GONE);
            binding.transactionItem.titleAmountLayout.setVisibility(View.VISIBLE);
            binding.transactionItem.saleType.setText(new ApplicationUtil().getTranDescription(transactionInfo.getTranCode(), transactionInfo.getTranMode()));
        }
        // Mode 1 plays the swipe-only clip; any other mode value plays the chip, swipe or tap
        // clip.
        if(this.mode == 1)
        {
            playVideo(StringBuild.newBuilder("android.resource://").append(getContext().getPackageName()).append("/").append(R.raw.ebt_swipe_only).toString());
        }
        else {
            playVideo(StringBuild.newBuilder("android.resource://").append(getContext().getPackageName()).append("/").append(R.raw.chipswipetap).toString());
        }
        // The buttons are hidden here, and showInfoDialog later sets their labels but not their
        // visibility.
        infoBinding.btnYes.setVisibility(View.GONE);
        infoBinding.btnNo.setVisibility(View.GONE);
        infoBinding.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The No button only hides the info panel; it does not bring the video back.
        infoBinding.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoBinding.getRoot().setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reverse of showInfoDialog: hides the panel, shows the video view again and restarts the clip
     * that matches mode.
     */
    private void showVideo() {
        binding.confirmDialog.getRoot().setVisibility(View.GONE);
        binding.videoView.setVisibility(View.VISIBLE);

        if(this.mode == 1) {
            playVideo(StringBuild.newBuilder("android.resource://").append(getContext().getPackageName()).append("/").append(R.raw.ebt_swipe_only).toString());
        }
        else{
            playVideo(StringBuild.newBuilder("android.resource://").append(getContext().getPackageName()).append("/").append(R.raw.chipswipetap).toString());
        }
    }

    public void playVideo(String uri)
    {
        binding.videoView.setVideoURI(Uri.parse(uri));
        binding.videoView.setZOrderOnTop(true);
        binding.videoView.setSoundEffectsEnabled(true);
        binding.videoView.setOnPreparedListener(mp -> {
            mp.setVolume(1, 1);
            mp.setLooping(true);//循环播放
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            int scrWidth = binding.videoView.getWidth();
            int scrHeight = binding.videoView.getHeight();
            // Fits the clip inside the view without distortion, e.g. a 640x360 video in an 800x600
            // view gives min(1.25, 1.667) = 1.25, so the view becomes 800x450.
            float scaleSrc = Math.min(scrWidth/(float)videoWidth, scrHeight/(float)videoHeight);
            ViewGroup.LayoutParams lp = binding.videoView.getLayoutParams();
            lp.width = (int)(videoWidth * scaleSrc);
            lp.height = (int)(videoHeight * scaleSrc);
            binding.videoView.setLayoutParams(lp);//修改VideoView容器大小,达到不变形
        });
        binding.videoView.setEnabled(false);
        binding.videoView.start();
    }

    public void showVideoOnUiThread(){
        // View changes must run on the Activity's UI thread, so these wrappers let background code
        // call showVideo and showInfoDialog.
        activity.runOnUiThread(this::showVideo);
    }

    public void showInfoOnUiThread(String info){
        activity.runOnUiThread(()->showInfoDialog(info));
    }
    private void showInfoDialog(String info){
        // The message may use HTML-style line breaks, and the text view shows plain text, so each
        // one becomes a real newline.
        String info2 = info.replace("<br>","\n");
        binding.confirmDialog.getRoot().setVisibility(View.VISIBLE);
        binding.confirmDialog.titleText.setText("Info");
        binding.confirmDialog.descText.setText(info2);
        binding.confirmDialog.btnYes.setText("YES");
        binding.confirmDialog.btnNo.setText("NO");
        // The video is hidden while the panel is shown; showVideo swaps them back.
        binding.videoView.setVisibility(View.GONE);
    }
}
