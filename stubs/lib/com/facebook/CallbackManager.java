/* Stand-in for the Facebook SDK (not served here): the stand-in finishes logins and shares at once,
 * so there is no activity result to route. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
