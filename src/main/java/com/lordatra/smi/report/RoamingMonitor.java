/*
 * Periodically checks whether the device is roaming and starts or stops the ClientContext session
 * when that status changes. startChecking schedules a RoamingCheckTask on ClientContext.scheduler,
 * and stopChecking cancels it. Each run gets a TelephonyManager through the monitor's context,
 * reads isNetworkRoaming, and compares it with the flag held by SdkState. Only when the two differ
 * does the task store the new flag and start a session (roaming) or stop it (not roaming). A
 * static initializer sets up the lookup tables and serviceName before any other static code runs.
 */
package com.lordatra.smi.report;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lordatra.smi.session.ClientContext;
import com.strings.cipher.PairCipher;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RoamingMonitor {
    /**
     * Handle of the repeating check; it is non-null only between startChecking and stopChecking,
     * and stopChecking uses it to cancel.
     */
    private ScheduledFuture future = null;
    private TimerTask task = null;
    Context context = null;
    /**
     * Counters rewritten modulo 128 by most methods, so they stay in 0..127; the values returned
     * by readServiceName, readContext and checkState do not depend on them.
     */
    static int stateA = 1, stateB;

    /**
     * The stored context is read by the check task through readContext on every run, so it must
     * stay usable for as long as checking is scheduled.
     */
    public RoamingMonitor(Context context) {
        this.context = context;
    }

    // Accessors used by the check task; they also advance the shared counters.
    static String readServiceName() {
        int t = stateA + 103; stateB = t % 128;
        String name = serviceName;
        int u = stateB + 123; stateA = u % 128;
        return name;
    }

    static Context readContext(RoamingMonitor monitor) {
        int t = stateA + 5; stateB = t % 128;
        Context ctx = monitor.context;
        int u = stateA + 105; stateB = u % 128;
        return ctx;
    }

    /**
     * Returns true exactly when the two flags differ, meaning the roaming status has changed since
     * it was last recorded.
     */
    static boolean checkState(boolean currentState, boolean stateFlag) {
        int t = stateA + 7; stateB = t % 128;
        return matchesState(currentState, stateFlag);
    }

    static final class RoamingCheckTask extends TimerTask {
        private RoamingMonitor owner = null;

        /**
         * The keys are passed to PairCipher.decode in the order keyA, keyD, keyB, keyC, not in
         * declaration order.
         */
        private static char keyA = '\ud3b0';
        private static char keyB = '\uc943';
        private static char keyC = '\u0088';
        private static char keyD = '\uf72c';
        private static int indexA = 0;
        private static int indexB = 1;

        // Decrypts the input two chars at a time; the first decrypted char holds the length.
        private static String decodeChars(String s) {
            char[] arr = null;
            if (s != null) {
                int t = indexB + 27; indexA = t % 128;
                arr = s.toCharArray();
            }
            // The loop consumes input in pairs, so an input of even length fills the output
            // exactly.
            char[] out = new char[arr.length];
            char[] chunk = new char[2];
            for (int chunkIdx = 0; chunkIdx < arr.length; chunkIdx += 2) {
                int t = indexA + 115; indexB = t % 128;
                chunk[0] = arr[chunkIdx];
                chunk[1] = arr[chunkIdx + 1];
                PairCipher.decode(chunk, keyA, keyD, keyB, keyC);
                out[chunkIdx] = chunk[0];
                out[chunkIdx + 1] = chunk[1];
            }
            // The output must hold at least out[0] + 1 chars, because the returned string starts
            // at index 1 and is out[0] chars long.
            return new String(out, 1, out[0]);
        }

        /**
         * The owner is kept so each run can reach the monitor's context.
         */
        RoamingCheckTask(RoamingMonitor owner) {
            super();
            this.owner = owner;
        }

        @Override
        public final void run() {
            int t = indexA + 77; indexB = t % 128;
            readServiceName();
            decodeChars("").intern();
            // The service name passed to getSystemService comes from decodeChars, and the result
            // is cast to TelephonyManager.
            TelephonyManager telephonyManager = (TelephonyManager) readContext(owner)
                    .getSystemService(decodeChars("").intern());
            boolean currentRoaming = telephonyManager.isNetworkRoaming();

            // Example: SdkState holds false and the device now reports roaming, so the flags
            // differ; the task stores true and starts a session.
            if (checkState(currentRoaming, SdkState.isRoaming())) {
                int t1 = indexA + 105; indexB = t1 % 128;
                // The new flag is stored before the session call, so if start or stop throws,
                // later runs see no change and do not retry until the status flips again.
                SdkState.setRoaming(currentRoaming);
                if (currentRoaming) {
                    int t3 = indexA + 115; indexB = t3 % 128;
                    try {
                        ClientContext.startSession();
                        return;
                    } catch (java.lang.Exception e) {
                        readServiceName();
                        decodeChars("").intern();
                    }
                } else {
                    try {
                        ClientContext.stopSession();
                        return;
                    } catch (java.lang.Exception e) {
                        readServiceName();
                        decodeChars("").intern();
                    }
                }
            }
            // Reached when the status is unchanged or after a start or stop call has thrown.
            int r = indexA + 5; indexB = r % 128;
            if (r % 2 != 0) {
            }
        }
    }

    public final void stopChecking() {
        int t = stateA + 31; stateB = t % 128;
        decodeString(-72, (short) 12, -589808427, 96298597, (byte) 0).intern();
        boolean stop = (future != null);

        if (stop) {
            // With false, a check that is already running is allowed to finish rather than being
            // interrupted.
            future.cancel(false);
            int k = stateA + 57; stateB = k % 128;
            if (k % 2 != 0) {
            } else {
            }
        }

        // The fields are cleared whether or not a schedule existed, so a second call finds future
        // null and skips the cancel.
        future = null;
        task = null;
    }

    /**
     * The period, in minutes, is both the initial delay and the gap between the end of one run and
     * the start of the next; for example, 15 means the first check runs after 15 minutes. Only the
     * latest schedule is kept in future, so stopChecking cancels only that one.
     */
    public final void startChecking(int period) {
        task = new RoamingCheckTask(this);
        future = ClientContext.scheduler.scheduleWithFixedDelay(task, period, period, TimeUnit.MINUTES);
        int u = stateA + 55; stateB = u % 128;
        if (u % 2 != 0) {
        } else {
        }
    }

    static String serviceName = null;
    private static int stepSeed;
    private static int xorSeed;
    private static short[] shortTable = null;
    private static byte[] byteTable = null;
    private static int tableOffset;

    /**
     * shortTable stays null and byteTable is allocated, so decodeString always takes its byteTable
     * branches.
     */
    static void initTables() {
        stepSeed = 589808542;xorSeed = 71;byteTable = new byte[122];tableOffset = -96298552;
    }

    static {
        // This must run first, because decodeString reads stepSeed, xorSeed and the tables.
        initTables();
        serviceName = decodeString(-72, (short)7, -589808451, 96298603, (byte)0).intern();
        int ___unused = stateB + 91; stateA = ___unused % 128;
        if (___unused % 2 == 0) {
        } else {
        }
    }

    /**
     * The length comes from n + xorSeed. With n = -72, as every call here passes, that is 71 - 72
     * = -1, so the table-stored length is used only when the stateB-based counter sum is odd. The
     * first char is c + stepSeed, and each later char adds (table entry + delta) XOR i to the
     * previous one.
     */
    private static String decodeString(int n, short delta, int c, int pos, byte i) {
        StringBuilder sb = new StringBuilder();
        int length = n + xorSeed;
        boolean lengthInTable;

        if (length != -1) {
            int t = stateA + 85; stateB = t % 128;
            if (t % 2 == 0) {
            } else {
            }
            lengthInTable = false;
        } else {
            int t2 = stateB + 69; stateA = t2 % 128;
            if (t2 % 2 != 0) lengthInTable = true;
            else lengthInTable = false;
            int u = stateA + 41; stateB = u % 128;
        }

        // The real length is stored in the table
        if (lengthInTable) {
            if (byteTable != null) {
                length = (byte) (byteTable[tableOffset + pos] + xorSeed);
            } else {
                length = (short) (shortTable[tableOffset + pos] + xorSeed);
                int v = stateA + 43; stateB = v % 128;
            }
        }

        if (length > 0) {
            // The table is walked backward from this index. For example, pos 96298597 plus
            // tableOffset -96298552 gives a base of 45.
            int end = pos + length - 2 + tableOffset + (lengthInTable ? 1 : 0);
            char ch = (char) (c + stepSeed);
            sb.append(ch);
            for (int i2 = 1; i2 < length; i2++) {
                short s;
                if (byteTable == null) {
                    s = (short) (shortTable[end--] + delta);
                } else {
                    int w = stateA + 105; stateB = w % 128;
                    s = (byte) (byteTable[end--] + delta);
                }
                // This is a running sum, so each char depends on every earlier step.
                ch += s ^ i;
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    static boolean matchesState(boolean currentState, boolean stateFlag) {
        int state = stateB + 63; stateA = state % 128;
        if (state % 2 != 0) {
        } else {
        }

        decodeString(-72, (short)-68, -589808437, 96298552, (byte)0).intern();
        decodeString(-72, (short)-25, -589808510, 96298585, (byte)0).intern();

        // The result depends only on the two flags; the decoded strings above are discarded.
        boolean matchCheck = currentState != stateFlag;
        if (matchCheck) {
            int s = stateB + 119; stateA = s % 128;
            if (s % 2 != 0) {
            } else {
            }
            return true;
        } else {
            int s = stateB + 113; stateA = s % 128;
            return false;
        }
    }
}
