/*
 * Counts successful and failed tallies per instance and writes each count to PrefsStore under its
 * own key. The constructor restores both counts when a context exists, tally picks which count to
 * raise from ClientContext's connection state, and reset removes both keys before zeroing the
 * fields.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public final class UsageCounter {
    private static long sAS = 3469211924212237871L;

    private volatile int successCount = 0;
    private volatile int failCount = 0;

    public UsageCounter() {
        if (successCount == 0 && failCount == 0 && ContextProvider.getInstance().getContext() != null) {
            if (PrefsStore.contains(decode("").intern())) {
                successCount = PrefsStore.getInt(decode("").intern(), 0);
            }

            if (!PrefsStore.contains(decode("").intern()))
                return;

            failCount = PrefsStore.getInt(decode("").intern(), 0);
            return;
        }
        decode("").intern();
        decode("").intern();
        decode("").intern();
    }

    // Decodes an obfuscated string whose first character is the per-string seed.
    private static String decode(String s) {
        char[] sr = s != null ? s.toCharArray() : null;
        // The first char is the seed, so the result is one char shorter than the input; each later
        // char is XORed with its index times the seed and with sAS, cut to 16 bits.
        char l = sr[0];
        char[] r = new char[sr.length-1];
        for (int i = 1; i < sr.length; i++) {
            r[i-1] = (char) (sr[i] ^ (i * l) ^ sAS);
        }
        return new String(r);
    }

    public final int getSuccessCount() {
        return successCount;
    }

    public final int getFailCount() {
        return failCount;
    }

    protected final void reset() {
        List<String> keys = new ArrayList<String>();
        keys.add(decode("").intern());
        keys.add(decode("").intern());
        // Keys are removed before the fields are zeroed, so neither storage nor memory keeps the
        // old counts.
        PrefsStore.removeKeys(keys);
        successCount = 0;
        failCount = 0;
    }

    public final void tally() {
        boolean connected;
        try {
            connected = ClientContext.isConnected();
        } catch (Exception e) {
            decode("").intern();
            decode("").intern();
            // A failing connection check is counted as a failure instead of being thrown.
            connected = false;
        }

        if (!connected) {
            ++failCount;
            PrefsStore.putInt(decode("").intern(), failCount);
            decode("").intern();
            decode("").intern();
            return;
        }

        // A plain increment; the new value is saved at once.
        successCount = successCount * 1 + 1;

        PrefsStore.putInt(decode("").intern(), successCount);

        decode("").intern();
        decode("").intern();
    }

    private int hashCodeOfSuper() {
        return super.hashCode();
    }
}
