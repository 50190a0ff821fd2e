/*
 * Reacts to each NetworkState update by recording it with NetworkState.setCurrent, then takes one
 * of two paths depending on ClientContext.enabled. When enabled, a static flag makes the routing
 * work run once per change of settings. When not enabled, it waits for ClientContext.isReady,
 * routes again for the stored last settings, and may start SmiIntentService for a resumed web
 * view.
 */
package com.lordatra.smi.state;

import android.content.Context;
import android.content.Intent;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.ui.LordatraWebFragment;
import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.SessionState;

public final class StateChangeHandler implements StateListener {
  private static int index = 1;
  private static int counter;
  private static long key;
  private static char[] table;
  /**
   * state is -1 before any enabled update, 1 after one that differs from NetworkState.current, and
   * 0 after a matching one that follows a 1; routing runs only on the move to 1.
   */
  private static int state = -1;

  static {
    initTables();
    decodeString(20, '\uc2de', 188).intern();
    index = (counter + 125) % 128;
  }

  /**
   * Each character is table[offset + i] XOR i times key XOR c, cut to 16 bits by the cast; offset
   * plus length must not pass 208, and the static block's call reads up to index 207.
   */
  private static String decodeString(int length, char c, int offset) {
    index = (counter + 25) % 128;
    char[] result = new char[length];
    for (int i = 0; i < length; i++) {
      index = (counter + 75) % 128;
      result[i] = (char) (table[offset + i] ^ i * key ^ c);
    }
    return new String(result);
  }

  static void initTables() {
    key = -5903537631203482146L;
    table = new char[208];
  }

  @Override
  public final void onStateChanged(NetworkState settings) {
    decodeString(3, '\0', 23).intern();
    decodeString(8, '\0', 0).intern();
    NetworkState.setCurrent(settings.getState());
    if (ClientContext.enabled) {
      decodeString(15, '\ub4c2', 8).intern();
      if (NetworkState.current != settings) {
        decodeString(13, '\0', 125).intern();
        if (state != 1) {
          state = 1;
          SmiManager manager = SmiManager.getInstance();
          // With SD unavailable the SD state is reset, otherwise the VPN service is stopped;
          // either way routing follows with the provider's context.
          boolean available = manager.getSdState() == SdState.SD_AVAILABLE;
          if (!available) {
            decodeString(15, '\u9e0f', 147).intern();
            SmiManager.getInstance().resetSdState();
            ProxyRouter.route(ContextProvider.getInstance().getContext());
          } else {
            decodeString(9, '\u05f8', 138).intern();
            SmiManager.getInstance().stopVpnService(false);
            ProxyRouter.route(ContextProvider.getInstance().getContext());
          }
        }
      } else {
        counter = (index + 29) % 128;
        SessionState.getConfig();
        // A match right after a change resets SD state only while SmiManager reports a restart;
        // from -1 or 0 the reset happens on every call.
        if (state == 1) {
          state = 0;
          decodeString(24, '\0', 26).intern();
          SmiManager manager = SmiManager.getInstance();
          boolean restarting = manager.isRestarting();
          if (restarting) {
            SmiManager.getInstance().resetSdState();
            decodeString(11, '\u0a0d', 50).intern();
          } else {
            decodeString(40, '\ub016', 61).intern();
          }
        } else {
          decodeString(24, '\0', 101).intern();
          SmiManager.getInstance().resetSdState();
          counter = (index + 31) % 128;
        }
      }
      // The enabled path ends here, so the web-app step below runs only on the not-enabled, ready
      // path.
      return;
    } else {
      decodeString(15, '\u3826', 162).intern();
      if (!ClientContext.isReady()) {
        return;
      }

      NetworkState lastSettings = NetworkState.last;
      // Identity comparison: routing happens only when the very object held in NetworkState.last
      // is passed in.
      boolean same = lastSettings == settings;
      if (same) {
        ProxyRouter.route(ContextProvider.getInstance().getContext());
      }
    }
    if (FreeZoneEngine.getInstance().isWebApp()) {
      if (LordatraWebFragment.isWebViewResumed()) {
        Context context = ContextProvider.getInstance().getContext();
        String action = decodeString(11, '\u816a', 177).intern();
        Intent intent = new Intent(context, SmiIntentService.class);
        intent.setAction(action);
        SmiIntentService.startSmiService(intent);
      }
    }
  }
}
