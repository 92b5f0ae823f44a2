// Stand-in for the OneSignal push SDK, which cannot be had here.
package com.onesignal;

import android.content.Context;

/**
 * Push setup; there is no push service, so starting does nothing.
 */
public class ac {

    /** How a notification is shown while the app is in front. */
    public enum h {
        Notification
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static class Builder {

        /** Sets how notifications are shown in front. */
        public Builder a(h display) {
            return this;
        }

        /** Unsubscribes when notifications are disabled. */
        public Builder a(boolean unsubscribe) {
            return this;
        }

        /** Starts the push service. */
        public void a() {
        }
    }
}
