package com.bellera.app.top.business.hpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.ReceiptOptions;
import com.bellera.app.top.utility.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The tap-on-phone page's receipt buttons, set from the receipt parameters' CUSTOMER_COPY list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HppPayLoaderTest {

    @Test
    public void thePrintCopyOffersPrintOnADeviceWithAPrinter() {
        ShadowBuild.setModel("P3");
        Receipt receipt = new Receipt();
        receipt.setCUSTOMER_COPY("[\"PRINT\"]");

        ReceiptOptions options = new HppPayLoader().getReceiptOptionButtonConfiguration(receipt);
        assertTrue(options.isShowPrintOption());
        assertFalse(options.isShowSMSOption());
        assertTrue(options.isShowNoReceiptOption());
    }
}
