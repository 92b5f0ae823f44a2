// Stand-in for the OneSignal push SDK, which cannot be had here.
package com.onesignal;

import android.content.Context;

/**
 * Push setup; there is no push service, so starting does nothing.
 */
public class OneSignal {

    /** How a notification is shown while the app is in front. */
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /** Starts the push service. */
        public void init() {
        }
    }
}
