package com.pelriren.softpos;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.outcome.CVMType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Card scheme and CVM travel in parcels through their creators' dispatchers.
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
    public void kernelIdsMapToSchemes() {
        assertEquals(CardType.Visa, CardType.fromHexStr("03"));
        assertEquals(CardType.None, CardType.fromId(0x7F));
        assertEquals(CardType.None, CardType.fromHexStr("zz"));
    }
}
