/*
 * Resolves a layout resource id and its root view's tag to the matching ViewDataBinding class for
 * 26 layouts, and lists the base-adapters mapper as a dependency for anything else. Lookup runs in
 * two steps: layoutIds turns the resource id into an index from 1 to 26, then a switch on that
 * index checks the tag string and builds the binding. getLayoutId goes the other way, from a tag
 * back to a resource id. Both directions accept only tags of the form "layout/<name>_0". A result
 * of null or 0 means the layout is not one this mapper knows.
 */
package com.zenvatix.bluetooth.sync.notifications;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityBarcodeBinding;
import databinding.ActivityChooseThemeBinding;
import databinding.ActivityFindDeviceBinding;
import databinding.ActivityHomeBinding;
import databinding.ActivityMainBinding;
import databinding.ActivityMainWatchWearBinding;
import databinding.ActivityMenuSmartWatchBinding;
import databinding.ActivityMessageInfoBinding;
import databinding.ActivityMessagesBinding;
import databinding.ActivityNotificationSettingsBinding;
import databinding.ActivityPromoBinding;
import databinding.ActivitySettingsNewBinding;
import databinding.ActivityTrialBlackBinding;
import databinding.ActivityTrialColorBinding;
import databinding.ActivityTutorialBinding;
import databinding.ChooseVibrationDialogBinding;
import databinding.DialogFullScreenNotificationBinding;
import databinding.DialogNotificationPermissionBinding;
import databinding.FragmentInstructionBinding;
import databinding.FragmentPageAppsBinding;
import databinding.FragmentPageHomeBinding;
import databinding.FragmentPermissionTutorialBinding;
import databinding.FragmentTutorialBinding;
import databinding.MainDialogBinding;
import databinding.SubscribeOffer20Binding;
import databinding.TutorialDialogBinding;

/**
 * The only state is the static layoutIds table. It is filled once in the static initializer and
 * only read after that, so every instance gives the same answers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps each layout resource id to its internal binding index.
  private static final SparseIntArray layoutIds = new SparseIntArray(26);

  static {
    // Indices start at 1 because SparseIntArray.get returns 0 for a missing key, which leaves 0 to
    // mean "not one of these layouts". The 26 entries here must stay in step with the 26 switch
    // cases below.
    layoutIds.put(R.layout.activity_barcode, 1);
    layoutIds.put(R.layout.activity_choose_theme, 2);
    layoutIds.put(R.layout.activity_find_device, 3);
    layoutIds.put(R.layout.activity_home, 4);
    layoutIds.put(R.layout.activity_main, 5);
    layoutIds.put(R.layout.activity_main_watch_wear, 6);
    layoutIds.put(R.layout.activity_menu_smart_watch, 7);
    layoutIds.put(R.layout.activity_message_info, 8);
    layoutIds.put(R.layout.activity_messages, 9);
    layoutIds.put(R.layout.activity_notification_settings, 10);
    layoutIds.put(R.layout.activity_promo, 11);
    layoutIds.put(R.layout.activity_settings_new, 12);
    layoutIds.put(R.layout.activity_trial_black, 13);
    layoutIds.put(R.layout.activity_trial_color, 14);
    layoutIds.put(R.layout.activity_tutorial, 15);
    layoutIds.put(R.layout.choose_vibration_dialog, 16);
    layoutIds.put(R.layout.dialog_full_screen_notification, 17);
    layoutIds.put(R.layout.dialog_notification_permission, 18);
    layoutIds.put(R.layout.fragment_instruction, 19);
    layoutIds.put(R.layout.fragment_page_apps, 20);
    layoutIds.put(R.layout.fragment_page_home, 21);
    layoutIds.put(R.layout.fragment_permission_tutorial, 22);
    layoutIds.put(R.layout.fragment_tutorial, 23);
    layoutIds.put(R.layout.main_dialog, 24);
    layoutIds.put(R.layout.subscribe_offer_20, 25);
    layoutIds.put(R.layout.tutorial_dialog, 26);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The data-binding framework also consults each mapper in this list. Layouts and ids this
    // class does not know can still be resolved by the base-adapters mapper. The capacity of 1
    // matches the single entry added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unknown id yields 0 and goes straight to the null return. For example,
    // R.layout.activity_home yields 4.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Data-binding layouts carry this tag on their root view. A missing tag therefore fails
      // loudly instead of falling through to null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name wrapped as "layout/<name>_0". For index
      // 4, only "layout/activity_home_0" builds an ActivityHomeBinding. Any other tag throws
      // IllegalArgumentException, and the message names the expected layout and the tag received.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_barcode_0".equals(tag)) {
            return new ActivityBarcodeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_barcode is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_choose_theme_0".equals(tag)) {
            return new ActivityChooseThemeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_choose_theme is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_find_device_0".equals(tag)) {
            return new ActivityFindDeviceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_find_device is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/activity_main_watch_wear_0".equals(tag)) {
            return new ActivityMainWatchWearBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_watch_wear is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/activity_menu_smart_watch_0".equals(tag)) {
            return new ActivityMenuSmartWatchBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_menu_smart_watch is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/activity_message_info_0".equals(tag)) {
            return new ActivityMessageInfoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_info is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/activity_messages_0".equals(tag)) {
            return new ActivityMessagesBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_messages is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/activity_notification_settings_0".equals(tag)) {
            return new ActivityNotificationSettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_notification_settings is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/activity_promo_0".equals(tag)) {
            return new ActivityPromoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_promo is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/activity_settings_new_0".equals(tag)) {
            return new ActivitySettingsNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_new is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/activity_trial_black_0".equals(tag)) {
            return new ActivityTrialBlackBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_trial_black is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/activity_trial_color_0".equals(tag)) {
            return new ActivityTrialColorBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_trial_color is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/activity_tutorial_0".equals(tag)) {
            return new ActivityTutorialBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_tutorial is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/choose_vibration_dialog_0".equals(tag)) {
            return new ChooseVibrationDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for choose_vibration_dialog is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/dialog_full_screen_notification_0".equals(tag)) {
            return new DialogFullScreenNotificationBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_full_screen_notification is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/dialog_notification_permission_0".equals(tag)) {
            return new DialogNotificationPermissionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_notification_permission is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/fragment_instruction_0".equals(tag)) {
            return new FragmentInstructionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_instruction is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/fragment_page_apps_0".equals(tag)) {
            return new FragmentPageAppsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_page_apps is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/fragment_page_home_0".equals(tag)) {
            return new FragmentPageHomeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_page_home is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/fragment_permission_tutorial_0".equals(tag)) {
            return new FragmentPermissionTutorialBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_permission_tutorial is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/fragment_tutorial_0".equals(tag)) {
            return new FragmentTutorialBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/main_dialog_0".equals(tag)) {
            return new MainDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for main_dialog is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/subscribe_offer_20_0".equals(tag)) {
            return new SubscribeOffer20Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for subscribe_offer_20 is invalid. Received: " + tag);
        }
        // This is the last index in the table. A new layout needs both a layoutIds entry and a
        // case here; otherwise its index falls out of the switch and the method returns null.
        case  26: {
          if ("layout/tutorial_dialog_0".equals(tag)) {
            return new TutorialDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for tutorial_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Reached for ids absent from layoutIds, and for any index that has no matching case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is checked, and only for presence. Every path then ends in null,
    // so no binding is built from multiple root views here.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A tag must start with "layout/" and end with "_0". Anything else, including null, maps to 0.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // The name between the 7-character prefix and the 2-character suffix is read as a static
      // field of R.layout. For example, "layout/fragment_tutorial_0" gives "fragment_tutorial",
      // which then gives the int value of R.layout.fragment_tutorial.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // The id is returned only if layoutIds holds it. A layout that exists in R.layout but is
      // absent from the table still yields 0.
      return layoutIds.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Binding id 0 is the data-binding catch-all id, named "_all". Every other id returns null,
    // because this mapper resolves no other ids to names.
    return localId == 0 ? "_all" : null;
  }
}
