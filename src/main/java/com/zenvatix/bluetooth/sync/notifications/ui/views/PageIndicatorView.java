/*
 * Draws one dot per page of the attached ViewPager, spaced evenly and centred in the view, with
 * the current page's dot dark and the rest light. It redraws on each page selection through a
 * listener added in setViewPager. Nothing is drawn before a pager with an adapter is attached.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots, one per page of the pager it follows, the current page's dot filled dark. */
public class PageIndicatorView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * 4dp in pixels, for example 8 px at density 2.0.
   */
  private final float radius = 4 * getResources().getDisplayMetrics().density;
  private ViewPager viewPager;

  public PageIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setViewPager(ViewPager pager) {
    viewPager = pager;
    // Each call adds another listener to the pager; none is ever removed.
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        invalidate();
      }
    });
    // Draws right away, without waiting for the first page change.
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // No pager or no adapter gives 0, so the loop never reads viewPager when it is null.
    int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    // Four radii from centre to centre, i.e. a gap of one dot's width between dots.
    float step = radius * 4;
    // Centres the row: width 300 px, radius 8, step 32 and count 3 give x = (300 - 64) / 2 = 118,
    // so the dots sit at 118, 150 and 182, around the middle at 150.
    float x = (getWidth() - step * (count - 1)) / 2f;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == viewPager.getCurrentItem() ? Color.parseColor("#212121") : Color.parseColor("#BDBDBD"));
      canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
    }
  }
}
