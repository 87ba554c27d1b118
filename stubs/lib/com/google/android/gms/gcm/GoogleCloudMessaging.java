/* Stand-in for Google Cloud Messaging (a Play services host service, not served here). */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
