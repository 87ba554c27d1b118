/* Stand-in for the Facebook SDK (not served here): the token of the stand-in sign-in. */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken t) {
        current = t;
    }

    public String getUserId() {
        return userId;
    }
}
