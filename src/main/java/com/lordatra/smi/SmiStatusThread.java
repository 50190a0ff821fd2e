/*
 * Resolves a session that ContextProvider.startConnection saw with status 2 or 6; that method
 * starts this thread, waits for it and reads the shared SmiResult. The thread checks
 * ClientContext's current state: READY copies the status code and PENDING opens a fresh
 * ClientContext after loading the saved server list into ServerRegistry. Any other state reports a
 * gateway connection failure. Timeouts map to a connection-timeout reason.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.strings.cipher.KeyStreamCipher;
import com.lordatra.smi.report.ServerRegistry;
import com.lordatra.smi.session.ClientContext;

import java.net.SocketTimeoutException;

final class SmiStatusThread extends Thread {
    /**
     * Key for decode; it seeds KeyStreamCipher and masks each char.
     */
    private static long decodeKey = -4755926146713478791L;

    private ClientContext smiCore;
    private Context context;
    private String token;
    private String deviceId;
    private String packageName;
    private SmiResult result;

    SmiStatusThread(ClientContext smiCore,
                           Context context,
                           String token,
                           String deviceId,
                           String packageName,
                           SmiResult result) {
        this.smiCore = smiCore;
        this.context = context;
        this.token = token;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.result = result;
    }

    /**
     * Chars from index 4 on are XORed with one of the first four chars, cycling, and with the low
     * 16 bits of (i-4)*decodeKey, then the first four are dropped; index 9 uses decode[1].
     */
    private static String decode(String str) {
        char[] chars = (str == null) ? null : str.toCharArray();
        char[] decode = KeyStreamCipher.decode(decodeKey, chars);

        for (int i = 4; i < decode.length; i++) {
            decode[i] = (char) (decode[i] ^ decode[i % 4] ^ ((i - 4) * decodeKey));
        }
        return new String(decode, 4, decode.length - 4);
    }

    @Override
    public final void run() {
        try {
            ClientContext.State currentState = ClientContext.currentState();
            // READY copies the opened client's status, PENDING retries below, and any other state
            // is a gateway failure.
            if (ClientContext.State.PENDING != currentState) {
                if (ClientContext.State.READY == currentState) {
                    result.setSdState(SdState.valueOf(smiCore.getStatusCode()));
                    result.setSdReason(SdReason.SD_REASON_NONE);
                    return;
                }
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                return;
            }
            try {
                // The saved server list is loaded into ServerRegistry before the new ClientContext
                // is opened.
                ServerRegistry.update(ContextProvider.getInstance().getServerList());
                ClientContext.init(context);
                ClientContext tmsClient = ClientContext.open(context, "", token, deviceId, false,
                        packageName);

                // For codes other than 2 and 6, not-available and WIFI set the result; any other
                // code leaves it as the caller created it.
                if (tmsClient.getStatusCode() != 2 && tmsClient.getStatusCode() != 6) {
                    if (tmsClient.getStatusCode() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                        result.setSdState(SdState.SD_NOT_AVAILABLE);
                        result.setSdReason(SdReason.valueOf(tmsClient.getReason()));
                        return;
                    }
                    if (tmsClient.getStatusCode() == SdState.WIFI.getStatusCode()) {
                        result.setSdState(SdState.WIFI);
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                    return;
                }
                // A retry only counts when the state has become READY; otherwise it is a gateway
                // failure.
                if (ClientContext.State.READY == ClientContext.currentState()) {
                    result.setZmi(tmsClient);
                    return;
                }
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
            } catch (SocketTimeoutException e) {
                Log.i(decode("").intern(), decode("")
                            .intern() + e);
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
            } catch (Exception e) {
                Log.i(decode("").intern(), decode("")
                            .intern() + e);
            }
        } catch (Exception e3) {
            decode("").intern();
            decode("").intern();
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
        }
    }
}
