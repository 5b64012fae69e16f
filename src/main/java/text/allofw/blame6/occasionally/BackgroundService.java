/*
 * Binding callbacks that update static state held in helper classes instead of serving clients.
 * onBind returns null, so no client receives an interface, and onRebind adjusts flags, counters
 * and stored text before calling the Service default.
 */
package text.allofw.blame6.occasionally;

import kotlin.jvm.internal.Intrinsics;

import strings.StringUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import state.Logger;
import state.Prefs;
import state.Counter;
import state.Strings;
import state.Settings;
import state.Ids;
import state.Flags;
import state.Values;
import state.Counters;
import state.Holder;
import state.Store;
import state.Metrics;

public final class BackgroundService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    // A blank text sets the enabled flag; any other text stores a character one below the code.
    if (StringUtils.isBlank(Values.getText())) {
      Flags.setEnabled(Values.isEnabled() || Ids.getValue() + Counter.get() <= Counters.getBase() - Counters.getBase());
    }
    else {
      Store.putChar((char)(Counters.getCode() - 1));
    }
    // Counter.get() is called twice and both results are added to the current id.
    Ids.setValue(Ids.getValue() + (Counter.get() + Counter.get()));
    Prefs.setChar((char)(Prefs.getChar() - Counters.getOffset()));
    return null;
  }

  @Override
  public void onRebind(Intent intent) {
    // This is true unless the holder value equals its own remainder after the prefs name.
    boolean mismatch = !Intrinsics.areEqual(Holder.getValue(), StringUtils.substringAfter(Holder.getValue(), Prefs.getName()));
    if (mismatch) {
      // Matches case-sensitively, so the flag is active only when logging is enabled.
      Flags.setActive(Logger.isEnabled() ? StringUtils.contains(Prefs.getName(), Settings.getName().toLowerCase(), false, 2, null) : false);
    }
    else if (!mismatch) {
      // Doubles the id value.
      Ids.setValue(Ids.getValue() + Ids.getValue());
    }
    {
      boolean exceeds = Ids.getValue() - Values.getCount() > Metrics.getLimit();
      if (exceeds) {
        Counters.setChar((char)(Counters.getStep() + Counters.getStep()));
      }
      else if (!exceeds) {
        Store.putText(StringUtils.replace(StringUtils.substringAfter(Strings.get(), Holder.getValue()), Holder.getValue().toLowerCase(), Ids.decode("\u0086hxka|\u23f4UF2w5j")));
      }
    }
    // Runs the base rebind only after the state updates above.
    super.onRebind(intent);
  }
}
