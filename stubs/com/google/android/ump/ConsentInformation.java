// Stand-in for com.google.android.ump.ConsentInformation (UMP consent SDK, not served here); the
// answers come from UserMessagingPlatform.
package com.google.android.ump;

import android.app.Activity;

/**
 * Only two methods are declared here, while the UMP interface also has others, such as reset and
 * isConsentFormAvailable.
 */
public interface ConsentInformation {
    interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    int getConsentStatus();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);
}
