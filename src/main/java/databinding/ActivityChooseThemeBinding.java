/*
 * Holds views of a root the caller has already inflated. Each view is resolved once in the
 * constructor and kept in a final field, after the root and DataBindingComponent are passed to
 * LayoutBinding. Nothing here inflates, so the caller must supply the root.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_choose_theme.xml: the views that ChooseThemeActivity reads, found by id. */
public class ActivityChooseThemeBinding extends LayoutBinding {
  public final ImageView backButton;
  public final ImageView closeButton;
  public final View previewBackground;
  public final View colorDot1;
  public final View colorDot2;
  public final View colorDot3;
  public final View colorDot4;
  public final View themeHint;
  public final ImageView vipIcon;
  public final View applyButton;
  public final RecyclerView themeRecycler;

  public ActivityChooseThemeBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    backButton = root.findViewById(R.id.backButton);
    closeButton = root.findViewById(R.id.closeButton);
    previewBackground = root.findViewById(R.id.previewBackground);
    // The four colorDot fields use separate ids. findViewById returns the first match in a
    // depth-first search of the root and its children, so a repeated id resolves to whichever view
    // the search reaches first, and a missing id leaves its field null.
    colorDot1 = root.findViewById(R.id.colorDot1);
    colorDot2 = root.findViewById(R.id.colorDot2);
    colorDot3 = root.findViewById(R.id.colorDot3);
    colorDot4 = root.findViewById(R.id.colorDot4);
    themeHint = root.findViewById(R.id.themeHint);
    vipIcon = root.findViewById(R.id.vipIcon);
    applyButton = root.findViewById(R.id.applyButton);
    themeRecycler = root.findViewById(R.id.themeRecycler);
  }
}
