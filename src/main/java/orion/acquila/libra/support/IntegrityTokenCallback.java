package orion.acquila.libra.support;

import com.pelriren.softpos.utils.InternalErrorCodes;

/* TerminalRegistrar's attestation step: the token becomes the registration's attestation data. */
public class IntegrityTokenCallback implements ResultListener3 {
    final TerminalRegistrar owner;

    public IntegrityTokenCallback(TerminalRegistrar owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorCode(InternalErrorCodes errorCode, String message) {
        TerminalRegistrar.getCallback(owner).onError(errorCode, message);
    }

    @Override
    public void onProgress(int a0, int a1, String a2) {
    }

    @Override
    public void onResult(String jwt, String nonce) {
        AttestationData attestationData = new AttestationData();
        attestationData.setJwt(jwt);
        attestationData.setAttestationNonce(nonce);
        TerminalRegistrar.setAttestation(owner, attestationData);
        TerminalRegistrar.scheduleRegistration(owner);
    }
}
