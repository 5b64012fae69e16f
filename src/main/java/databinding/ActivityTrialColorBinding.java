/*
 * Resolves eleven views of an already-inflated root by id once in the constructor, after the
 * LayoutBinding call, and keeps them in final fields. The set matches ActivityTrialBlackBinding's,
 * plus thenText.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;
import io.github.armcha.autolink.AutoLinkTextView;

/** Binding of layout/activity_trial_color.xml: the views that TrialColorActivity reads, found by id. */
public class ActivityTrialColorBinding extends LayoutBinding {
  public final View container;
  public final View closeButton;
  /**
   * The ImageView, TextView and AutoLinkTextView fields cast the found view. Each id must name
   * that class or a subclass, or construction throws ClassCastException.
   */
  public final ImageView trialImage;
  public final TextView priceText;
  public final TextView oldPriceText;
  public final TextView weekPriceText;
  public final TextView thenText;
  public final View subscribeButton;
  public final View buyButton;
  public final AutoLinkTextView bottomText;
  public final View progress;

  public ActivityTrialColorBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    container = root.findViewById(R.id.container);
    closeButton = root.findViewById(R.id.closeButton);
    trialImage = root.findViewById(R.id.trialImage);
    priceText = root.findViewById(R.id.priceText);
    oldPriceText = root.findViewById(R.id.oldPriceText);
    weekPriceText = root.findViewById(R.id.weekPriceText);
    thenText = root.findViewById(R.id.thenText);
    subscribeButton = root.findViewById(R.id.subscribeButton);
    buyButton = root.findViewById(R.id.buyButton);
    bottomText = root.findViewById(R.id.bottomText);
    // A missing id leaves its field null rather than failing, so callers see the gap only when
    // they first use the field.
    progress = root.findViewById(R.id.progress);
  }
}
