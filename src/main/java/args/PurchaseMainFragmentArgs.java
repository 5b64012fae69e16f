/*
 * Carries one required "sku" string through a Bundle. fromBundle throws IllegalArgumentException
 * when the key is absent or null, and toBundle writes it under the same key so the two round-trip.
 */
package args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of PurchaseMainFragment: the "sku" that BillingActivity routes from its OPEN_TYPE extra. */
public final class PurchaseMainFragmentArgs implements NavArgs {
    private final String sku;

    public PurchaseMainFragmentArgs(String sku) {
        this.sku = sku;
    }

    public static PurchaseMainFragmentArgs fromBundle(Bundle bundle) {
        // Sets the class loader so the bundle unparcels with this app's loader before it is read.
        bundle.setClassLoader(PurchaseMainFragmentArgs.class.getClassLoader());
        String value = bundle.getString("sku");
        if (value == null) {
            throw new IllegalArgumentException("Argument \"sku\" is missing and does not have an android:defaultValue");
        }
        return new PurchaseMainFragmentArgs(value);
    }

    public String getSku() {
        return sku;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("sku", sku);
        return bundle;
    }
}
