package com.pelriren.softpos;

import static org.junit.Assert.assertEquals;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.utils.InternalErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The error every SoftPOS listener receives: its code and text reach the terminal library's
// CardTapManager, which matches 100, 101 and 104.
@RunWith(RobolectricTestRunner.class)
public class SoftPosErrorTest {
    @Test
    public void errorCodeAndMessageComeFromTheInternalCode() {
        SoftPosError error = new SoftPosError(InternalErrorCodes.E101);
        error.setInternalErrorCode(7);
        error.setInternalErrorMessage("socket closed");

        assertEquals(101, error.getErrorCode());
        assertEquals("Service not available Please try again later", error.getErrorMessage());
        assertEquals(7, error.getInternalErrorCode());
        assertEquals("socket closed", error.getInternalErrorMessage());
    }
}
