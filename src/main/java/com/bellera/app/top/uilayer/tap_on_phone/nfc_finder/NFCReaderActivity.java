/*
 * Guides the user through finding where the phone reads NFC tags. Three finder views on screen
 * take turns counting tag taps, the counts are classified into a spot, and an inconclusive pair of
 * spots can be narrowed with one of two single-view follow-ups. Tags arrive through an NfcManager
 * reader callback and are routed on the main thread to one view, chosen by which layout is visible
 * and by nextSegment, two pieces of state that most steps read. One bottom sheet serves all
 * prompts, and its buttons act according to the type last passed to openBottomSheet. Saving stores
 * the zone label in preferences and an encrypted file, then finishes with result code 1986; every
 * other exit, including a screen timeout, finishes with RESULT_FIRST_USER.
 */
package com.bellera.app.top.uilayer.tap_on_phone.nfc_finder;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.crypto.AESHelper;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.tap_on_phone.diagnosis.NfcManager;
import com.bellera.app.top.device.tap_on_phone.vibrator.TapIndicator;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.createstorage.StorageFileListener;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.interfaces.NfcFinderInterface;
import com.bellera.app.top.uilayer.tap_on_phone.nfc_finder.view.NfcFinderView;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Implements MyCallback so the screen timeout worker started for result, redo and inconclusive
 * sheets can end the page through callBack.
 */
public class NFCReaderActivity extends AppCompatActivity implements MyCallback {
    private Context context;
    private NfcManager nfcManager = null;
    /**
     * Three alternative containers: finderLinear holds finder views 1 to 3, while finder4Linear
     * and finder5Linear each hold one follow-up view. Their visibility doubles as the record of
     * which mode is active, read by isFinder4Open and isFinder5Open.
     */
    private LinearLayout finderLinear, finder4Linear, finder5Linear;
    private NfcFinderView nfcFinderView1, nfcFinderView2, nfcFinderView3, nfcFinderView4, nfcFinderView5;
    private AppCompatTextView tryAgainTxtView, abortTxtView;
    private LinearLayout fadeLinear, bottomSheetLinear;
    private AppCompatImageView sheetCloseImg;
    private AppCompatTextView sheetTitleTxt, sheetDescriptionTxt, sheetNotNowTxt, sheetProceedTxt;
    private CardView sheetNotNowCardView, sheetProceedCardView;
    /**
     * Sheet type keys for openBottomSheet; being final fields set from literals, they are
     * compile-time constants, which the string switch case labels there require.
     */
    private final String SHEET_NFC_TURN_ON = "SHEET_NFC_TURN_ON";
    private final String SHEET_INIT_TYPE = "SHEET_INIT_TYPE";
    private final String SHEET_RESULT_TYPE = "SHEET_RESULT_TYPE";
    private final String SHEET_REDO_TYPE = "SHEET_REDO_TYPE";
    private final String SHEET_INCONCLUSIVE_ZONE4 = "SHEET_INCONCLUSIVE_ZONE4";
    private final String SHEET_INCONCLUSIVE_ZONE5 = "SHEET_INCONCLUSIVE_ZONE5";
    private BottomSheetBehavior bottomSheetBehavior = null;
    /**
     * Label last reported through onCompleted, reset to SEGMENT_ONE for each pass;
     * moveToNextSegment uses it to pick the next view, and updateFinderUI uses it to pick which of
     * views 1 to 3 receives each tap.
     */
    private String nextSegment = "SEGMENT_ONE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nfc_reader);


        context = this;

        finderLinear = (LinearLayout) findViewById(R.id.anr_finderLinear);
        nfcFinderView1 = (NfcFinderView) findViewById(R.id.anr_nfcFinderView1);
        nfcFinderView2 = (NfcFinderView) findViewById(R.id.anr_nfcFinderView2);
        nfcFinderView3 = (NfcFinderView) findViewById(R.id.anr_nfcFinderView3);
        finder4Linear = (LinearLayout) findViewById(R.id.anr_finder4Linear);
        nfcFinderView4 = (NfcFinderView) findViewById(R.id.anr_nfcFinderView4);
        finder5Linear = (LinearLayout) findViewById(R.id.anr_finder5Linear);
        nfcFinderView5 = (NfcFinderView) findViewById(R.id.anr_nfcFinderView5);

        tryAgainTxtView = (AppCompatTextView) findViewById(R.id.anr_tryAgainTxtView);
        abortTxtView = (AppCompatTextView) findViewById(R.id.anr_abortTxtView);
        fadeLinear = (LinearLayout) findViewById(R.id.anr_fadeLinear);
        bottomSheetLinear = (LinearLayout) findViewById(R.id.anr_bottomSheetLinear);
        sheetCloseImg = (AppCompatImageView) findViewById(R.id.anr_sheetCloseImg);
        sheetTitleTxt = (AppCompatTextView) findViewById(R.id.anr_sheetTitleTxt);
        sheetDescriptionTxt = (AppCompatTextView) findViewById(R.id.anr_sheetDescriptionTxt);
        sheetNotNowCardView = (CardView) findViewById(R.id.anr_sheetNotNowCardView);
        sheetNotNowTxt = (AppCompatTextView) findViewById(R.id.anr_sheetNotNowTxt);
        sheetProceedCardView = (CardView) findViewById(R.id.anr_sheetProceedCardView);
        sheetProceedTxt = (AppCompatTextView) findViewById(R.id.anr_sheetProceedTxt);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLinear);
        // Not draggable, so the user cannot swipe the sheet away; its state only changes through
        // openBottomSheet and closeBottomSheet.
        bottomSheetBehavior.setDraggable(false);


        // Runs only after every view and the sheet behavior are bound, because when NFC is off it
        // opens the bottom sheet at once.
        initNFCDetector();


        clickListeners();

    }


    private void clickListeners() {
        // The close icon ends the page with RESULT_FIRST_USER whichever sheet type is showing,
        // unlike the sheet's own buttons.
        sheetCloseImg.setOnClickListener(events -> {
            closeBottomSheet();
            closePage(RESULT_FIRST_USER);
        });

        // Asks any running timeout worker to stop before a fresh pass begins.
        tryAgainTxtView.setOnClickListener(events -> {
            stopScreenTimeOutThread();
            redoTapDetection();
        });

        abortTxtView.setOnClickListener(events -> closePage(RESULT_FIRST_USER));
    }


    /**
     * Shows the shared sheet with the given text and sets button captions and actions by type. An
     * unknown type leaves the captions as they were but still rebinds both buttons, and a null
     * type would throw from the string switch.
     */
    private void openBottomSheet(String title, String description, String type) {
        // Check the current state of the bottomSheet
        // if it is collapsed or settling then expand that bottomSheet
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
            // expand bottomSheet
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // check the visible of fadeLinear
        // if it is gone then set visible
        if (fadeLinear.getVisibility() == View.GONE)
            fadeLinear.setVisibility(View.VISIBLE);

        sheetTitleTxt.setText(title);
        sheetDescriptionTxt.setText(description);
        // Result, redo and both inconclusive sheets start the screen timeout worker, whose
        // callBack closes the page if it fires; the init and NFC-off sheets start none.
        switch (type) {
            case SHEET_INIT_TYPE:
                sheetNotNowTxt.setText(getResources().getString(R.string.BTN_NOT_NOW));
                sheetProceedTxt.setText(getResources().getString(R.string.proceed));
                break;


            case SHEET_RESULT_TYPE:
                startScreenTimeOutThread();
                sheetNotNowTxt.setText(getResources().getString(R.string.try_again));
                sheetProceedTxt.setText(getResources().getString(R.string.done));
                break;


            case SHEET_NFC_TURN_ON:
                sheetNotNowTxt.setText(getResources().getString(R.string.cancel));
                sheetProceedTxt.setText(getResources().getString(R.string.retry));
                break;


            case SHEET_REDO_TYPE:
                startScreenTimeOutThread();
                sheetNotNowTxt.setText(getResources().getString(R.string.BTN_NOT_NOW));
                sheetProceedTxt.setText(getResources().getString(R.string.try_again));
                break;


            case SHEET_INCONCLUSIVE_ZONE4:
            case SHEET_INCONCLUSIVE_ZONE5:
                startScreenTimeOutThread();
                sheetNotNowTxt.setText(getResources().getString(R.string.BTN_NOT_NOW));
                sheetProceedTxt.setText(getResources().getString(R.string.tap_nfc_exact_spot));
                break;
        }


        // Set the OnClickListener for sheetNotNowCardView
        sheetNotNowCardView.setOnClickListener(events -> {
            // Runs on tap with the type captured when this sheet opened; each openBottomSheet call
            // replaces the previous listener, so the buttons act for the sheet most recently
            // shown.
            closeBottomSheet();
            stopScreenTimeOutThread();
            // Not now on a result sheet means try again and restarts the three-view pass; on every
            // other type it leaves the page with RESULT_FIRST_USER.
            switch (type) {
                case SHEET_INIT_TYPE:
                case SHEET_NFC_TURN_ON:
                case SHEET_REDO_TYPE:
                case SHEET_INCONCLUSIVE_ZONE4:
                case SHEET_INCONCLUSIVE_ZONE5:
                    // close the page
                    closePage(RESULT_FIRST_USER);
                    break;

                case SHEET_RESULT_TYPE:
                    // redo the tap detection
                    redoTapDetection();
                    break;
            }
        });

        // set the OnClickListener for sheetProceedCardView
        sheetProceedCardView.setOnClickListener(events -> {
            closeBottomSheet();
            stopScreenTimeOutThread();
            // A result sheet saves the zone and ends the page; the NFC-off and init sheets rebuild
            // the NFC reader and start detection if NFC is now on; the inconclusive sheets open
            // the single-view follow-up for the pair of spots in doubt.
            switch (type) {
                case SHEET_REDO_TYPE:
                    redoTapDetection();
                    break;

                case SHEET_INIT_TYPE:
                case SHEET_NFC_TURN_ON:
                    initNFCDetector();
                    break;

                case SHEET_RESULT_TYPE:
                    saveZoneData();
                    break;

                case SHEET_INCONCLUSIVE_ZONE4:
                    setUpFinder4Layout();
                    break;

                case SHEET_INCONCLUSIVE_ZONE5:
                    setUpFinder5Layout();
                    break;
            }
        });
    }


    /**
     * closing the existing bottomSheet
     */
    private void closeBottomSheet() {
        // Check the current state of the bottomSheet
        // if it is expanded then collapse that bottomSheet
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // collapsed bottomSheet
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        }

        // check the visible of fadeLinear
        // if it is visible then set gone
        if (fadeLinear.getVisibility() == View.VISIBLE)
            fadeLinear.setVisibility(View.GONE);
    }


    /**
     * Starts over from view 1: nextSegment is reset so taps route to view 1, any open follow-up
     * view is cleared and hidden, and views 1 to 3 are cleared before initTapDetect.
     */
    private void redoTapDetection() {
        // default segment
        nextSegment = "SEGMENT_ONE";

        // checking the right areas view is visible
        if (isFinder4Open()) {
            nfcFinderView4.clearEveryThing();
            // Restoring the three-view layout matters because isFinder4Open and isFinder5Open read
            // visibility; leaving a follow-up shown would send later taps and the saved zone to
            // that view.
            resetToDefaultLayout();
        } else if (isFinder5Open()) {
            nfcFinderView5.clearEveryThing();
            resetToDefaultLayout();
        }

        // clearing all finder views
        nfcFinderView1.clearEveryThing();
        nfcFinderView2.clearEveryThing();
        nfcFinderView3.clearEveryThing();


        initTapDetect();
    }


    /**
     * Each view is started with the label of the view after it: view 1 with SEGMENT_TWO, view 2
     * with SEGMENT_THREE, view 3 with SEGMENT_ONE, matching the cases in moveToNextSegment.
     */
    private void initTapDetect() {
        // setting NfcFinderInterface to the NfcFinderView
        nfcFinderView1.setNfcFinderInterface(getNfcFinderInterface());
        // starting tap SEGMENT_TWO
        nfcFinderView1.startFinding("SEGMENT_TWO");
    }


    /**
     * Builds a fresh callback for the three-view pass; onCompleted stores the reported label in
     * nextSegment before moving on, so updateFinderUI routes later taps to the view started next.
     */
    private NfcFinderInterface getNfcFinderInterface() {
        return new NfcFinderInterface() {
            @Override
            public void onStarted() {
                Utils.logPrint('E', "NFC-FINDER-onStarted-" + nextSegment);
            }

            @Override
            public void onCompleted(String segment, boolean isSegmentCovered) {
                Utils.logPrint('E', "NFC-FINDER-onCompleted--" + segment);
                nextSegment = segment;
                moveToNextSegment(isSegmentCovered);
            }
        };
    }


    /**
     * Drives the cycle view 1, view 2, view 3. SEGMENT_TWO or SEGMENT_THREE starts view 2 or view
     * 3, while SEGMENT_ONE ends the pass with validateTapRate when the segment is reported
     * covered, or starts view 1 again if not. An unknown label matches no case, so nothing further
     * starts and no sheet opens.
     */
    private void moveToNextSegment(boolean isSegmentCovered) {
        switch (nextSegment) {
            case "SEGMENT_ONE":
                if (isSegmentCovered) {
                    // validation for tap rate
                    validateTapRate();
                } else {
                    nfcFinderView1.setNfcFinderInterface(getNfcFinderInterface());
                    nfcFinderView1.startFinding("SEGMENT_TWO");
                }
                break;

            case "SEGMENT_TWO":
                nfcFinderView2.setNfcFinderInterface(getNfcFinderInterface());
                nfcFinderView2.startFinding("SEGMENT_THREE");
                break;

            case "SEGMENT_THREE":
                nfcFinderView3.setNfcFinderInterface(getNfcFinderInterface());
                nfcFinderView3.startFinding("SEGMENT_ONE");
                break;
        }
    }


    /**
     * Classifies the three counts in order, first match wins. Two or more taps in one view and
     * none elsewhere names that spot, e.g. (3,0,0) gives spot 1. Taps in views 1 and 2 only, e.g.
     * (1,2,0), or in 2 and 3 only, e.g. (0,1,1), are inconclusive and offer a follow-up. Taps in
     * all three, e.g. (1,1,1), give the all-spots result, and no taps ask for a redo.
     */
    private void validateTapRate() {
        int zone1Count = nfcFinderView1.getTapDetectCount();
        int zone2Count = nfcFinderView2.getTapDetectCount();
        int zone3Count = nfcFinderView3.getTapDetectCount();

        if (zone1Count >= 2 && zone2Count == 0 && zone3Count == 0) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_spot) + "1", SHEET_RESULT_TYPE);
        } else if (zone1Count == 0 && zone2Count >= 2 && zone3Count == 0) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_spot) + "2", SHEET_RESULT_TYPE);
        } else if (zone1Count == 0 && zone2Count == 0 && zone3Count >= 2) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_spot) + "3", SHEET_RESULT_TYPE);
        } else if (zone1Count >= 1 && zone2Count > 0 && zone3Count == 0) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_inconc_res), getResources().getString(R.string.tap_nfc_spot_1_2), SHEET_INCONCLUSIVE_ZONE4);
        } else if (zone2Count >= 1 && zone3Count > 0 && zone1Count == 0) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_inconc_res), getResources().getString(R.string.tap_nfc_spot_2_3), SHEET_INCONCLUSIVE_ZONE5);
        } else if (zone1Count > 0 && zone2Count > 0 && zone3Count > 0) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_spot_all), SHEET_RESULT_TYPE);
        } else if (zone1Count == 0 && zone2Count == 0 && zone3Count == 0) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_not_detected), getResources().getString(R.string.tap_nfc_unable_spot), SHEET_REDO_TYPE);
        } else {
            // Remaining mixes land here and ask for a redo, such as (1,0,0) with a single tap or
            // (2,0,1) with taps in views 1 and 3 but none in 2.
            openBottomSheet(getResources().getString(R.string.tap_nfc_inconc_res), getResources().getString(R.string.tap_nfc_unable_spot), SHEET_REDO_TYPE);
        }
    }


    /**
     * Shows the three-view container and hides both follow-ups, which makes isFinder4Open and
     * isFinder5Open return false.
     */
    private void resetToDefaultLayout() {
        finderLinear.setVisibility(View.VISIBLE);
        finder4Linear.setVisibility(View.GONE);
        finder5Linear.setVisibility(View.GONE);
    }


    /**
     * Switches to the single follow-up view for spots 1 and 2 and starts counting there. Its
     * callback validates once the view reports covered and otherwise restarts it with SEGMENT_ONE,
     * so it keeps running until covered.
     */
    private void setUpFinder4Layout() {
        finderLinear.setVisibility(View.GONE);
        finder4Linear.setVisibility(View.VISIBLE);
        finder5Linear.setVisibility(View.GONE);

        nfcFinderView4.setNfcFinderInterface(new NfcFinderInterface() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onCompleted(String currentSegment, boolean isSegmentCovered) {
                if (isSegmentCovered) {
                    validateSegment4();
                } else {
                    // startTapDetection segment one again
                    nfcFinderView4.startFinding("SEGMENT_ONE");
                }
            }
        });
        nfcFinderView4.startFinding("SEGMENT_ONE");
    }

    /**
     * Two or more taps confirm spot 4 as a result; exactly one gives a detected title but only a
     * redo sheet, and zero gives a not-detected redo sheet.
     */
    private void validateSegment4() {
        int tapDetectCount = nfcFinderView4.getTapDetectCount();

        if (tapDetectCount >= 2) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_spot) + "4", SHEET_RESULT_TYPE);
        } else if (tapDetectCount == 1) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_least_spot_4), SHEET_REDO_TYPE);
        } else {
            openBottomSheet(getResources().getString(R.string.tap_nfc_not_detected), getResources().getString(R.string.tap_nfc_unable_spot_4), SHEET_REDO_TYPE);
        }
    }


    /**
     * True only for the exact visibility mix set by setUpFinder4Layout; the default layout or any
     * other mix returns false.
     */
    private boolean isFinder4Open() {
        return finderLinear.getVisibility() == View.GONE && finder4Linear.getVisibility() == View.VISIBLE && finder5Linear.getVisibility() == View.GONE;
    }


    /**
     * Same flow as setUpFinder4Layout, for spots 2 and 3, using finder5Linear and view 5.
     */
    private void setUpFinder5Layout() {
        finderLinear.setVisibility(View.GONE);
        finder4Linear.setVisibility(View.GONE);
        finder5Linear.setVisibility(View.VISIBLE);

        nfcFinderView5.setNfcFinderInterface(new NfcFinderInterface() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onCompleted(String currentSegment, boolean isSegmentCovered) {
                if (isSegmentCovered) {
                    validateSegment5();
                } else {
                    // startTapDetection segment one again
                    nfcFinderView5.startFinding("SEGMENT_ONE");
                }
            }
        });
        nfcFinderView5.startFinding("SEGMENT_ONE");
    }

    /**
     * Same thresholds as validateSegment4, applied to view 5: a count of 1, for example, reports a
     * detection but offers only a retry, not saving.
     */
    private void validateSegment5() {
        int tapDetectCount = nfcFinderView5.getTapDetectCount();

        if (tapDetectCount >= 2) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_spot) + "5", SHEET_RESULT_TYPE);
        } else if (tapDetectCount == 1) {
            openBottomSheet(getResources().getString(R.string.tap_nfc_zone_detected), getResources().getString(R.string.tap_nfc_least_spot_5), SHEET_REDO_TYPE);
        } else {
            openBottomSheet(getResources().getString(R.string.tap_nfc_not_detected), getResources().getString(R.string.tap_nfc_unable_spot_5), SHEET_REDO_TYPE);
        }
    }


    /**
     * True only for the exact visibility mix set by setUpFinder5Layout.
     */
    private boolean isFinder5Open() {
        return finderLinear.getVisibility() == View.GONE && finder4Linear.getVisibility() == View.GONE && finder5Linear.getVisibility() == View.VISIBLE;
    }


    /**
     * Recomputes the zone from the current counts rather than from the sheet shown, reading the
     * views that match the visible layout. Counts that match no branch leave value at its initial
     * empty string, which is still written to the preference.
     */
    private void saveZoneData() {
        String value = "";

        // validating
        if (isFinder4Open()) {
            // Follow-up modes save only with two or more taps, matching the result branch of
            // validateSegment4 and validateSegment5.
            int tapCount = nfcFinderView4.getTapDetectCount();
            if (tapCount >= 2) {
                value = "ZONE_FOUR";
            }
        } else if (isFinder5Open()) {
            int tapCount = nfcFinderView5.getTapDetectCount();
            if (tapCount >= 2) {
                value = "ZONE_FIVE";
            }
        } else {
            // Same result thresholds as validateTapRate: (2,0,0) gives ZONE_ONE and (1,1,1) gives
            // ALL_ZONE, while an inconclusive mix such as (1,2,0) matches nothing.
            int zone1Count = nfcFinderView1.getTapDetectCount();
            int zone2Count = nfcFinderView2.getTapDetectCount();
            int zone3Count = nfcFinderView3.getTapDetectCount();

            if (zone1Count >= 2 && zone2Count == 0 && zone3Count == 0) {
                value = "ZONE_ONE";
            } else if (zone1Count == 0 && zone2Count >= 2 && zone3Count == 0) {
                value = "ZONE_TWO";
            } else if (zone1Count == 0 && zone2Count == 0 && zone3Count >= 2) {
                value = "ZONE_THREE";
            } else if (zone1Count > 0 && zone2Count > 0 && zone3Count > 0) {
                value = "ALL_ZONE";
            }
        }


        // Preference first, then the encrypted backup; its callback closes the page with 1986, a
        // code used only on this save path, so the caller can tell a saved zone from the
        // RESULT_FIRST_USER exits.
        new CommonAppPreference(context).putString("ZONE_DATA", value);
        storeZoneDataBackUp(value, (file, path) -> {
            closePage(1986);
        });

    }

    /**
     * Writes the zone as a JSON object under TapZoneData, encrypted with AESHelper, to
     * TapZoneData.txt through InternalStorageManager. The listener gets a null file and empty path
     * on each route, after writing, when Utils.checkStringValue rejects the zone, and after a
     * logged exception, so the page still proceeds to close.
     */
    private void storeZoneDataBackUp(String spottedZone, StorageFileListener storageFileListener) {
        try {
            if (Utils.checkStringValue(spottedZone)) {
                JSONObject object = new JSONObject();
                object.put("TapZoneData", spottedZone);

                // ENCRYPTING
                AESHelper AESHelper = new AESHelper();
                // The JSON text, not the bare label, is what gets encrypted.
                String message = AESHelper.encryptMsg(object.toString(), AESHelper.generateKey());

                InternalStorageManager.getInstance().createMenuDirectory(context, "TapZoneData.txt", message);
                storageFileListener.getFileLocation(null, "");
            } else {
                storageFileListener.getFileLocation(null, "");
            }
        } catch (Exception e) {
            storageFileListener.getFileLocation(null, "");
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * Builds a new NfcManager whose reader callback vibrates, then hands the tag to updateFinderUI
     * through runOnUiThread, since view updates must run on the main thread. If NFC is on, it
     * starts listening and begins the pass; if off, it shows the NFC-off sheet, whose retry button
     * calls this method again to recheck.
     */
    private void initNFCDetector() {
        // init Vibration
        TapIndicator tapIndicator = new TapIndicator(context);
        nfcManager = new NfcManager(this, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                // vibrate
                tapIndicator.tapVibrate();
                // updating on UI Thread
                runOnUiThread(() -> updateFinderUI(tag));
            }
        });

        // validation whether nfc is enabled or not
        // if it is enabled on your mobile the proceed normally
        if (nfcManager.isNfcEnabled()) {
            // init boardcasting
            nfcManager.startBroadcast();

            // init the tap Detect
            initTapDetect();
        } else {
            // show the bottomSheet
            openBottomSheet(getResources().getString(R.string.tap_nfc_off), getResources().getString(R.string.tap_please_turn_nfc), SHEET_NFC_TURN_ON);
        }
    }


    /**
     * Calls updateUI on one view: the open follow-up view if any, otherwise the three-view view
     * named by nextSegment. A null tag or an unknown label updates nothing.
     */
    private void updateFinderUI(Tag tag) {
        if (tag != null) {
            Utils.logPrint('E', "tag--" + tag.toString());

            // first checking is there any View is opened
            // then update accordingly
            if (isFinder4Open()) {
                nfcFinderView4.updateUI();
            } else if (isFinder5Open()) {
                nfcFinderView5.updateUI();
            } else {
                // update the finder view of the current segment
                switch (nextSegment) {
                    case "SEGMENT_ONE":
                        nfcFinderView1.updateUI();
                        break;

                    case "SEGMENT_TWO":
                        nfcFinderView2.updateUI();
                        break;

                    case "SEGMENT_THREE":
                        nfcFinderView3.updateUI();
                        break;
                }
            }
        }
    }


    private void adaptToFullScreenMode() {
        // Set the immersive mode flags
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        // Immersive flags hide the status and navigation bars, and the layout flags size content
        // as if they were hidden so it does not shift when they reappear after an edge swipe.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }


    @Override
    public void onBackPressed() {
        // Back leaves through closePage instead of the default handling, so NFC and the timeout
        // worker are stopped and RESULT_FIRST_USER is set.
        closePage(RESULT_FIRST_USER);
    }


    /**
     * Each exit goes through here: NFC listening and the timeout worker are stopped before finish,
     * and the result carries an empty Intent.
     */
    private void closePage(int resultCode) {
        closeNfcBroadCast();
        stopScreenTimeOutThread();
        setResult(resultCode, new Intent());
        finish();
    }


    private void closeNfcBroadCast() {
        // Null-guarded and clears the field afterwards, so a second closePage call skips it.
        if (nfcManager != null) {
            nfcManager.closeBroadCast();
            nfcManager = null;
        }
    }


    // screen time out
    MyThread th = null;
    Executor ex = null;

    /**
     * Flags the current MyThread with setRunning(false) and drops the reference; with no worker
     * running it does nothing.
     */
    public void stopScreenTimeOutThread() {
        if (th != null) {
            th.setRunning(false);
            th = null;
        }
    }

    /**
     * Runs a new MyThread on its own single-thread executor; calling shutdown right after execute
     * lets that one task run to its end while the executor accepts no more work.
     */
    private void startScreenTimeOutThread() {
        th = new MyThread(this, this, 0);
        ExecutorService service = Executors.newSingleThreadExecutor();
        ex = service;
        th.setRunning(true);
        service.execute(th);
        service.shutdown();
    }

    /**
     * Ignores the command value and ends the page with RESULT_FIRST_USER, the same as abort.
     */
    @Override
    public void callBack(int command) {
        closePage(RESULT_FIRST_USER);
    }
}
