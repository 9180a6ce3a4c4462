/*
 * Stand-in for Facebook sign-in's access token (com.facebook.AccessToken), which LoginResult
 * carries. Facebook sign-in is not available in this build, so no token is ever issued.
 */
package com.facebook;

public final class AccessToken {
    private final String token;

    /**
     * Only the token string is kept; Facebook's AccessToken is built with the application id, user
     * id, permissions and expiry as well.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
