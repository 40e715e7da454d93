package com.torsabex.quanticpos.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.pax.poslink.PosLink;
import com.torsabex.quanticpos.commonui.CustomerPresentation;
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView;
import com.torsabex.quanticpos.helpers.MPUtility;
import com.torsabex.quanticpos.localization.ConvertLanguage;
import com.torsabex.quanticpos.localization.LocaleHelper;

/**
 * Base of the app's activities. Each screen builds its views in code inside one main layout with
 * the common status bar on top; the screen that shows the customer display on a second screen
 * keeps it here, as it keeps the PAX link of a running transaction, and a screen turns barcode
 * handling off while a field takes the scanner's input.
 * Written in Java because its callers use both the accessors and the property forms.
 */
public class MPBaseScreen extends AppCompatActivity {

    private MPBaseView mainLayout;
    private MPCommonStatusBarView vwStatus;
    private boolean disableBarCodeHandle = false;
    private CustomerPresentation customerDisplayView;
    private PosLink posPaxLink;

    /** The screen's context in the language kept from the login screen: Spanish, else English, as the start picks. */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = "es".equals(LocaleHelper.Companion.getLanguage(newBase)) ? "es" : "en";
        super.attachBaseContext(ConvertLanguage.INSTANCE.wrap(newBase, language));
    }

    public MPBaseView getMainLayout() {
        return mainLayout;
    }

    public void setMainLayout(MPBaseView mainLayout) {
        this.mainLayout = mainLayout;
    }

    public MPCommonStatusBarView getVwStatus() {
        return vwStatus;
    }

    public void setVwStatus(MPCommonStatusBarView vwStatus) {
        this.vwStatus = vwStatus;
    }

    public boolean getDisableBarCodeHandle() {
        return disableBarCodeHandle;
    }

    public void setDisableBarCodeHandle(boolean disableBarCodeHandle) {
        this.disableBarCodeHandle = disableBarCodeHandle;
    }

    public CustomerPresentation getCustomerDisplayView() {
        return customerDisplayView;
    }

    public void setCustomerDisplayView(CustomerPresentation customerDisplayView) {
        this.customerDisplayView = customerDisplayView;
    }

    /** The PAX link of the transaction in progress on this screen; the loaders' cancel stops it. */
    public PosLink getPosPaxLink() {
        return posPaxLink;
    }

    public void setPosPaxLink(PosLink posPaxLink) {
        this.posPaxLink = posPaxLink;
    }

    /**
     * Sizes the main layout to the whole window and puts the status bar across its top.
     */
    public void setFrameOfActivityView(View layout) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        layout.setLayoutParams(params);
        if (vwStatus != null) {
            vwStatus.setLayoutParams(MPUtility.INSTANCE.getConstraintLayoutParam(0, 0, width, MPUtility.INSTANCE.getScreenStatusBarHeight()));
            vwStatus.setFrameOfView();
        }
    }
}
