/*
 * Data-binding binding of an offer screen. The LayoutBinding constructor tags the root first; this
 * constructor then finds the price, old price, weekly price, skip, terms and progress views once
 * and keeps them in final fields.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;
import io.github.armcha.autolink.AutoLinkTextView;

/** Binding of layout/subscribe_offer_20.xml: the views that OfferABActivity reads, found by id. */
public class SubscribeOffer20Binding extends LayoutBinding {
  public final View container;
  public final TextView priceText;
  public final TextView oldPriceText;
  public final TextView weeklyPriceText;
  public final View skipButton;
  public final AutoLinkTextView termsText;
  public final View progress;

  /**
   * Any id missing from the layout leaves its field null. The root must be non-null, because
   * findViewById is called on it.
   */
  public SubscribeOffer20Binding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    container = root.findViewById(R.id.container);
    priceText = root.findViewById(R.id.priceText);
    oldPriceText = root.findViewById(R.id.oldPriceText);
    weeklyPriceText = root.findViewById(R.id.weeklyPriceText);
    skipButton = root.findViewById(R.id.skipButton);
    termsText = root.findViewById(R.id.termsText);
    progress = root.findViewById(R.id.progress);
  }
}
