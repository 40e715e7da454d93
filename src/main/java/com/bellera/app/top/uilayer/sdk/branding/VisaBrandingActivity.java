/*
 * Plays a card-brand animation after a payment, then either closes or collects a signature, saves
 * it as an image file and writes its path onto the stored transaction found by invoice number.
 * onCreate wires the views, starts a background load of ValueAdd and starts the branding player.
 * The branding callbacks either reveal the signature area or finish the screen. The Done button
 * then runs proceedToNext, storeSignatureBitmap, updateSignaturePathToTransaction and
 * updateTransaction in order, and the last step opens the survey or closes. The valueAdd field is
 * filled asynchronously and is read only when that last step decides on the survey. Every close
 * returns result code 1.
 */
package com.bellera.app.top.uilayer.sdk.branding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.tap_on_phone.visa_branding.BrandingInterface;
import com.bellera.app.top.device.tap_on_phone.visa_branding.VisaBranding;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.createstorage.InternalStorageManager;
import com.bellera.app.top.uilayer.custom_view.signatureview.SignatureView;
import com.bellera.app.top.uilayer.custom_view.video_player.UniversalVideoView;
import com.bellera.app.top.uilayer.survey.SurveyActivity;
import com.bellera.app.top.uilayer.survey.SurveyManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.File;

public class VisaBrandingActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the result coming back from SurveyActivity.
     */
    private static final int SURVEY_REQUEST_CODE = 2;
    /**
     * Only a permission result carrying this code leads to the grant branch storing the signature.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1002;

    //UI Views
    private Button clearButton, doneButton;

    //Constraint Layouts
    private ConstraintLayout signaturCL;

    //Signature View
    private SignatureView signatureView;

    private VisaBranding visaBranding = null;
    private UniversalVideoView as_brandingVideoView;

    private Context context;

    /**
     * Read from the "isSignRequired" intent extra, defaulting to false. It decides whether the
     * branding callbacks show the signature area or close the screen.
     */
    private boolean isSignRequired = false;
    /**
     * Key used by findTransactionByInvoice to locate the row that receives the signature path.
     */
    private String invoiceNumber = null;
    private String cardLast4Digits = null;
    private String cardType = null;
    /**
     * Set by the first openSurveyPage call, so later calls return without starting a second survey
     * screen.
     */
    private boolean surveyActivityLaunchRequested;

    //DB
    private DAO dao = null;
    private AppDatabase database = null;

    /**
     * Stays null until the background load in initialiseDB delivers a ValueAdd. It is passed to
     * SurveyManager.surveyEnabled when the transaction update finishes.
     */
    private ValueAdd valueAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_branding);

        context = this;

        clearButton = findViewById(R.id.as_clearButton);
        doneButton = findViewById(R.id.as_doneButton);
        as_brandingVideoView = findViewById(R.id.as_brandingVideoView);
        signatureView = findViewById(R.id.as_signature_view);
        signaturCL = findViewById(R.id.signatureCL);

        isSignRequired = getIntent().getBooleanExtra("isSignRequired",false);
        Utils.logPrint('D', "checkSignRequired "+String.valueOf(isSignRequired));
        //DB
        initRoomDB();
        initialiseDB();

        getTransactionDetails();
        setUpSignatureView();
        setUpClearAndDoneViews();

        // Comparison ignores case, so "visa" or "Visa" also shows the video area. Any other card
        // type hides it.
        if (BaseActivity.getCardType().equalsIgnoreCase("VISA")){
            as_brandingVideoView.setVisibility(View.VISIBLE);
        } else {
            as_brandingVideoView.setVisibility(View.GONE);
        }

        doneButton.setOnClickListener(doneClickView -> {
            Utils.logPrint('I', "doneButton:::");
            proceedToNext();
        });

        // The same video view as as_brandingVideoView, handed to VisaBranding to play into.
        UniversalVideoView view = findViewById(R.id.as_brandingVideoView);
        visaBranding = new VisaBranding(context);
        // Both callbacks show the signature panel when a signature is required and otherwise
        // finish with result 1. Only the animation-done path also hides the panel before closing.
        visaBranding.setBrandingInterface(new BrandingInterface() {
            @Override
            public void onBrandingAnimNotNeeded() {
                if(isSignRequired){
                    signaturCL.setVisibility(View.VISIBLE);
                }else{
                    closePage(1);
                }
            }

            @Override
            public void onBrandingAnimationDone() {
                if(isSignRequired){
                    signaturCL.setVisibility(View.VISIBLE);
                }else{
                    signaturCL.setVisibility(View.GONE);
                    closePage(1);
                }
            }
        });
        visaBranding.showVisaBrandingLogo(view, true);
        // Moves focus from the signature pad to the Done button.
        clearSignFocus();
        // Called during creation, before this screen stores any signature file.
        Utils.deleteSignDirectory(this);

    }

    //Room DB Handling
    private void initRoomDB() {
        database = AppDatabase.getDatabase(context);
        dao = database.dao();
    }

    private void initialiseDB() {
        // A result that is not a ValueAdd, such as null when no row exists, leaves valueAdd
        // unchanged.
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.getValueAdd();
            }

            @Override
            public void onPostExecute(Object data) {
                if (data instanceof ValueAdd) {
                    valueAdd = (ValueAdd) data;
                }
            }
        }.execute();
    }

    private void getTransactionDetails() {
        // Values come from BaseActivity getters. invoiceNumber later selects the transaction to
        // update.
        cardLast4Digits = getCardLast4digits();
        cardType = getCardType();
        invoiceNumber = getInvoiceNumber();
    }

    private void checkForPermission() {
        // Goes straight to storing the bitmap; no permission request is made from here.
        storeSignatureBitmap();
    }

    private void setUpSignatureView() {
        signatureView.setPenColor(getResources().getColor(R.color.black_light));
        signatureView.setPenSize(5);

    }

    private void setUpClearAndDoneViews() {
        // Clears only when the pad holds strokes, so tapping on an empty pad does nothing.
        clearButton.setOnClickListener(clearClickView -> {
            if (signatureView != null && !signatureView.isBitmapEmpty()) {
                signatureView.clearCanvas();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as not granted and falls to the else branch, which also
        // ends in storeSignatureBitmap through checkForPermission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
                storeSignatureBitmap();
            }

        } else {
            checkForPermission();
        }
    }

    // Sign DB Update
    private void updateSignaturePathToTransaction(String signaturePath) {
        Utils.logPrint('I', "SignCheck UISignature updateSignaturePathToTransaction:  " + signaturePath);
        @SuppressLint("StaticFieldLeak")
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                return dao.findTransactionByInvoice(invoiceNumber);
            }

            @Override
            public void onPostExecute(Object data) {
                // If no row matches the invoice, the screen closes with result 1. If the lookup or
                // update throws, the error is only logged and the screen stays open.
                try {
                    if (data instanceof Transaction) {
                        Transaction foundTxn = (Transaction) data;
                        foundTxn.getInvoice();
                        foundTxn.setSignaturePath(signaturePath);
                        // The signature line comes from getSignatureLine and is saved alongside
                        // the path, which is null when nothing was drawn.
                        foundTxn.setSignatureLine(getSignatureLine());
                        updateTransaction(foundTxn);

                    } else {
                        closePage(1);
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }
        };
        backgroundDBTask.execute();
    }

    //Sign Bitmap Storage
    private void storeSignatureBitmap() {
        // The file name is built from the transaction code and RRN code, and the file is saved
        // under "/IPosGo/Signatures/".
        String fileName = Utils.signatureFileName(getTxnCode(), getRRNCode());

        File sign = InternalStorageManager.getInstance().createSignatureDirectory(context, "/IPosGo/Signatures/", fileName, signatureView.getSignatureBitmap());
        String signaturePath = sign.getAbsolutePath();
        updateSignaturePathToTransaction(signaturePath);
        if (signaturePath != null) {
            setSignaturePath(signaturePath);
            updateSignaturePathToTransaction(signaturePath);
        }
        // Disabling Done stops further taps from starting another store and update.
        doneButton.setEnabled(false);
    }

    //Clear Sign View Focus
    private void clearSignFocus() {
        if (signatureView != null) {
            signatureView.clearFocus();
        }
        doneButton.requestFocus();
    }

    //Sign Handling
    private void proceedToNext() {
        // Constants.isAllowSignature is a global flag set to record whether a signature was drawn.
        // A blank pad still runs the transaction update with a null path, so that path also ends
        // in the survey or a close.
        if (signatureView != null && !signatureView.isBitmapEmpty()) {
            Constants.isAllowSignature = true;
            checkForPermission();
        } else {
            Constants.isAllowSignature = false;
            updateSignaturePathToTransaction(null);
            setSignaturePath(null);
        }
    }

    //Page Close
    private void closePage(int value) {
        // The result Intent carries no extras; callers see only the result code.
        Intent data = new Intent();
        setResult(value, data);
        finish();
    }

    //Room DB Handling
    private void updateTransaction(Transaction foundTxn) {
        new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                dao.updateTransaction(foundTxn);
                return null;
            }

            @Override
            public void onPostExecute(Object data) {
                // Decided after the write finishes. If valueAdd has not loaded yet, surveyEnabled
                // receives null.
                if ( SurveyManager.getInstance().surveyEnabled(valueAdd)){
                    Utils.logPrint('I', "----survey---");
                    openSurveyPage();
                }else {
                    Utils.logPrint('I', "---close---");
                    closePage(1);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SURVEY_REQUEST_CODE:
                // A survey result of 0 or 1 closes with result 1. Any other result code leaves
                // this screen open.
                if (resultCode == 0) {
                    closePage(1);
                }
                else if (resultCode == 1) {
                    closePage(1);
                }
                break;

        }
    }
    private void openSurveyPage(){
        if(surveyActivityLaunchRequested) return;
        surveyActivityLaunchRequested = true;
        Intent startEMVIntent = new Intent(context, SurveyActivity.class);
        startActivityForResult(startEMVIntent, SURVEY_REQUEST_CODE);
    }

    @Override
    protected boolean supportsTabletRotatableLayouts() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers callbacks arriving before onCreate has created the player.
        if(visaBranding != null) {
            visaBranding.pauseBrandingPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(visaBranding != null) {
            visaBranding.closeBrandingPlayer();
        }
    }
}
