package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * JvmOverloads adds a Java constructor without authenticationToken, which then defaults to null;
 * both permission sets stay required.
 */
data class LoginResult @JvmOverloads constructor(
    /**
     * The new access token.
     */
    val accessToken: AccessToken,
    /**
     * The authentication token.
     */
    val authenticationToken: AuthenticationToken? = null,
    /**
     * The set of permissions granted in the authorization.
     */
    val recentlyGrantedPermissions: Set<String>,
    /**
     * The set of permissions declined in the authorization.
     */
    val recentlyDeniedPermissions: Set<String>
)
