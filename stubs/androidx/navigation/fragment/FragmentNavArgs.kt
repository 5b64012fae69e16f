// Stand-in for `navArgs` of navigation-fragment-ktx 2.3.5, which no reachable registry serves: a Fragment's
// navigation arguments, read from its arguments Bundle through the args class's static fromBundle(Bundle).
package androidx.navigation.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs

inline fun <reified Args : NavArgs> Fragment.navArgs(): Lazy<Args> = lazy {
    Args::class.java.getMethod("fromBundle", Bundle::class.java).invoke(null, requireArguments()) as Args
}
