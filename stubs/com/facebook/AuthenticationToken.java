/*
 * Stand-in for Facebook sign-in's authentication (ID) token (com.facebook.AuthenticationToken).
 * Facebook sign-in is not available in this build, so none is ever issued.
 */
package com.facebook;

public final class AuthenticationToken {
    private final String token;

    /**
     * Only the string is kept; Facebook's constructor also takes the expected nonce and checks the
     * token, throwing when it is not valid.
     */
    public AuthenticationToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
