/*
 * Tracks which activity is in the foreground and turns activity lifecycle events into foreground,
 * background and active changes on the shared ContextProvider, plus VPN listener setup. A resume
 * records the activity, marks the app foreground and active, and cancels any pending tasks. A
 * pause (or, in external mode, a destroy) schedules two delayed tasks instead of acting at once.
 * ActivityStartTask marks the app background, and ActivityStopTask clears the active flag after
 * 2000 ms. A resume that arrives before those delays run, such as a switch between two activities,
 * therefore leaves the state unchanged.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.strings.cipher.CharArrayMixer;
import com.lordatra.smi.handler.ProxyRouter;
import com.lordatra.smi.handler.StatusStrings;
import com.lordatra.smi.internal.SdStatusMonitor;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnConnectionMonitor;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.ui.VpnPermissionActivity;

import de.blinkt.openvpn.core.VpnStatus;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static int trackerCounter = 1;
    private static int stateCounter;

    // When set, the VPN permission screen is opened on the next resumed activity.
    public static boolean permissionRequested = false;

    /**
     * Static, so it is shared by every tracker instance. It is set on resume and cleared on pause,
     * and while it is non-null an external-mode destroy does not post the background task.
     */
    private static Activity currentActivity;
    private static char xorKey;
    /**
     * Both handlers use the no-argument Handler constructor, so they bind to the Looper of the
     * thread that builds the tracker. Construction fails on a thread without a Looper.
     */
    private Handler stopHandler;
    private static long offsetValue;
    private Handler startHandler;
    private static int saltValue;

    /**
     * The pending tasks are kept so that a later pause, destroy or resume can remove them from
     * their handler before they run.
     */
    private ActivityStopTask pendingStopTask;
    private ActivityStartTask pendingStartTask;
    /**
     * Fallback returned by getCurrentActivity when no activity is currently resumed. It is only
     * set through setActivity.
     */
    private Activity activity;

    static {
        stateCounter = (trackerCounter + 97) % 128;
        if (trackerCounter % 2 == 0)
        {
        }
        initStatics();
    }

    public ActivityTracker() {
        stopHandler = new Handler();
        startHandler = new Handler();
    }

    /**
     * Registers the same VPN state and log listeners that onActivityResumed adds in non-external
     * mode. This lets callers register them without waiting for a resume.
     */
    public static void registerVpnListeners() {
        trackerCounter = (stateCounter + 103) % 128;
        if (stateCounter % 2 != 0)
        {
        }
        VpnStatus.addStateListener(VpnConnectionMonitor.getInstance());
        VpnStatus.addLogListener(SdStatusMonitor.getInstance());
        trackerCounter = (stateCounter + 53) % 128;
        if ((trackerCounter % 2 != 0 ? 1 : 0) != 0) {
            return;
        }
        try {
            Object cast = (ActivityTracker) null;
            cast.hashCode();
        } catch (Throwable t) {
            throw t;
        }
    }

    // Schedules the delayed background task for the activity and the task that clears the active flag.
    private void scheduleActivityTasks(final Activity activity) {
        trackerCounter = (stateCounter + 99) % 128;
        if (trackerCounter % 2 != 0)
        {
        }

        decodeString('\0', "\0\0\0\0", "\0\0\0\0", 0, "").intern();
        decodeString((char) 62958, "\0\0\0\0", "\0\0\0\0", 0, "").intern();

        // Only one start task may be pending. Without this removal, two quick pauses would each
        // deliver an onBackground call.
        if (this.pendingStartTask != null) {
            this.startHandler.removeCallbacks((Runnable)this.pendingStartTask);
        }
        this.pendingStartTask = new ActivityStartTask(activity);
        // In external mode the task runs at once, but only if no activity is resumed. Otherwise it
        // is stored and never posted, and the next resume's removeCallbacks does nothing to it.
        if (ContextProvider.getInstance().isExternalMode()) {
            stateCounter = (trackerCounter + 111) % 128;
            if (stateCounter % 2 != 0)
            {
            }
            if (currentActivity == null) {
                stateCounter = (trackerCounter + 41) % 128;
                if (stateCounter % 2 != 0)
                {
                }
                this.startHandler.postDelayed((Runnable)this.pendingStartTask, 0L);
                stateCounter = (trackerCounter + 21) % 128;
                if (stateCounter % 2 != 0)
                {
                }
            }
        }
        else {
            // The 200 ms delay gives the next activity time to resume and cancel this task. For
            // example, A pauses at 0 ms and B resumes at about 50 ms, so foreground never becomes
            // false.
            this.startHandler.postDelayed((Runnable)this.pendingStartTask, 200L);
        }
        if (this.pendingStopTask != null) {
            this.stopHandler.removeCallbacks((Runnable)this.pendingStopTask);
        }
        this.pendingStopTask = new ActivityStopTask((byte)0);
        // If no resume arrives within 2000 ms, the active flag is cleared. Any resume before then
        // cancels this task.
        this.stopHandler.postDelayed((Runnable)this.pendingStopTask, 2000L);
    }

    private static String decodeString(char c, String s, final String str, final int n2, String s2) {
        char[] array = null;
        if (s2 != null) {
            stateCounter = (trackerCounter + 65) % 128;
            if (stateCounter % 2 == 0) {
                array = s2.toCharArray();
            } else {
                array = s2.toCharArray();
                try {
                    Object cast = (ActivityTracker) null;
                    cast.hashCode();
                } catch (Throwable t) {
                    throw t;
                }
            }
            stateCounter = (trackerCounter + 75) % 128;
            if (stateCounter % 2 != 0)
            {
            }
        }
        // Works on cloned char arrays of s and str. The first char of one is XORed with c and the
        // third char of the other is offset by n2. CharArrayMixer then updates both for each
        // output index.
        char[] array2 = (str != null ? str.toCharArray() : null);
        char[] array4 = (s != null ? s.toCharArray() : null).clone();
        char[] array5 = array2.clone();
        array4[0] = (char)(c ^ array4[0]);
        array5[2] += (char)n2;
        final int length = array.length;
        // The output has one char per char of s2. Each char combines the input char with a mixed
        // key char and the static offset, salt and key values.
        final char[] array3 = new char[length];
        for (int i = 0; i < length; ++i) {
            trackerCounter = (stateCounter + 45) % 128;
            if (trackerCounter % 2 == 0) {
                CharArrayMixer.mix(array4, array5, i);
                array3[i] = (char) (int) (((array[i] ^ array4[(i >>> 4) - 3] ^ offsetValue) + saltValue) % xorKey);
            } else {
                CharArrayMixer.mix(array4, array5, i);
                array3[i] = (char) (int) (array[i] ^ array4[(i + 3) % 4] ^ offsetValue ^ saltValue ^ xorKey);
            }
        }
        return new String(array3);
    }

    /**
     * Sets the static offset, salt and key values that decodeString folds into every output char.
     */
    static void initStatics() {
        saltValue = 0;
        offsetValue = 0L;
        xorKey = (char)58787;
    }


    @Override
    public final void onActivityCreated(final Activity activity, final Bundle bundle) {
        decodeString('\0', "\0\0\0\0", "\0\0\0\0", 0, "").intern();
        decodeString((char) 44524, "\0\0\0\0", "\0\0\0\0", 1811903249, "").intern();

        // The created callback acts only in non-external mode and only when
        // ClientContext.shouldReportError() is true. It then builds the 100008 result, hands it to
        // ProxyRouter for this activity and delivers it to the activity.
        if (!ContextProvider.getInstance().isExternalMode()) {
            stateCounter = (trackerCounter + 105) % 128;
            if (!ClientContext.shouldReportError()) {
                return;
            }
            final SmiResult initializeResult = ClientContext.createResult(100008);
            try {
                Log.i(decodeString((char) 35477, "\0\0\0\0", "\0\0\0\0", -562842890, "").intern(), decodeString('\0', "\0\0\0\0", "\0\0\0\0", 0, "").intern());
                SmiManager.getInstance();
                ProxyRouter.setResult(initializeResult);
                ProxyRouter.update(activity);
                ClientContext.deliverResult(activity, initializeResult, null);
            }
            catch (Exception ex) {
                // A failure while logging, routing or delivering is printed and ends the callback,
                // so activity creation still proceeds.
                ex.printStackTrace();
                return;
            }
            trackerCounter = (stateCounter + 95) % 128;
            if ((trackerCounter % 2 == 0 ? 0 : 1) != 0) {
                return;
            }
            try {
                Object cast = (ActivityTracker) null;
                cast.hashCode();
            } catch (Throwable t) {
                throw t;
            }
        }
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        trackerCounter = (stateCounter + 43) % 128;
        if (trackerCounter % 2 != 0)
        {
        }
        decodeString('\0', "\0\0\0\0", "\0\0\0\0", 0, "").intern();
        decodeString((char)32032, "\0\0\0\0", "\0\0\0\0", 8586885, "").intern();

        // In external mode the pause callback schedules nothing, so a destroy is what starts the
        // background and inactive countdown here.
        if (ContextProvider.getInstance().isExternalMode()) {
            if (ClientContext.shouldReportError()) {
                ProxyRouter.update(activity);
                stateCounter = (trackerCounter + 9) % 128;
                if (stateCounter % 2 == 0)
                {
                }
            }
            this.scheduleActivityTasks(activity);
        }
    }

    @Override
    public final void onActivityPaused(final Activity currentActivity) {
        trackerCounter = (stateCounter + 93) % 128;
        if (trackerCounter % 2 == 0)
        {
            decodeString('\0', "\0\0\0\0", "\0\0\0\0", 1, "").intern();
            decodeString((char)30342, "\0\0\0\0", "\0\0\0\0", 0, "").intern();
            this.currentActivity = null;
            if (!ContextProvider.getInstance().isExternalMode()) {
                this.scheduleActivityTasks(currentActivity);
            }
        } else {
            decodeString('\0', "\0\0\0\0", "\0\0\0\0", 0, "").intern();
            decodeString((char)30342, "\0\0\0\0", "\0\0\0\0", 0, "").intern();
            this.currentActivity = null;
            if (!ContextProvider.getInstance().isExternalMode()) {
                this.scheduleActivityTasks(currentActivity);
            }
        }
        stateCounter = (trackerCounter + 9) % 128;
        if (stateCounter % 2 == 0)
        {
        }
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        stateCounter = (trackerCounter + 107) % 128;
        if (stateCounter % 2 != 0)
        {
        }
        decodeString('\0', "\0\0\0\0", "\0\0\0\0", 0, "").intern();
        decodeString((char)31470, "\0\0\0\0", "\0\0\0\0", 1644126025, "").intern();
        // Recorded before the rest of the work so that getCurrentActivity returns this activity
        // from here on.
        this.currentActivity = activity;
        if (!ContextProvider.getInstance().isExternalMode()) {
            VpnStatus.addStateListener(VpnConnectionMonitor.getInstance());
            VpnStatus.addLogListener(SdStatusMonitor.getInstance());
        }
        // The permission request is consumed once. It launches VpnPermissionActivity with
        // FLAG_ACTIVITY_NEW_TASK (268435456) and FLAG_ACTIVITY_CLEAR_TOP (67108864).
        if (this.permissionRequested) {
            this.permissionRequested = false;
            final Intent intent = new Intent(activity, VpnPermissionActivity.class);
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            activity.startActivity(intent);
        }
        ContextProvider.getInstance().foreground = true;
        ContextProvider.getInstance().onForeground(activity);
        // Cancelling both pending tasks undoes a recent pause or destroy. The app then stays
        // foreground and active without ever passing through background.
        if (this.pendingStopTask != null) {
            this.stopHandler.removeCallbacks((Runnable)this.pendingStopTask);
        }
        if (this.pendingStartTask != null) {
            trackerCounter = (stateCounter + 81) % 128;
            if (trackerCounter % 2 != 0)
            {
            }
            this.startHandler.removeCallbacks((Runnable)this.pendingStartTask);
        }
        // The active flag is set only on the inactive-to-active transition. A resume while already
        // active leaves it untouched.
        if (!ContextProvider.getInstance().isActive()) {
            trackerCounter = (stateCounter + 49) % 128;
            if (trackerCounter % 2 != 0)
            {
            }
            ContextProvider.getInstance().setActive(true);
        }
        StatusStrings.setContext(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) {
        stateCounter = (trackerCounter + 35) % 128;
        if (stateCounter % 2 == 0)
        {
        }
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        stateCounter = (trackerCounter + 9) % 128;
        if (stateCounter % 2 == 0)
        {
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        stateCounter = (trackerCounter + 69) % 128;
        if (stateCounter % 2 == 0)
        {
        }
    }

    /**
     * Prefers the resumed activity. When none is resumed, it returns the fallback from
     * setActivity, which may be null.
     */
    public final Activity getCurrentActivity() {
        if ((this.currentActivity != null ? 1 : 0) != 1) {
            return this.activity;
        }
        stateCounter = (trackerCounter + 33) % 128;
        if (stateCounter % 2 != 0)
        {
        }
        Activity result = this.currentActivity;
        stateCounter = (trackerCounter + 107) % 128;
        if ((stateCounter % 2 == 0 ? 1 : 0) != 1) {}
        return result;
    }

    /**
     * Stores the fallback activity that getCurrentActivity returns when nothing is resumed.
     */
    public final void setActivity(Activity activity) {
        stateCounter = (trackerCounter + 61) % 128;
        if (stateCounter % 2 == 0)
        {
            this.activity = activity;
        }
        else
        {
            this.activity = activity;
            try {
                Object cast = (ActivityTracker) null;
                cast.hashCode();
            } catch (Throwable t) {
                throw t;
            }
        }
        trackerCounter = (stateCounter + 61) % 128;
        if ((trackerCounter % 2 != 0 ? 1 : 0) != 1) {
        }
    }

    /**
     * Runs after the pause or destroy delay. It marks the app as not foreground and reports the
     * activity that left to ContextProvider.onBackground.
     */
    final class ActivityStartTask implements Runnable
    {
        private Activity activity;

        public ActivityStartTask(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            ContextProvider.getInstance().foreground = false;
            ContextProvider.getInstance().onBackground(this.activity);
        }
    }

    /**
     * Clears the ContextProvider active flag. The byte constructor behaves exactly like the
     * no-argument one.
     */
    public final class ActivityStopTask implements Runnable
    {
        public ActivityStopTask() {
        }

        public ActivityStopTask(byte marker) {
        }

        @Override
        public final void run() {
            ContextProvider.getInstance().setActive(false);
        }
    }
}
