/* Stand-in for Google Play services (not served here): the handle of an API added to a client. */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
