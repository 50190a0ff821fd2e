package com.lordatra.smi.session;

import com.strings.cipher.CharArrayMixer;

import org.json.JSONArray;
import org.json.JSONException;

final class StringListFiller implements Runnable
{
    private JSONArray arr;
  
    StringListFiller(final JSONArray arr) {
        this.arr = arr;
    }
    
    @Override
    public final void run() {
        int next = flowIndex + 17;
        flowCounter = next % 128;
        if (!ClientContext.getPendingList().isEmpty()) {
            next = flowCounter + 65;
            flowIndex = next % 128;
            ClientContext.getPendingList().clear();
        }
        int n = 0;
        
        while (n < this.arr.length()) {
            next = flowCounter + 117;
            flowIndex = next % 128;
            try {
                ClientContext.getPendingList().add(this.arr.getString(n));
            }
            catch (JSONException e) {
                decryptString("", '\u6e6c', "", "", 0).intern();
            }
            n++;
            next = flowIndex + 45;
            flowCounter = next % 128;
        }
    }
    
    
    private static int flowCounter;
    private static int flowIndex = 1;
    private static int maskInt;
    private static long maskLong = -7956289206066032589L;
    private static char maskChar;
    
    /**
     * Decodes an obfuscated string by mixing a seeded state with the key for every char.
     */
    private static String decryptString(String seed, char c, String encoded, String keyText, int offset) {
        int next = flowCounter + 117;
        flowIndex = next % 128;
        
        final char[] key = keyText != null ? keyText.toCharArray() : null;
        
        final char[] knownOrig;
        if (encoded != null) {
            knownOrig = encoded.toCharArray();
            next = flowIndex + 69;
            flowCounter = next % 128;
        } else {
            knownOrig = null;
        }
        
        char[] excryptS123 = null;
        if (seed != null) {
            next = flowCounter + 3;
            flowIndex = next % 128;
            excryptS123 = seed.toCharArray();
            if (next % 2 == 0) {
                // Raises a NullPointerException on purpose; the counters keep this branch from running
                ((Object) null).hashCode();
            }
        }
        
        final char[] state = excryptS123.clone();
        final char[] keyState = key.clone();
        state[0] ^= c;
        keyState[2] += offset;
        final char[] output = new char[knownOrig.length];
        for (int i = 0; i < knownOrig.length; i++) {
            CharArrayMixer.mix(state, keyState, i);
            output[i] = (char)(knownOrig[i] ^ state[(i + 3) % 4] ^ maskLong ^ maskInt ^ maskChar);
        }
        return new String(output);
    }
}
