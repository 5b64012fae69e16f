/*
 * Resolves eight views of an already-inflated root by id in the constructor, after the
 * LayoutBinding call, and keeps them in final fields. Among them are a ViewPager, a
 * PageIndicatorView from the ui.views package and a ConstraintLayout.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ui.views.PageIndicatorView;
import io.github.armcha.autolink.AutoLinkTextView;

/** Binding of layout/activity_tutorial.xml: the views that TutorialActivity reads, found by id. */
public class ActivityTutorialBinding extends LayoutBinding {
  public final ViewPager viewPager;
  /**
   * PageIndicatorView and AutoLinkTextView are not framework classes, so the layout must declare
   * these classes (or subclasses) under their ids, or the cast on assignment throws
   * ClassCastException.
   */
  public final PageIndicatorView pageIndicator;
  public final View overlay;
  public final ConstraintLayout bottomSheetLayout;
  public final View closeButton;
  public final TextView priceText;
  public final AutoLinkTextView termsText;
  public final View buyButton;

  public ActivityTutorialBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    viewPager = root.findViewById(R.id.viewPager);
    pageIndicator = root.findViewById(R.id.pageIndicator);
    overlay = root.findViewById(R.id.overlay);
    bottomSheetLayout = root.findViewById(R.id.bottomSheetLayout);
    closeButton = root.findViewById(R.id.closeButton);
    priceText = root.findViewById(R.id.priceText);
    termsText = root.findViewById(R.id.termsText);
    buyButton = root.findViewById(R.id.buyButton);
  }
}
