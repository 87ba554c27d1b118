/* Stand-in for the Facebook SDK (not served here). */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public final String title, description;
    public final Uri url;

    private ShareLinkContent(Builder b) {
        title = b.title;
        description = b.description;
        url = b.url;
    }

    public static final class Builder {
        private String title, description;
        private Uri url;

        public Builder setContentTitle(String t) {
            title = t;
            return this;
        }

        public Builder setContentDescription(String d) {
            description = d;
            return this;
        }

        public Builder setContentUrl(Uri u) {
            url = u;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
