/*
 * Converts one required string argument between a navigation Bundle and a typed object: toBundle
 * stores it under "placement", and fromBundle reads it back and throws when the Bundle does not
 * hold it.
 */
package navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of PurchaseMonthYearLongreadFragment: the "placement" that BillingActivity routes from its OPEN_TYPE extra. */
public final class PurchaseMonthYearLongreadFragmentArgs implements NavArgs {
    private final String placement;

    public PurchaseMonthYearLongreadFragmentArgs(String placement) {
        this.placement = placement;
    }

    public static PurchaseMonthYearLongreadFragmentArgs fromBundle(Bundle bundle) {
        // Sets the class loader first so the Bundle unparcels its contents with this class's
        // loader.
        bundle.setClassLoader(PurchaseMonthYearLongreadFragmentArgs.class.getClassLoader());
        String value = bundle.getString("placement");
        // A missing key and a stored null both come back as null from getString, and both are
        // rejected here.
        if (value == null) {
            throw new IllegalArgumentException("Argument \"placement\" is missing and does not have an android:defaultValue");
        }
        return new PurchaseMonthYearLongreadFragmentArgs(value);
    }

    public String getPlacement() {
        return placement;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);
        return bundle;
    }
}
