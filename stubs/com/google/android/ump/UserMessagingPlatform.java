// Stand-in for com.google.android.ump.UserMessagingPlatform (UMP consent SDK, not served here):
// consent is "not required" and the info update succeeds; a test may set another status or an
// error. A required form counts as answered (consent obtained) when it is dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    /** Set only from tests. */
    public static int consentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    /** Set only from tests: the info update then fails with this error. */
    public static FormError updateError;
    /** Set only from tests: the consent form then reports this error. */
    public static FormError formError;

    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // One listener runs at once on the calling thread, unlike UMP, which answers later
            // after a network request.
            if (updateError != null) {
                onFailure.onConsentInfoUpdateFailure(updateError);
            } else {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED && formError == null) {
            consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        }
        listener.onConsentFormDismissed(consentStatus == ConsentInformation.ConsentStatus.REQUIRED ? formError : null);
    }
}
