/*
 * Forwards process lifecycle events to MaxAppOpenManager, calling its onStart only for ON_START
 * and skipping the catch-all pass. When a MethodCallsLogger is given, the call runs only if the
 * logger approves it, so onStart fires at most once per event.
 */
package com.zenvatix.bluetooth.sync.notifications.ad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MaxAppOpenManager_LifecycleAdapter implements GeneratedAdapter {

  final MaxAppOpenManager mReceiver;

  MaxAppOpenManager_LifecycleAdapter(MaxAppOpenManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        mReceiver.onStart();
      }
    }
  }
}
