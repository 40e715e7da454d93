// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.sdk.emvl3.api.internal.listener;

import com.newland.nsdk.core.api.internal.emvl2.type.publickey;
import com.newland.sdk.emvl3.api.common.listener.Candidate;

import java.util.ArrayList;

/** The kernel's callbacks during a card transaction. */
public interface PerfromTransactionListener {
    void confirmPAN(String pan);
    void getPIN(int pinType, int pinTryTime, publickey keyInfo);
    void getManualData();
    void onFinalSelect(int aidLen, byte[] aid);
    void selectLanguage(byte[] languages);
    void selectCandidateList(ArrayList<Candidate> candidateList);
    void dek_det(int index, byte[] plainData);
    void checkCredentials(byte in, byte[] msg);
    void getApduData(int in, byte[] plainData, int inLen, byte[] outData, int cnt);
    void selectAccount();
    void transResult(int resultCode, int errcode);
    void uiEvent(int uiEventId, byte[] data);
}
