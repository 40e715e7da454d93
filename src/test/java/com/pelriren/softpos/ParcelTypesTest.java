package com.pelriren.softpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.kernel.KernelResultType;
import com.pelriren.softpos.outcome.CVMType;
import com.pelriren.softpos.results.PinResult;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Card scheme, CVM and transaction results travel in parcels through their creators' dispatchers.
@RunWith(RobolectricTestRunner.class)
public class ParcelTypesTest {
    @Test
    public void cardTypeAndCvmSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        CardType.Rupay.writeToParcel(parcel, 0);
        CVMType.CVM_type_OnlinePin.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        assertEquals(CardType.Rupay, CardType.CREATOR.createFromParcel(parcel));
        assertEquals(CVMType.CVM_type_OnlinePin, CVMType.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void transactionResultKeepsItsOutcomeThroughAParcel() {
        TransactionResult result = new TransactionResult();
        result.setKernelResult(KernelResultType.EMV_DECLINED);
        result.setTransactionError(new SoftPosError(InternalErrorCodes.E101));
        result.setPinResult(new PinResult(true, false, null));
        result.setCustomMessage(Collections.singletonMap("amount", "1250"));
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        TransactionResult received = TransactionResult.CREATOR.createFromParcel(parcel);
        assertEquals(KernelResultType.EMV_DECLINED, received.getKernelResult());
        assertEquals(101, received.getTransactionError().getErrorCode());
        assertTrue(received.getPinResult().isPinReceived());
        assertEquals("1250", received.getCustomMessage().get("amount"));
        parcel.recycle();
    }

    @Test
    public void pinResultKeepsItsErrorThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new PinResult(false, true, new SoftPosError(InternalErrorCodes.E104)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        PinResult received = PinResult.CREATOR.createFromParcel(parcel);
        assertTrue(received.isPinAppTimeoutOrCancelled());
        assertEquals(104, received.getPinError().getErrorCode());
        parcel.recycle();
    }

    @Test
    public void kernelIdsMapToSchemes() {
        assertEquals(CardType.Visa, CardType.fromHexStr("03"));
        assertEquals(CardType.None, CardType.fromId(0x7F));
        assertEquals(CardType.None, CardType.fromHexStr("zz"));
    }
}
