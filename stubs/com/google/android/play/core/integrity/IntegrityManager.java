package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

// Stand-in for Play Integrity's IntegrityManager, an attestation service that is not rebuilt here:
// this machine has no Play Store, so every token request fails.
public class IntegrityManager {
    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        return Task.forException(new IllegalStateException("Play Integrity is not available"));
    }
}
