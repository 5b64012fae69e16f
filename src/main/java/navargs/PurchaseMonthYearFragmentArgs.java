/*
 * Converts one required string argument between a navigation Bundle and a typed object: toBundle
 * writes it under "sourceScreen", and fromBundle reads it back and rejects a Bundle that lacks it.
 */
package navargs;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of PurchaseMonthYearFragment: the "sourceScreen" that BillingActivity routes from its OPEN_TYPE extra. */
public final class PurchaseMonthYearFragmentArgs implements NavArgs {
    private final String sourceScreen;

    public PurchaseMonthYearFragmentArgs(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    public static PurchaseMonthYearFragmentArgs fromBundle(Bundle bundle) {
        // Sets the class loader before reading so the Bundle can unparcel its contents with this
        // class's loader.
        bundle.setClassLoader(PurchaseMonthYearFragmentArgs.class.getClassLoader());
        String value = bundle.getString("sourceScreen");
        // getString gives null both for an absent key and for a stored null, and either case fails
        // here.
        if (value == null) {
            throw new IllegalArgumentException("Argument \"sourceScreen\" is missing and does not have an android:defaultValue");
        }
        return new PurchaseMonthYearFragmentArgs(value);
    }

    public String getSourceScreen() {
        return sourceScreen;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("sourceScreen", sourceScreen);
        return bundle;
    }
}
