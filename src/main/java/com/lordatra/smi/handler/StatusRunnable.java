/*
 * Forwards its message to ProxyRouter.showStatusMessage unless ClientContext is enabled and the
 * status code equals the SD_AVAILABLE code, and holds a private string decoder. The decoder shifts
 * characters by a key, rotates them left and can reverse them. The static sequence and counter
 * fields are advanced on each call, and their parity picks branches.
 */
package com.lordatra.smi.handler;

import com.lordatra.smi.SdState;
import com.lordatra.smi.session.ClientContext;

final class StatusRunnable implements Runnable {

    private int statusCode;
    private String message;
    private static int sequence = 1;
    private static int counter = 0;
    private static int keyOffset = 123;

    StatusRunnable(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    // Decodes a string by shifting, rotating and optionally reversing its characters.
    private static String decodeString(String input, int shift, boolean reverse, int key, int length) {
        char[] charArray = null;
        if (input != null) {
            int i = sequence + 11;
            counter = i % 128;
            int i1 = i % 2;
            charArray = input.toCharArray();
        }
        // The parity of counter + 123 picks the per-character step: the odd path gives
        // charArray[i] + key - 123, so 'a' (97) with key 223 gives 197, while the even path
        // advances the index by 49.
        char[] decoded = new char[length];
        int i3 = 0;
        while (i3 < length) {
            int i2 = counter + 123;
            sequence = i2 % 128;
            if (i2 % 2 == 0) {
                decoded[i3] = (char) (key % charArray[i3]);
                decoded[i3] = (char) (decoded[i3] / keyOffset);
                i3 += 49;
            } else {
                decoded[i3] = (char) (charArray[i3] + key);
                decoded[i3] = (char) (decoded[i3] - keyOffset);
                i3++;
            }
        }
        // Moves the first shift characters to the end, so "abcde" with shift 2 becomes "cdeab";
        // shift must not exceed length.
        if (shift > 0) {
            char[] temp = new char[length];
            System.arraycopy(decoded, 0, temp, 0, length);
            int part1Len = length - shift;
            System.arraycopy(temp, 0, decoded, part1Len, shift);
            System.arraycopy(temp, shift, decoded, 0, part1Len);
        }
        if (reverse) {
            char[] tempReverse = new char[length];
            // Copies decoded back to front into a new array, so "abc" becomes "cba".
            for (int i4 = 0; i4 < length; i4++) {
                int i5 = counter + 67;
                sequence = i5 % 128;
                int i6 = i5 % 2;
                tempReverse[i4] = decoded[(length - i4) - 1];
            }
            decoded = tempReverse;
        }
        return new String(decoded);
    }

    @Override
    public final void run() {
        int i = counter + 125;
        sequence = i % 128;
        // Parity picks one of two decodeString argument sets, and the interned result is
        // discarded.
        if (i % 2 == 0) {
            ProxyRouter.getInstance();
            decodeString("", 66, false, 25298, 86).intern();
        } else {
            ProxyRouter.getInstance();
            decodeString("", 23, false, 223, 26).intern();
        }
        // Shows the message unless the client is enabled and the status is the available code at
        // the same time.
        if (!ClientContext.isEnabled() || statusCode != SdState.SD_AVAILABLE.getStatusCode()) {
            ProxyRouter.showStatusMessage(message);
        }
        int i2 = counter + 73;
        sequence = i2 % 128;
        int i3 = i2 % 2;
    }
}
