/*
 * Checks the generated data binding mapper under Robolectric. The first test reads the mapper's
 * private layoutIds table by reflection and inflates every layout listed there through
 * DataBindingUtil, checking each binding and its view fields. It then binds a plainly inflated
 * activity_main afterwards. The second test hands the mapper a view with no tag, a view tagged for
 * another layout, an unmapped layout and a foreign tag, and checks the answer to each.
 */
package com.zenvatix.bluetooth.sync.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import databinding.ActivityMainBinding;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBinderMapperImplTest {

  /** Every layout of the mapper inflates through DataBindingUtil into its binding, each view field bound. */
  @Test
  public void inflatesEveryMappedLayoutWithItsViews() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    LayoutInflater inflater = activity.getLayoutInflater();
    // layoutIds is private and static, so it is read by reflection with a null receiver; its keys
    // are the layout resource ids the mapper knows.
    Field idsField = DataBinderMapperImpl.class.getDeclaredField("layoutIds");
    idsField.setAccessible(true);
    SparseIntArray layoutIds = (SparseIntArray) idsField.get(null);
    // The table is expected to hold exactly 26 layouts, so adding or removing a bound layout
    // changes this count.
    assertEquals(26, layoutIds.size());
    for (int i = 0; i < layoutIds.size(); i++) {
      int layoutId = layoutIds.keyAt(i);
      String name = activity.getResources().getResourceEntryName(layoutId);
      // With a null parent and attachToRoot false, each binding's root stands alone.
      ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, null, false);
      assertNotNull(name, binding);
      // The root must map back to this very binding object, which shows the view was tagged with
      // its binding during inflation.
      assertSame(name, binding, DataBindingUtil.getBinding(binding.getRoot()));
      for (Field field : binding.getClass().getDeclaredFields()) {
        // Only public fields of a View type are checked, so other members of the binding are
        // skipped; the failure message names the layout and the field.
        if (Modifier.isPublic(field.getModifiers()) && View.class.isAssignableFrom(field.getType())) {
          assertNotNull(name + "." + field.getName(), field.get(binding));
        }
      }
    }

    // A view inflated without data binding is bound later through its root tag.
    View root = inflater.inflate(R.layout.activity_main, null, false);
    ActivityMainBinding main = DataBindingUtil.bind(root);
    // The binding's contentFrame field is the inflated root view itself.
    assertSame(root, main.contentFrame);
    assertSame(root.findViewById(R.id.connectButton), main.connectButton);
  }

  @Test
  public void rejectsWrongAndMissingTags() {
    DataBinderMapperImpl mapper = new DataBinderMapperImpl();
    View view = new View(Robolectric.buildActivity(AppCompatActivity.class).get());
    try {
      // A view without a tag is refused with a RuntimeException, by the single-view overload here
      // and by the array overload below.
      mapper.getDataBinder(null, view, R.layout.activity_main);
      fail();
    } catch (RuntimeException e) {
      assertEquals("view must have a tag", e.getMessage());
    }
    try {
      mapper.getDataBinder(null, new View[] {view}, R.layout.activity_main);
      fail();
    } catch (RuntimeException e) {
      assertEquals("view must have a tag", e.getMessage());
    }
    // A tag belonging to another layout is rejected with an IllegalArgumentException that names
    // the expected layout and the tag it received.
    view.setTag("layout/activity_home_0");
    try {
      mapper.getDataBinder(null, view, R.layout.activity_main);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("The tag for activity_main is invalid. Received: layout/activity_home_0", e.getMessage());
    }
    // activity_lighter is not in the table: the mapper returns null for it, and getLayoutId gives
    // 0 for its tag.
    assertNull(mapper.getDataBinder(null, view, R.layout.activity_lighter));
    assertEquals(0, mapper.getLayoutId("layout/activity_lighter_0"));
    view.setTag("no binding");
    try {
      // A tag that is not a layout tag makes DataBindingUtil.bind itself refuse the view.
      DataBindingUtil.bind(view);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("View is not a binding layout"));
    }
  }
}
