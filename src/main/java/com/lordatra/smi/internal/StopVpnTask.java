/*
 * Runs on the thread that SdStatusMonitor starts for the second marker. It logs a message built by
 * unscramble and then stops the VPN service. unscramble copies a run of chars from table and can
 * rebuild them from bit flags with a running carry. It then rotates them left, may reverse them,
 * and subtracts a fixed amount from each char.
 */
package com.lordatra.smi.internal;

import java.io.UnsupportedEncodingException;

final class StopVpnTask implements Runnable {
    @Override
    public final void run() {
        SmiManager.getInstance().logDebug(
                unscramble(false,
                        "",
                        new int[] {0, 0, 0, 0}
                ).intern());
        SmiManager.getInstance().stopVpnService(true);
    }

    // Rebuilds an obfuscated string from the table using the given bit flags and parameters.
    private static String unscramble(boolean reverse, String bits, int[] params) {

        byte[] flags;
        try {
            // Each char of bits becomes one ISO-8859-1 byte used as a per-position flag; null bits
            // skips the carry step.
            flags = bits == null ? null : bits.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
        // params holds the offset into table, the length, the amount subtracted from each char,
        // and the left-rotation count, in that order.
        int offset = params[0];
        int length = params[1];
        int rotation = params[3];
        char[] source = new char[length];
        System.arraycopy(table, offset,
                source, 0, length);
        char[] decoded;
        if (flags != null) {
            decoded = new char[length];
            char carry = 0;
            // Each output char is the source char doubled, plus 1 when its flag is 1, minus the
            // previous output char; for example source 5, flag 1 and carry 3 give 10+1-3 = 8, and
            // that 8 becomes the next carry. flags needs at least length bytes.
            for (int ix = 0; ix < length; ix++) {
                if (flags[ix] == 1) {
                    decoded[ix] = (char) (((source[ix] << 1) + 1) - carry);
                } else {
                    decoded[ix] = (char) ((source[ix] << 1) - carry);
                }
                carry = decoded[ix];
            }
        } else decoded = source;
        // Rotates left by rotation places: for length 5 and rotation 2, "abcde" becomes "cdeab";
        // rotation must not exceed length.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded,
                    0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = decoded[length - i - 1];
            }
        } else result = decoded;
        // Char arithmetic wraps, so subtracting past zero yields a high char value rather than a
        // negative one.
        if (params[2] > 0) {
            for (int i = 0; i < length; i++)
                result[i] -= params[2];
        }
        return new String(result);
    }
    private static char[] table = {};
}
