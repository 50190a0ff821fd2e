/*
 * Runs the VPN start and stop requests for the SDK on an IntentService worker thread, one intent
 * at a time. Callers build intents with getStartIntent or getStopIntent and pass them to
 * startSmiService, which on Oreo and later needs onCreate to call startForeground soon after. A
 * start request either launches OpenVPN with the stored profile or starts logging, depending on
 * whether this is the primary device. A stop request binds to OpenVPNService, and the connection
 * callback stops the VPN and unbinds. Meanwhile the worker thread polls the synchronized
 * serviceBound flag that the callbacks on the main thread clear.
 */
package com.lordatra.smi.wrapper;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.R;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnConnectionMonitor;

import java.io.UnsupportedEncodingException;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

/*
 * An Extended IntentService that handles service related requests
 */
public class SmiVPNHandler extends IntentService {

    /**
     * Mixed into every character decodeString produces, scaled by the character's position.
     */
    private static long decodeKey = 7606902136594549851L;

    /**
     * The 399-character table decodeString reads from, taking length characters starting at
     * offset, so offset plus length must not pass 399; for example, offset 380 with length 19 ends
     * exactly at the last slot.
     */
    private static char[] encodedChars = new char[399];

    /**
     * Selects the byte branch of decodeConnectionString, which is taken ahead of the other two
     * whenever this is true.
     */
    private static boolean connectionUseBytes = true;

    private static boolean connectionUseChars = true;

    /**
     * Lookup table indexed by each input code after the offset is applied, then reduced by
     * connectionShift.
     */
    private static char[] connectionTable = {};

    private static int connectionShift = 94;

    /**
     * Shared between the worker thread in onHandleIntent and the connection callbacks, so it is
     * only read and written through the synchronized accessors.
     */
    private boolean serviceBound = false;

    public SmiVPNHandler() {
        // IntentService uses this name for its worker thread.
        super(decodeString(13, '\0', 0).intern());
    }

    private static final String STOP_VPN = "";

    private static final String START_VPN = "";

    private static final String TAG = "";

    // Decodes a string stored in the encoded character table
    private static String decodeString(int length, char key, int offset) {
        // Each output character is the table character XORed with i times decodeKey and with key;
        // the long result is cut to its low 16 bits by the int and char casts.
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(decoded);
    }

    // Decodes a string used by the service connection, read back to front through the lookup table
    private static String decodeConnectionString(int offset, int[] codes, String charSource, String byteSource) {
        try {
            // ISO-8859-1 maps each character to one byte, so the byte count matches the source
            // length; Java bytes are signed, which is why the byte branch adds the offset rather
            // than subtracting it.
            byte[] bytes = byteSource != null ? byteSource.getBytes("ISO-8859-1") : null;
            char[] chars = charSource != null ? charSource.toCharArray() : null;
            char[] table = connectionTable;
            int shift = connectionShift;
            if (!connectionUseBytes) {
                if (connectionUseChars) {
                    int length = chars.length;
                    char[] decoded = new char[length];
                    for (int i = 0; i < length; i++) {
                        // Reads input from the last position to the first, so the output comes out
                        // in the reverse of the source order.
                        decoded[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
                    }
                    return new String(decoded);
                }
                int length = codes.length;
                char[] decoded = new char[length];
                for (int i = 0; i < length; i++) {
                    decoded[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
                }
                return new String(decoded);
            }
            int length = bytes.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
            }
            return new String(decoded);
        } catch (UnsupportedEncodingException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * The generic cast hides a checked exception from the compiler, so it is thrown as-is without
     * wrapping, and the RuntimeException return type lets callers write throw in front of the
     * call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    //create notification channels (Android Oreo)
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels(){
        try {
            // Builds two channels: a minimal-importance one with lights off, and a low-importance
            // status one with blue lights; any failure is caught and channel setup is skipped
            // quietly.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(decodeString(12, '\u856b', 353).intern());

            String name = getString(R.string.channel_name_background);
            int importance = NotificationManager.IMPORTANCE_MIN;
            // This channel id matches the one used for the foreground notification in onCreate, so
            // that notification is posted on the minimal-importance channel.
            NotificationChannel mChannel = new NotificationChannel(decodeString(10, '\0', 39).intern(), name, importance);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.DKGRAY);
            mNotificationManager.createNotificationChannel(mChannel);

            name = getString(R.string.channel_name_status);
            importance = NotificationManager.IMPORTANCE_LOW;
            mChannel = new NotificationChannel(decodeString(15, '\u1716', 365).intern(), name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mNotificationManager.createNotificationChannel(mChannel);
        } catch (Exception e) {
            decodeString(19, '\0', 380).intern();
        }
    }


    public static Intent getStartIntent(Context context){
        decodeString(18, '\0', 13).intern();
        decodeString(21, '\0', 267).intern();
        Intent intent = new Intent(context, SmiVPNHandler.class);
        // The action built here is compared, with the same decode arguments, against the incoming
        // action in onHandleIntent to choose the start branch.
        intent.setAction(decodeString(11, '\uec72', 115).intern());
        return intent;
    }

    public static Intent getStopIntent(Context context){
        decodeString(18, '\0', 13).intern();
        decodeString(20, '\uf7f5', 288).intern();
        Intent intent = new Intent(context, SmiVPNHandler.class);
        // Matches the stop branch of onHandleIntent in the same way.
        intent.setAction(decodeString(10, '\ubfe4', 144).intern());
        return intent;
    }


    synchronized private boolean getServiceBound() {
        return serviceBound;
    }

    final synchronized void setServiceBound(boolean sBound) {
        serviceBound = sBound;
    }


    public static void startSmiService (Context context, Intent serviceIntent) {
        decodeString(18, '\0', 13).intern();
        decodeString(22, '\0', 308).intern();
        // On Oreo and later the service must call startForeground shortly after this call, which
        // onCreate does under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);

        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onCreate() {
        Log.i(decodeString(18, '\0', 13).intern(), decodeString(8, '\0', 31).intern());
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
            Notification notification = new Notification.Builder(this, decodeString(10, '\0', 39).intern())
                    .setContentTitle(decodeString(9, '\0', 49).intern())
                    .setContentText(decodeString(15, '\0', 58).intern())
                    .setSmallIcon(ContextProvider.getInstance().getSmallIconRes())
                    .build();

            // Marks the service as foreground under a fixed notification id so the Oreo start
            // contract above is met before any intent is handled.
            startForeground(98781, notification);
        }
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        decodeString(18, '\0', 13).intern();
        decodeString(23, '\u18dc', 330).intern();
        getServiceBound();
        // Unbinds only if a bind is still recorded; any exception from unbinding is ignored so
        // teardown always finishes.
        if(getServiceBound() && mConnection != null){
            try{
                unbindService(mConnection);
            }catch(Exception e){

            }

        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(SmiVpnSdk.TAG, decodeString(14, '\0', 73).intern());
        // A null intent or a null action ends the request without doing anything.
        if(intent == null){
            decodeString(14, '\0', 87).intern();
            return;
        }

        String intentAction = intent.getAction();
        if(intentAction == null){
            decodeString(14, '\0', 101).intern();
            return;
        }

        if(intent.getAction().equals(decodeString(11, '\uec72', 115).intern())){
            // Only the primary device launches OpenVPN; other devices start logging instead.
            if (SmiManager.getInstance().isPrimaryDevice()) {
                Log.i(SmiVpnSdk.TAG, decodeString(12, '\0', 132).intern());
                VPNLaunchHelper.startOpenVpn(VpnProfileManager.getInstance().getProfile(), this);
            } else {
                Log.i(decodeString(18, '\0', 13).intern(), decodeString(6, '\u26cc', 126).intern());
                SmiManager.startLogging();
            }
        } else if(intent.getAction().equals(decodeString(10, '\ubfe4', 144).intern())) {
            Log.i(SmiVpnSdk.TAG, decodeString(12, '\ue78d', 154).intern());
            if (VpnStatus.isVPNActive()){
                Log.i(SmiVpnSdk.TAG, decodeString(18, '\0', 166).intern());
                Intent serviceBoundIntent = new Intent(SmiVPNHandler.this, OpenVPNService.class);
                serviceBoundIntent.setAction(decodeString(31, '\0', 184).intern());
                // A successful bind sets the flag to true at once, so the wait below starts before
                // onServiceConnected runs; if the bind is refused the flag is false and the wait
                // is skipped.
                setServiceBound(bindService(serviceBoundIntent, mConnection, Context.BIND_AUTO_CREATE));
                decodeString(18, '\0', 13).intern();
                decodeString(10, '\u7374', 215).intern();
                getServiceBound();
                // Wait while the connection is still bound
                for (int i = 1; (getServiceBound() && i < 1000); i++ ) {
                    try {
                        decodeString(9, '\0', 225).intern();
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                decodeString(18, '\0', 13).intern();
                decodeString(33, '\u07d5', 234).intern();
                // With no active VPN there is nothing to stop, so only the notification is
                // refreshed.
                VpnConnectionMonitor.refreshSdNotification();
            }
        }
    }


    /**
     * Bound only by the stop branch; its callbacks update serviceBound, which ends the wait in
     * onHandleIntent.
     */
    ServiceConnection mConnection = new ServiceConnection()
    {


        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            IOpenVPNServiceInternal openVPNService;
            decodeConnectionString(127, null, null, "").intern();
            decodeConnectionString(127, null, null, "").intern();
            openVPNService = IOpenVPNServiceInternal.Stub.asInterface(service);
            // A binder that does not yield the interface leaves the flag as it was, so the worker
            // keeps waiting until the round limit.
            if (openVPNService == null) {
                return;
            }
            setServiceBound(true);
            try {
                decodeConnectionString(127, null, null, "").intern();
                openVPNService.stopVPN(false);
                Log.i(SmiVpnSdk.TAG, decodeConnectionString(127, null, null, "").intern());
                decodeConnectionString(127, null, null, "").intern();
                decodeConnectionString(127, null, null, "").intern();
                unbindService(mConnection);
                // Clearing the flag here is what releases the polling loop in onHandleIntent after
                // the VPN is stopped and the service is unbound.
                setServiceBound(false);
            } catch (RemoteException e) {
                // On a remote failure the service stays bound and the flag stays set, so the
                // worker waits until the round limit and onDestroy unbinds later.
                VpnStatus.logException(e);
            } catch (Exception e) {

            }
        }


        @Override
        public final void onServiceDisconnected(ComponentName name) {
            decodeConnectionString(127, null, null, "").intern();
            decodeConnectionString(127, null, null, "").intern();
            // Fires if OpenVPNService goes away unexpectedly; clearing the flag lets the waiting
            // worker thread finish.
            setServiceBound(false);
        }
    };
}
