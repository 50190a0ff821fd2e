/*
 * Runs on its own thread to ask the service for a result and act on it. It calls
 * ContextProvider.connect and branches on the returned state. If the state is SD_AVAILABLE and all
 * four VPN credentials are present, it stores the result, loads the profile on this same thread,
 * then either requests VPN permission through the current activity or starts the VPN service.
 * Missing credentials or any other state are handed to ProxyRouter and SmiManager, which saves the
 * state, stops the VPN service and notifies listeners.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.ActivityTracker;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileManager;
import com.strings.cipher.StringBlockCipher;

/**
 * Thread that requests a service result and, when VPN credentials are available, loads the VPN profile
 * and starts the VPN service (or asks for the VPN permission first).
 */
public class SmiVpnStarter extends Thread {
    /**
     * Seed mixed into every character that the static decode produces; each character is XORed
     * with the index multiplied by this value.
     */
    private static long stringKey = 7253984008367188943L;
    /**
     * Source table for the static decode; every offset plus length passed to decode must stay
     * within its 472 entries.
     */
    private static char[] stringData = new char[472];
    private String serviceKey;
    private Context context;
    private String token = null;
    private SmiResult result;
    /**
     * Built once per instance from the first five table entries, followed by the class's canonical
     * name.
     */
    private final String tag = decode(5, '\0', 0).intern() + SmiVpnStarter.class.getCanonicalName();

    public SmiVpnStarter(final String serviceKey, final Context context, final String token) {
        this.context = context;
        this.serviceKey = serviceKey;
        this.token = token;
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The multiplication is done in long arithmetic and happens before both XORs; the cast
            // then keeps only the low 16 bits.
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ mask);
        }
        return new String(chars);
    }

    @Override
    public void run() {
        // No Runnable was passed to the constructor, so Thread.run here returns without doing
        // anything.
        super.run();
        try {
            // A null result raises NullPointerException at the next use, and the catch at the end
            // handles it.
            result = ContextProvider.getInstance().connect(serviceKey, context, token);
            decode(10, '\u451a', 5).intern();
            result.getSdState();
            decode(12, '\0', 15).intern();
            result.getSdReason();

            if (result.getSdState() == SdState.SD_AVAILABLE) {
                decode(16, '\0', 27).intern();

                String userName = result.getUserName();
                String password = result.getPassword();
                String host = result.getVpnSdHost();
                String port = result.getVpnSdPort() + "";
                // The port is built by string concatenation and is never null. The empty checks on
                // the other three send a result with no credentials to the not-available branch
                // below.
                if (userName != null && !userName.isEmpty() && (password != null && !password.isEmpty()) && (host != null && !host.isEmpty()) && (port != null && !port.isEmpty())) {
                    result.setSdReason(SdReason.SD_REASON_NONE);
                    // The result is stored and the profile refreshed before getProfileName is
                    // read, so the loader receives the name as it stands after the refresh.
                    SmiManager.getInstance().setLastResult(result);
                    SmiManager.getInstance().refreshProfile();
                    Thread vpnProfileLoader = new VpnProfileLoader(context, userName, password, host, port, SmiManager.getInstance().getProfileName());

                    decode(34, '\0', 43).intern();
                    // Calling run instead of start executes the loader synchronously on this
                    // thread, so the profile is loaded before permission is checked or the service
                    // is started.
                    vpnProfileLoader.run();

                    decode(34, '\u6732', 77).intern();
                    decode(18, '\0', 111).intern();

                    // VpnService.prepare returns null when the app already holds VPN consent, and
                    // returns an Intent when the user must still approve.
                    Intent intent = VpnService.prepare(context);

                    decode(23, '\0', 129).intern();
                    if (intent != null) {
                        decode(33, '\u7398', 152).intern();

                        final Intent permissionIntent = new Intent(context,
                                VpnPermissionActivity.class);
                        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Permission can be requested only through a foreground activity; without
                        // one, the flag on ActivityTracker is set instead.
                        if(SmiManager.getInstance().getActivityTracker().getCurrentActivity() != null) {
                            decode(40, '\u3b0f', 185).intern();
                            // startActivity is posted to the UI thread of the tracked activity
                            // because this code runs on a worker thread.
                            SmiManager.getInstance().getActivityTracker().getCurrentActivity().runOnUiThread(new Runnable() {
                                private final int[] cipherKey = {};

                                // Decodes an obfuscated string packed as pairs of ints.
                                private String decode(int[] data, int length) {
                                    char[] block = new char[4];
                                    char[] chars = new char[data.length << 1];
                                    int[] key = cipherKey.clone();
                                    for (int i = 0; i < data.length; i += 2) {
                                        block[0] = (char) (data[i] >> 16);
                                        block[1] = (char) data[i];
                                        block[2] = (char) (data[i + 1] >> 16);
                                        block[3] = (char) data[i + 1];
                                        StringBlockCipher.transform(block, key, false);
                                        int index = i << 1;
                                        chars[index] = block[0];
                                        chars[index + 1] = block[1];
                                        chars[index + 2] = block[2];
                                        chars[index + 3] = block[3];
                                    }
                                    return new String(chars, 0, length);
                                }

                                @Override
                                public void run() {
                                    try {
                                        decode(new int[]{0, 0, 0, 0}, 6).intern();
                                        // The current activity is fetched again when the Runnable
                                        // runs; any exception thrown here is caught and printed.
                                        SmiManager.getInstance().getActivityTracker().getCurrentActivity().startActivity(permissionIntent);
                                        decode(new int[]{0, 0, 0, 0}, 6).intern();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            decode(36, '\0', 225).intern();
                            // Only records that permission is pending; this method starts no
                            // activity on this path.
                            ActivityTracker.permissionRequested = true;
                        }
                    } else {
                        decode(33, '\uba4d', 261).intern();
                        // The service is started only if a profile is active and ClientContext is
                        // not already active; otherwise the method returns without further action.
                        if(VpnProfileManager.getInstance().getActiveProfile() != null) {
                            decode(11, '\udd82', 294).intern();
                            Intent vpnIntent = SmiVPNHandler.getStartIntent(context);
                            decode(30, '\0', 305).intern();
                            if (!ClientContext.isActive()) {
                                SmiVPNHandler.startSmiService(context, vpnIntent);
                            } else {
                                decode(32, '\u4a8c', 335).intern();
                            }
                            decode(38, '\u74c9', 367).intern();
                        }
                    }
                } else {
                    // A fresh result replaces the server's one, so listeners see SD_NOT_AVAILABLE
                    // with the missing-credentials reason, not the original SD_AVAILABLE.
                    SmiResult noCredentialsResult = new SmiResult();
                    noCredentialsResult.setSdState(SdState.SD_NOT_AVAILABLE);
                    noCredentialsResult.setSdReason(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);
                    SmiManager.getInstance().logIfNotBlank(decode(38, '\0', 405).intern());
                    ProxyRouter.handleResult(noCredentialsResult);
                    SmiManager.getInstance().setLastResult(noCredentialsResult);
                    SmiManager.getInstance().saveState();
                    SmiManager.getInstance().setSdState(noCredentialsResult.getSdState());
                    // Passes true here, while the other-state branch passes false.
                    SmiManager.getInstance().stopVpnService(true);

                    // A context that implements the listener interface is told directly, and is
                    // then also passed to notifyListeners.
                    if (context instanceof SdStateChangeListener) {
                        SdStateChangeListener sdStateChangeListener = (SdStateChangeListener) context;
                        sdStateChangeListener.onChange(noCredentialsResult);
                    }

                    SmiManager.getInstance().notifyListeners(context, noCredentialsResult);
                }
            } else {
                // A WIFI state goes to the info log; every other state logs its reason through
                // logIfNotBlank.
                if(result.getSdState() == SdState.WIFI) {
                    SmiManager.getInstance().logInfo(decode(20, '\ub947', 443).intern());
                } else {
                    SmiManager.getInstance().logIfNotBlank(decode(9, '\u3eb3', 463).intern() + result.getSdReason());
                }
                // The server's result is forwarded unchanged, in the same order of steps as the
                // missing-credentials branch.
                ProxyRouter.handleResult(result);
                SmiManager.getInstance().setLastResult(result);
                SmiManager.getInstance().saveState();
                SmiManager.getInstance().setSdState(result.getSdState());
                SmiManager.getInstance().stopVpnService(false);
                SmiManager.getInstance().notifyListeners(context, result);
            }
        } catch (Exception e) {
            // Any failure, including a null result, is only printed; no state is saved and no
            // listener is told.
            e.printStackTrace();
        }
    }
}
