package com.syvivia.mobile.android.mtlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A swiped card's M001 report split into its fields. */
public class MTSCRASMSRCardDataTest {

    private static final String REPORT = "M001|%B4111********1111^DOE/JOHN^2512101?|;4111********1111=2512101?||"
            + "E1|E2||00|MP|SID|9011880B2A|K1|MK|MI|B1C2D3|MI2|12|MAC\r";

    @Test
    public void m001ReportGivesCardFields() {
        MTSCRASMSRCardData card = new MTSCRASMSRCardData();
        card.setData(REPORT.getBytes());
        assertTrue(card.isDataReady());
        assertEquals("4111********1111", card.getCardPAN());
        assertEquals("1111", card.getCardLast4());
        assertEquals("4111**", card.getCardIIN());
        assertEquals("DOE/JOHN", card.getCardName());
        assertEquals("2512", card.getCardExpDate());
        assertEquals("9011880B2A", card.getKSN());
        assertEquals("B1C2D3", card.getDeviceSerial());
    }

    @Test
    public void unknownFormatGivesNoFields() {
        MTSCRASMSRCardData card = new MTSCRASMSRCardData();
        card.setData("X999|a|b\r".getBytes());
        assertEquals("", card.getTrack2Masked());
        assertEquals("", card.getKSN());
    }
}
