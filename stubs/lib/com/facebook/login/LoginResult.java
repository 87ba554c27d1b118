/* Stand-in for the Facebook SDK (not served here). */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    LoginResult(AccessToken token) {
        this.token = token;
    }
}
