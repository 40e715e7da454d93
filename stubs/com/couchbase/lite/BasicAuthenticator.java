// Stand-in for Couchbase Lite's BasicAuthenticator: HTTP Basic authentication.
package com.couchbase.lite;

import android.util.Base64;
import java.nio.charset.StandardCharsets;

public final class BasicAuthenticator extends Authenticator {
    private final String username;
    private final char[] password;

    public BasicAuthenticator(String username, char[] password) {
        this.username = username;
        this.password = password.clone();
    }

    public String getUsername() { return username; }

    @Override
    String authorization() {
        String pair = username + ":" + new String(password);
        return "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
