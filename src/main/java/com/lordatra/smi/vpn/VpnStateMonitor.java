/*
 * Keeps one monitor registered as an OpenVPN state listener and turns connection events into a
 * periodic link-quality check. When the tunnel reports connected and the session config is
 * finished, updateState schedules a VpnCheckTask on a Timer. On each run the task checks that the
 * VPN is still up, times an HTTP request through probeConnectionLevel and hands the result to
 * onLevelChanged. onLevelChanged only adopts a new level after two reports in a row, and
 * currentLevelCode reads that level. The shared timer field marks whether checking is active, and
 * stopTimer clears it when the tunnel drops or the config is no longer finished.
 */
package com.lordatra.smi.vpn;

import android.util.Log;

import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.session.SessionState;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public final class VpnStateMonitor implements VpnStatus.StateListener {
    // flowCounter and seedCounter only steer the obfuscated branches
    private static int flowCounter = 0;
    /**
     * Each decode call reads a slice of this table given by offset and length; the highest slice
     * used, offset 291 with length 21, ends at 312, the table's size.
     */
    private static char[] keyTable = new char[312];
    private static int seedCounter = 1;
    private static long keyMask = -1503274604664252241L;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static VpnStateMonitor vpnStateMonitor;
    /**
     * Non-null exactly while a check is scheduled, so updateState and currentLevelCode use it as
     * the "checking active" flag.
     */
    private Timer timer;
    private VpnCheckTask task = null;
    /**
     * Counts reports in a row that differ from lvlChk; reset to 0 when a report matches or a new
     * level is adopted.
     */
    private int lvl = 0;
    /**
     * Last status seen, kept only so repeated callbacks with the same status are logged once.
     */
    private ConnectionStatus status = null;
    /**
     * Level currently accepted after debouncing; starts as FAST before any probe has run.
     */
    private ConnectionLevel lvlChk = ConnectionLevel.FAST;

    private VpnStateMonitor() {
    }

    // Decodes a string from the key table; callers only intern the result
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = flowCounter + 125;
            seedCounter = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (keyTable[offset + index] ^ index * keyMask ^ mask);
                index++;
                continue;
            }
            chars[index] = (char) ((keyTable[offset * index] ^ index & keyMask) & mask);
            index += 47;
        }
        String decoded = new String(chars);
        int after = flowCounter + 73;
        seedCounter = after % 128;
        if (after % 2 != 0) {
        }
        return decoded;
    }

    /**
     * Times one HTTP request, from just before openConnection until getResponseCode returns. A
     * non-200 answer or any Exception leaves the result UNKNOWN.
     */
    protected static ConnectionLevel probeConnectionLevel() {
        decode(19, '\ud3f4', 0).intern();
        ConnectionLevel connectionLevel = ConnectionLevel.UNKNOWN;
        HttpURLConnection httpURLConnection = null;
        try {
            try {
                int timeoutSeconds = SessionState.getConfig().getTimeout();
                URL url = new URL(decode(40, '\u745d', 190).intern());
                decode(6, '\u45a0', 230).intern();
                long currentTimeMillis = System.currentTimeMillis();
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // Config gives seconds, e.g. a timeout of 5 becomes 5000 ms for both the connect
                // and the read timeout.
                int timeoutMillis = timeoutSeconds * 1000;
                httpURLConnection.setReadTimeout(timeoutMillis);
                httpURLConnection.setConnectTimeout(timeoutMillis);
                httpURLConnection.setRequestMethod(decode(3, '\u359d', 236).intern());
                int responseCode = httpURLConnection.getResponseCode();
                long currentTimeMillis2 = System.currentTimeMillis();
                decode(15, '\0', 239).intern();
                decode(14, '\0', 254).intern();
                // Any other status code, including redirects, keeps UNKNOWN.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    int step = seedCounter + 59;
                    flowCounter = step % 128;
                    int parity = step % 2;
                    // answers taking longer than four seconds count as a slow link
                    if (currentTimeMillis2 - currentTimeMillis > 4000L) {
                        connectionLevel = ConnectionLevel.SLOW;
                        int next = flowCounter + 101;
                        seedCounter = next % 128;
                        if (next % 2 != 0) {
                        }
                    } else {
                        // For example, 4500 ms elapsed gives SLOW, while exactly 4000 ms still
                        // gives FAST.
                        connectionLevel = ConnectionLevel.FAST;
                        int next = seedCounter + 45;
                        flowCounter = next % 128;
                        int nextParity = next % 2;
                    }
                }
                if (httpURLConnection != null) {
                    int step = seedCounter + 13;
                    flowCounter = step % 128;
                    int parity = step % 2;
                }
            } catch (Exception e) {
                // The exception is swallowed, so the method goes on to disconnect and returns
                // UNKNOWN.
                decode(12, '\u2c11', 279).intern();
            }
        } catch (Throwable th) {
            // Only reached by throwables the inner catch does not take, such as Errors; the
            // connection is still closed before rethrowing.
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception disconnectError) {
                    decode(11, '\u4f75', 268).intern();
                    throw th;
                }
            }
            int step = seedCounter + 63;
            flowCounter = step % 128;
            int parity = step % 2;
            throw th;
        }
        if (httpURLConnection != null) {
            try {
                // A failure to disconnect is ignored, so the measured level is still returned.
                httpURLConnection.disconnect();
            } catch (Exception e) {
                decode(11, '\u4f75', 268).intern();
            }
        }
        decode(21, '\u95d0', 291).intern();
        return connectionLevel;
    }

    /**
     * Synchronized so concurrent first calls create and register only one instance; registration
     * makes VpnStatus deliver updateState callbacks.
     */
    public static synchronized VpnStateMonitor getInstance() {
        int step = seedCounter + 37;
        flowCounter = step % 128;
        // Both arms of the conditional test the same null check.
        if ((step % 2 == 0 ? 16 : 33) != 33 ? vpnStateMonitor == null : vpnStateMonitor == null) {
            vpnStateMonitor = new VpnStateMonitor();
            VpnStatus.addStateListener(vpnStateMonitor);
        }
        VpnStateMonitor monitor = vpnStateMonitor;
        int next = flowCounter + 27;
        seedCounter = next % 128;
        if (next % 2 != 0) {
            return monitor;
        }
        return monitor;
    }

    @Override // de.blinkt.openvpn.core.VpnStatus.StateListener
    public final void setConnectedVPN(String uuid) {
        int step = flowCounter + 109;
        seedCounter = step % 128;
        if (step % 2 != 0) {
        }
    }

    @Override // de.blinkt.openvpn.core.VpnStatus.StateListener
    public final void updateState(String state, String logMessage, int localizedResId, ConnectionStatus connectionStatus) {
        decode(19, '\ud3f4', 0).intern();
        decode(13, '\ua1da', 19).intern();
        decode(9, '\0', 32).intern();
        // Logs only when the status changes, with the raw state text and the status.
        if (connectionStatus != this.status) {
            this.status = connectionStatus;
            SmiManager.getInstance();
            SmiManager.logInfo(decode(8, '\0', 41).intern() + state + decode(14, '\0', 49).intern() + connectionStatus);
        }
        // Only fully connected and fully disconnected states act; every intermediate status
        // returns with no change.
        if (ConnectionStatus.LEVEL_CONNECTED != connectionStatus) {
            if (ConnectionStatus.LEVEL_NOTCONNECTED != connectionStatus) {
                return;
            }
            stopTimer();
            int step = flowCounter + 51;
            seedCounter = step % 128;
            if (step % 2 == 0) {
            }
            return;
        }
        int step = flowCounter + 123;
        seedCounter = step % 128;
        int parity = step % 2;
        // Limit is the check period in seconds, e.g. 30 gives a first run after 1000 ms and then
        // one every 30000 ms; Timer.schedule rejects a period of zero or less with
        // IllegalArgumentException.
        int checkInterval = SessionState.getConfig().getLimit();
        if (SessionState.getConfig().isFinished()) {
            int next = flowCounter + 119;
            seedCounter = next % 128;
            int nextParity = next % 2;
            // A running timer means a check is already scheduled, so a repeated connected event
            // does not start a second one.
            if (this.timer != null) {
                return;
            }
            decode(19, '\ud3f4', 0).intern();
            decode(35, '\u80ec', 63).intern();
            this.task = new VpnCheckTask();
            this.timer = new Timer();
            this.timer.schedule(this.task, 1000L, checkInterval * 1000);
        }
    }

    /**
     * Returns UNKNOWN's code when the VPN is down, also stopping any check; the debounced level
     * while checks run; FAST when connected but no check is scheduled.
     */
    public final int currentLevelCode() {
        ConnectionLevel connectionLevel = ConnectionLevel.UNKNOWN;
        if (!VpnStatus.isVPNConnected()) {
            stopTimer();
        } else {
            int step = flowCounter + 77;
            seedCounter = step % 128;
            int parity = step % 2;
            if (this.timer != null) {
                connectionLevel = this.lvlChk;
                int next = flowCounter + 25;
                seedCounter = next % 128;
                if (next % 2 != 0) {
                }
            } else {
                int next = flowCounter + 17;
                seedCounter = next % 128;
                int nextParity = next % 2;
                decode(19, '\ud3f4', 0).intern();
                decode(29, '\0', 135).intern();
                connectionLevel = ConnectionLevel.FAST;
            }
        }
        return connectionLevel.getCode();
    }

    /**
     * Called by VpnCheckTask after each probe while the VPN is up and the config is finished.
     */
    protected final void onLevelChanged(ConnectionLevel connectionLevel) {
        decode(19, '\ud3f4', 0).intern();
        decode(9, '\u77f3', 164).intern();
        connectionLevel.getCode();
        // a different level is only adopted after it was reported twice in a row
        if (this.lvlChk != connectionLevel && 2 == ++this.lvl) {
            this.lvlChk = connectionLevel;
            this.lvl = 0;
            Log.i(decode(19, '\ud3f4', 0).intern(), decode(17, '\uc290', 173).intern() + connectionLevel.getCode());
            return;
        }
        // A report matching the accepted level cancels any pending change, e.g. FAST, SLOW, FAST
        // keeps FAST and resets lvl to 0.
        if (this.lvlChk == connectionLevel) {
            int step = seedCounter + 37;
            flowCounter = step % 128;
            if (step % 2 == 0) {
            }
            this.lvl = 0;
            int next = seedCounter + 41;
            flowCounter = next % 128;
            if (next % 2 != 0) {
            }
        }
    }

    /**
     * Leaves things unchanged when no timer is set. Called on disconnect, when currentLevelCode
     * sees the VPN down, and by VpnCheckTask when the config is not finished.
     */
    protected final void stopTimer() {
        int step = seedCounter + 55;
        flowCounter = step % 128;
        int parity = step % 2;
        if (this.timer != null) {
            int next = seedCounter + 81;
            flowCounter = next % 128;
            String message;
            if (next % 2 != 0) {
                decode(28, '\ud3f4', 1).intern();
                message = decode(115, '\0', 2);
            } else {
                decode(19, '\ud3f4', 0).intern();
                message = decode(37, '\0', 98);
            }
            message.intern();
            // A cancelled Timer cannot schedule again, so it is dropped here and updateState
            // builds a fresh Timer and task on the next connect.
            this.timer.cancel();
            this.timer = null;
        }
        int after = flowCounter + 31;
        seedCounter = after % 128;
        if (after % 2 != 0) {
        }
    }
}
