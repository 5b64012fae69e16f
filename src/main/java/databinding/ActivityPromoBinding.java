/*
 * Resolves eighteen views of an already-inflated root by id in the constructor, after the
 * LayoutBinding call, and keeps them in final fields. Apart from the root, close, bottom-text and
 * loading views, the fields form three parallel groups. Each group has a button with title, price
 * and old-price texts, and the second and third groups also have a weekly-price text.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;
import io.github.armcha.autolink.AutoLinkTextView;

/** Binding of layout/activity_promo.xml: the views that PromoActivity reads, found by id. */
public class ActivityPromoBinding extends LayoutBinding {
  /**
   * rootLayout is found like any child, but findViewById checks the view it is called on first, so
   * it returns the root itself if the root carries this id.
   */
  public final View rootLayout;
  public final View closeButton;
  /**
   * The first group has no weekly-price field, so code that treats the three groups alike has to
   * skip that view for it.
   */
  public final View firstOptionButton;
  public final TextView firstOptionTitle;
  public final TextView firstOptionPrice;
  public final TextView firstOptionOldPrice;
  public final View secondOptionButton;
  public final TextView secondOptionTitle;
  public final TextView secondOptionPrice;
  public final TextView secondOptionOldPrice;
  public final TextView secondOptionWeeklyPrice;
  public final View thirdOptionButton;
  public final TextView thirdOptionTitle;
  public final TextView thirdOptionPrice;
  public final TextView thirdOptionOldPrice;
  public final TextView thirdOptionWeeklyPrice;
  /**
   * bottomText is cast to the autolink library's AutoLinkTextView, so the layout must declare that
   * class under this id.
   */
  public final AutoLinkTextView bottomText;
  public final View loadingView;

  public ActivityPromoBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    rootLayout = root.findViewById(R.id.rootLayout);
    closeButton = root.findViewById(R.id.closeButton);
    firstOptionButton = root.findViewById(R.id.firstOptionButton);
    firstOptionTitle = root.findViewById(R.id.firstOptionTitle);
    firstOptionPrice = root.findViewById(R.id.firstOptionPrice);
    firstOptionOldPrice = root.findViewById(R.id.firstOptionOldPrice);
    secondOptionButton = root.findViewById(R.id.secondOptionButton);
    secondOptionTitle = root.findViewById(R.id.secondOptionTitle);
    secondOptionPrice = root.findViewById(R.id.secondOptionPrice);
    secondOptionOldPrice = root.findViewById(R.id.secondOptionOldPrice);
    secondOptionWeeklyPrice = root.findViewById(R.id.secondOptionWeeklyPrice);
    thirdOptionButton = root.findViewById(R.id.thirdOptionButton);
    thirdOptionTitle = root.findViewById(R.id.thirdOptionTitle);
    thirdOptionPrice = root.findViewById(R.id.thirdOptionPrice);
    thirdOptionOldPrice = root.findViewById(R.id.thirdOptionOldPrice);
    thirdOptionWeeklyPrice = root.findViewById(R.id.thirdOptionWeeklyPrice);
    bottomText = root.findViewById(R.id.bottomText);
    loadingView = root.findViewById(R.id.loadingView);
  }
}
