package com.lordatra.smi.vpn;

import com.strings.cipher.CharArrayMixer;
import com.lordatra.smi.session.SessionState;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.TimerTask;

public final class VpnCheckTask extends TimerTask {
    // seedCounter and flowCounter only steer the obfuscated branches
    private static int seedCounter = 1;
    private static char keyChar = '\u08bc';
    private static int flowCounter;
    private static long keyLong;
    private static int keyInt;

    // Decodes an obfuscated string; callers only intern the result
    private static String decode(String data, int shift, String keySource, String ivSource, char mask) {
        char[] ivChars = ivSource != null ? ivSource.toCharArray() : null;
        char[] keyChars = null;
        if (keySource != null) {
            keyChars = keySource.toCharArray();
            int step = seedCounter + 89;
            flowCounter = step % 128;
            int parity = step % 2;
        }
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] ivCopy = ivChars.clone();
        char[] keyCopy = keyChars.clone();
        ivCopy[0] = (char) (mask ^ ivCopy[0]);
        keyCopy[2] += (char) shift;
        int length = dataChars.length;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            int step = seedCounter + 95;
            flowCounter = step % 128;
            int parity = step % 2;
            CharArrayMixer.mix(ivCopy, keyCopy, index);
            decoded[index] = (char) (dataChars[index] ^ ivCopy[(index + 3) % 4] ^ keyLong ^ keyInt ^ keyChar);
        }
        return new String(decoded);
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        int step = flowCounter + 111;
        seedCounter = step % 128;
        if (step % 2 == 0) {
            decode("", 1, "\u0000\u0000\u0000\u0000", "", '\0').intern();
            decode("", -13592748, "\u0000\u0000\u0000\u0000", "", '\ubc5d').intern();
            if (!VpnStatus.isVPNConnected()) {
                return;
            }
        } else {
            decode("", 0, "\u0000\u0000\u0000\u0000", "", '\0').intern();
            decode("", -13592748, "\u0000\u0000\u0000\u0000", "", '\ubc5d').intern();
            if (!VpnStatus.isVPNConnected()) {
                return;
            }
        }
        decode("", 0, "\u0000\u0000\u0000\u0000", "", '\0').intern();
        decode("", -928759477, "\u0000\u0000\u0000\u0000", "", '\0').intern();
        if (!SessionState.getConfig().isFinished()) {
            VpnStateMonitor.getInstance().stopTimer();
            int next = seedCounter + 17;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                return;
            }
        } else {
            int next = seedCounter + 37;
            flowCounter = next % 128;
            int parity = next % 2;
            VpnStateMonitor.getInstance();
            ConnectionLevel probeConnectionLevel = VpnStateMonitor.probeConnectionLevel();
            VpnStateMonitor.getInstance().onLevelChanged(probeConnectionLevel);
            int after = flowCounter + 69;
            seedCounter = after % 128;
            if (after % 2 != 0) {
            }
        }
    }
}
