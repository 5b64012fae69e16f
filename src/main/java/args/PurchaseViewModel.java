package args;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/** Navigation arguments of PurchaseMainFragment: the "sku" that BillingActivity routes from its OPEN_TYPE extra. */
public final class PurchaseViewModel implements NavArgs {
    private final String sku;

    public PurchaseViewModel(String sku) {
        this.sku = sku;
    }

    public static PurchaseViewModel fromBundle(Bundle bundle) {
        bundle.setClassLoader(PurchaseViewModel.class.getClassLoader());
        String value = bundle.getString("sku");
        if (value == null) {
            throw new IllegalArgumentException("Argument \"sku\" is missing and does not have an android:defaultValue");
        }
        return new PurchaseViewModel(value);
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
