/* Stand-in for the Facebook SDK's share dialog (a share service, not served here): a share is kept
 * and reported as done through the registered callback. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final List<ShareLinkContent> SHARED = new ArrayList<ShareLinkContent>();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        registerCallback(manager, callback);
    }

    public void show(ShareLinkContent content) {
        SHARED.add(content);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result("post" + SHARED.size()));
        }
    }
}
