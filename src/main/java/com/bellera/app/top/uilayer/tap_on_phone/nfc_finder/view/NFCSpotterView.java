package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view;

import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ALL_ZONE;
import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ZONE_DATA;
import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ZONE_FIVE;
import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ZONE_FOUR;
import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ZONE_ONE;
import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ZONE_THREE;
import static com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.utility.FinderConstants.ZONE_TWO;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.NFCSpotterInterface;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.SpotterDismissInterface;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Handles the NFC spotter view
 */
public class NFCSpotterView extends FrameLayout implements SpotterDismissInterface, View.OnClickListener {
    private LinearLayout fadeLinear;
    private LinearLayout bottomSheetLinear;
    private AppCompatTextView nfcReaderDescTxt;
    private LinearLayout orLinear;
    private LinearLayout qrCodeLinear;

    private AppCompatImageView sheetCloseImg;
    private CardView nfcProceedCardView;
    private CardView qrCodeCardView;
    /**
     * Stays null until the host sets it; every call through it is null-checked, so the sheet still
     * closes without a host.
     */
    private NFCSpotterInterface nfcSpotterInterface = null;
    private SpotterDismissInterface spotterDismissInterface = null;
    private BottomSheetBehavior bottomSheetBehavior = null;

    /**
     * Zones one to three share finderLinear as their container; zones four, five and all each have
     * their own.
     */
    private NfcFinderView nfcFinderView1;
    private LinearLayout finderLinear;

    private LinearLayout finder4Linear;
    private NfcFinderView nfcFinderView3;
    private NfcFinderView nfcFinderView2;

    private NfcFinderView nfcFinderView4;
    private LinearLayout finder5Linear;
    private NfcFinderView nfcFinderView5;

    private NfcFinderView nfcFinderViewFullScreen;
    private LinearLayout finderFullViewLinear;

    /**
     * Read each time a detection prompt is shown and on container clicks, so it must be set before
     * showTapSpotter.
     */
    private boolean isAutoDismiss = false;

    /**
     * constructor
     *
     * @param context passes activity context
     */
    public NFCSpotterView(Context context) {
        super(context);
        init();
    }

    /**
     * constructor
     *
     * @param context passes activity context
     * @param attrs   passes custom attributes
     */
    public NFCSpotterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * constructor
     *
     * @param context      passes activity context
     * @param attrs        passes custom attributes
     * @param defStyleAttr same as {@link NFCSpotterView#NFCSpotterView(Context, AttributeSet)}
     */
    public NFCSpotterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * To set true or false regarding auto dismiss of the spotter view
     *
     * @param autoDismiss passes boolean value either true or false
     */
    public void setAutoDismiss(boolean autoDismiss) {
        isAutoDismiss = autoDismiss;
    }

    /**
     * To set a callback using nfcspotterinterface
     *
     * @param nfcSpotterInterface passes interface
     */
    public void setNfcSpotterInterface(NFCSpotterInterface nfcSpotterInterface) {
        this.nfcSpotterInterface = nfcSpotterInterface;
    }

    /**
     * To initialize the layout views
     */
    private void init() {
        inflate(getContext(), R.layout.view_nfc_spotter, this);
        //initialise views
        initViews();
    }

    /**
     * To initialize the views
     * <p>
     * This method is used to initialize the views and declare the onclick listener to every components used in the view
     */
    private void initViews() {
        // The finder views receive this object and call onSpotterDismissed when their prompt is
        // dismissed.
        spotterDismissInterface = this;
        fadeLinear = findViewById(R.id.vns_fadeLinear);
        bottomSheetLinear = findViewById(R.id.nfp_bottomSheetLinear);
        nfcReaderDescTxt = findViewById(R.id.nfp_nfcReaderDescTxt);
        orLinear = findViewById(R.id.nfp_orLinear);
        qrCodeLinear = findViewById(R.id.nfp_qrCodeLinear);
        sheetCloseImg = findViewById(R.id.nfp_sheetCloseImg);
        nfcProceedCardView = findViewById(R.id.nfp_nfcProceedCardView);
        qrCodeCardView = findViewById(R.id.nfp_qrCodeCardView);
        // BottomSheetBehavior.from throws unless bottomSheetLinear carries a bottom sheet behavior
        // inside a CoordinatorLayout. Dragging is off, so only the close, proceed and QR buttons
        // move the sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLinear);
        bottomSheetBehavior.setDraggable(false);
        nfcFinderView1 = findViewById(R.id.vns_nfcFinderView1);
        nfcFinderView2 = findViewById(R.id.vns_nfcFinderView2);
        nfcFinderView3 = findViewById(R.id.vns_nfcFinderView3);
        finderLinear = findViewById(R.id.vns_finderLinear);
        finder4Linear = findViewById(R.id.vns_finder4Linear);
        nfcFinderView4 = findViewById(R.id.vns_nfcFinderView4);
        finder5Linear = findViewById(R.id.vns_finder5Linear);
        nfcFinderView5 = findViewById(R.id.vns_nfcFinderView5);
        finderFullViewLinear = findViewById(R.id.vns_finderFullViewLinear);
        nfcFinderViewFullScreen = findViewById(R.id.vns_nfcFinderViewFullScreen);

        // These containers act on a click only when auto dismiss is on.
        finderLinear.setOnClickListener(this);
        finder4Linear.setOnClickListener(this);
        finder5Linear.setOnClickListener(this);
        finderFullViewLinear.setOnClickListener(this);

        sheetCloseImg.setOnClickListener(view -> {
            dismissPromptSheet();
        });

        qrCodeCardView.setOnClickListener(view -> {
            if (nfcSpotterInterface != null) {
                nfcSpotterInterface.onIntentToQrCode();
            }
            closeFadeLinear();
            closePromptBottomSheet();
        });
    }

    /**
     * This method is used to dismiss the prompt along with closing the bottom sheet and the alert
     */
    private void dismissPromptSheet() {
        // Fires onCancelled on every dismissal, including those from onSpotterDismissed and
        // closeSpotterLayout(true).
        if (nfcSpotterInterface != null) {
            nfcSpotterInterface.onCancelled();
        }
        closeFadeLinear();
        closePromptBottomSheet();
        // Must pass false: closeSpotterLayout(true) calls back into this method and would recurse
        // without end.
        closeSpotterLayout(false);
        // This id is looked up in this view's own tree and may be absent, hence the null check.
        View acpViewAnim = this.findViewById(R.id.acp_tapSpotterView);
        if (acpViewAnim != null) {
            acpViewAnim.clearAnimation();
            acpViewAnim.setVisibility(GONE);
        }
    }

    /**
     * This method is used to show the bottom prompt sheet view,
     *
     * @param tapZoneData will receive the region value on which the tap was done
     * @param isQREnabled will receive a boolean value for allowing the QR option
     */
    private void openPromptBottomSheet(String tapZoneData, boolean isQREnabled) {
        // The description text depends on whether a stored zone is known.
        if (Utils.checkStringValue(tapZoneData)) {
            nfcReaderDescTxt.setText(getResources().getString(R.string.suggest_me_nfc));
        } else {
            nfcReaderDescTxt.setText(getResources().getString(R.string.find_out_nfc));
        }

        if (isQREnabled) {
            orLinear.setVisibility(VISIBLE);
            qrCodeLinear.setVisibility(VISIBLE);
        } else {
            orLinear.setVisibility(GONE);
            qrCodeLinear.setVisibility(GONE);
        }

        // The sheet expands only from collapsed or settling; in any other state it is left as it
        // is.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        if (fadeLinear.getVisibility() == GONE) {
            fadeLinear.setVisibility(VISIBLE);
        }

        // The listener is replaced on every open so it captures this call's tapZoneData. With
        // data, it plays the zone animation here; without data, it asks the host to open the
        // finder page.
        nfcProceedCardView.setOnClickListener(view -> {
            if (Utils.checkStringValue(tapZoneData)) {
                showTapZoneData(tapZoneData);
            } else {
                if (nfcSpotterInterface != null) {
                    nfcSpotterInterface.onIntentToFinderPage();
                }
            }

            closeFadeLinear();
            closePromptBottomSheet();
        });
    }

    /**
     * This method is used to close the fading view
     */
    private void closeFadeLinear() {
        if (fadeLinear.getVisibility() == VISIBLE) {
            fadeLinear.setVisibility(GONE);
        }
    }

    /**
     * This method is used to close the bottom prompt sheet
     */
    private void closePromptBottomSheet() {
        // The sheet collapses only when fully expanded; a sheet still settling is not touched.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Method to show the tap spotter
     *
     * @param isQREnabled passes boolean value for displaying QR CODE option if it will be true or else not displayed
     */
    public void showTapSpotter(boolean isQREnabled) {
        //To get tap zone Data
        String tapZoneData = getTapZoneData();
        // With data and QR, the sheet offers both choices. With data and no QR, the animation
        // plays with no sheet. With no data, the sheet shows the find-out text, and the QR choice
        // follows the flag.
        if (Utils.checkStringValue(tapZoneData)) {
            if (isQREnabled) {
                openPromptBottomSheet(tapZoneData, true);
            } else {
                showTapZoneData(tapZoneData);
            }
        } else {
            Utils.logPrint('E', "NFC-no tap zone data");
            // Passing null makes the proceed button call onIntentToFinderPage.
            openPromptBottomSheet(null, isQREnabled);
        }
    }

    /**
     * Method to get the boolean value if the tap zone data is available or not
     *
     * @return true or false based on the condition
     */
    public boolean isTapZoneDataAvailable() {
        String tapZoneData = getTapZoneData();
        return Utils.checkStringValue(tapZoneData);
    }

    /**
     * To get the user tap data of the NFC
     *
     * @return will return the data based on the region of the tap of the user
     */
    public String getTapZoneData() {
        // Read fresh on every call with "" as the default, so a newly stored zone is picked up
        // without recreating the view.
        CommonAppPreference commonAppPreference = new CommonAppPreference(getContext());
        return commonAppPreference.getString(ZONE_DATA, "");
    }

    /**
     * Method to show the tap animation based on the stored tap zone
     *
     * @param zoneData will receive the value of the zone from which it was tapped
     */
    private void showTapZoneData(String zoneData) {
        // A null zoneData would throw NullPointerException in this String switch. Both callers
        // pass it only after Utils.checkStringValue accepts it. An unknown value falls to default
        // and shows nothing.
        switch (zoneData) {
            case ZONE_ONE:
                showSpotter1Linear();
                nfcFinderView1.setVisibility(View.VISIBLE);
                nfcFinderView1.showNFCDetectionPrompt(isAutoDismiss, spotterDismissInterface);
                break;
            case ZONE_THREE:
                showSpotter3Linear();
                nfcFinderView3.setVisibility(View.VISIBLE);
                nfcFinderView3.showNFCDetectionPrompt(isAutoDismiss, spotterDismissInterface);
                break;
            case ZONE_TWO:
                showSpotter2Linear();
                nfcFinderView2.setVisibility(View.VISIBLE);
                nfcFinderView2.showNFCDetectionPrompt(isAutoDismiss, spotterDismissInterface);
                break;
            case ZONE_FOUR:
                showSpotter4Linear();
                nfcFinderView4.showNFCDetectionPrompt(isAutoDismiss, spotterDismissInterface);
                break;
            case ZONE_FIVE:
                showSpotter5Linear();
                nfcFinderView5.showNFCDetectionPrompt(isAutoDismiss, spotterDismissInterface);
                break;
            case ALL_ZONE:
                showSpotterFullViewLinear();
                nfcFinderViewFullScreen.showNFCDetectionPrompt(isAutoDismiss, spotterDismissInterface);
                break;
            default:
                break;
        }
    }

    /**
     * To close the NFC spotter view
     *
     * @param isTap true to also dismiss the prompt sheet
     */
    public void closeSpotterLayout(boolean isTap) {
        // Hides every zone container but leaves the sheet alone unless isTap is true.
        if (finderLinear.getVisibility() == VISIBLE) {
            finderLinear.setVisibility(GONE);
        }
        if (finder4Linear.getVisibility() == VISIBLE) {
            finder4Linear.setVisibility(GONE);
        }
        if (finder5Linear.getVisibility() == VISIBLE) {
            finder5Linear.setVisibility(GONE);
        }
        if (finderFullViewLinear.getVisibility() == VISIBLE) {
            finderFullViewLinear.setVisibility(GONE);
        }
        //To dismiss the prompt sheet as well if requested
        if (isTap) {
            dismissPromptSheet();
        }
    }

    /**
     * Method to show the nfc tap animation of region 1
     */
    private void showSpotter1Linear() {
        // Zones one to three show the same container; showTapZoneData then makes the matching
        // finder view visible.
        finderLinear.setVisibility(VISIBLE);
        finder4Linear.setVisibility(GONE);
        finder5Linear.setVisibility(GONE);
        finderFullViewLinear.setVisibility(GONE);
    }

    /**
     * Method to show the nfc tap animation of region 2
     */
    private void showSpotter2Linear() {
        finderLinear.setVisibility(VISIBLE);
        finder4Linear.setVisibility(GONE);
        finder5Linear.setVisibility(GONE);
        finderFullViewLinear.setVisibility(GONE);
    }

    /**
     * Method to show the nfc tap animation of region 3
     */
    private void showSpotter3Linear() {
        finderLinear.setVisibility(VISIBLE);
        finder4Linear.setVisibility(GONE);
        finder5Linear.setVisibility(GONE);
        finderFullViewLinear.setVisibility(GONE);
    }

    /**
     * Method to show the nfc tap animation of region 4
     */
    private void showSpotter4Linear() {
        finderLinear.setVisibility(GONE);
        finder4Linear.setVisibility(VISIBLE);
        finder5Linear.setVisibility(GONE);
        finderFullViewLinear.setVisibility(GONE);
    }

    /**
     * Method to show the nfc tap animation of region 5
     */
    private void showSpotter5Linear() {
        finderLinear.setVisibility(GONE);
        finder4Linear.setVisibility(GONE);
        finder5Linear.setVisibility(VISIBLE);
        finderFullViewLinear.setVisibility(GONE);
    }

    /**
     * Method to show the nfc tap animation of the whole phone region 1,2,3,4,5
     */
    private void showSpotterFullViewLinear() {
        finderLinear.setVisibility(GONE);
        finder4Linear.setVisibility(GONE);
        finder5Linear.setVisibility(GONE);
        finderFullViewLinear.setVisibility(VISIBLE);
    }

    /**
     * Method to check if nfc is spotted or not
     *
     * @return will return true if it is detected or false if it is not detected
     */
    public boolean isNfcRegionSpotted() {
        // Reads the same key and gives the same answer as isTapZoneDataAvailable.
        String temp;
        CommonAppPreference commonAppPreference = new CommonAppPreference(this.getContext());
        temp = commonAppPreference.getString(ZONE_DATA, "");
        return Utils.checkStringValue(temp);
    }

    /**
     * Method is called when the spotter gets dismissed
     */
    @Override
    public void onSpotterDismissed() {
        // Dismissing any finder prompt tears down the sheet and reports onCancelled, which ends
        // the hosting page.
        dismissPromptSheet();
    }

    /**
     * Method is called when the view is clicked and used to close the spotter view layouts
     *
     * @param view will receive the clicked view
     */
    @Override
    public void onClick(View view) {
        // With auto dismiss off, a tap on the animation area does nothing. With it on, the
        // containers hide without notifying the host.
        if (isAutoDismiss) closeSpotterLayout(false);
    }
}
