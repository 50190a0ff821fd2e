/*
 * Returns strings chosen by numeric id, each decoded from a constant by xorDecode and interned.
 * xorDecode treats the first input char as a per-string key and decodes the rest. The static
 * counters position and cursor are shared by both methods and decide which decoding branch runs.
 */
package com.lordatra.smi.nio;

public final class StringDecryptor {

    private static int position;
    private static long key = -7826754723110598257L;
    private static int cursor = 1;

    public static String decodeString(int id) {
        int n = position + 117;
        cursor = n % 128;
        // Only id 1 updates position again after decoding; ids 2 to 9 and every other value return
        // directly.
        switch (id) {
            case 1: {
                String s = xorDecode("").intern();
                int j = cursor + 107;
                position = j % 128;
                if (j % 2 == 0) {
                }
                return s;
            }
            case 2: return xorDecode("").intern();
            case 3: return xorDecode("").intern();
            case 4: return xorDecode("").intern();
            case 5: return xorDecode("").intern();
            case 6: return xorDecode("").intern();
            case 7: return xorDecode("").intern();
            case 8: return xorDecode("").intern();
            case 9: return xorDecode("").intern();
            default: return xorDecode("").intern();
        }
    }

    private static String xorDecode(String input) {
        int n = cursor + 65;
        position = n % 128;
        char[] enc = null;
        if (input != null) {
            enc = input.toCharArray();
            cursor = (position + 41) % 128;
        }
        // The first char is the per-string key, so the result is one char shorter than the input.
        char k = enc[0];
        char[] dec = new char[enc.length - 1];
        int i = 1;
        // cursor does not change inside the loop, so step has the same parity for every char and
        // one branch handles the whole string.
        while (i < enc.length) {
            int step = cursor + 73;
            position = step % 128;
            if (step % 2 == 0) {
                // For i = 1 this is enc[1] XOR k XOR key, keeping only the low 16 bits after the
                // char cast; input position i lands in dec[i - 1].
                dec[i - 1] = (char) (enc[i] ^ (i * k) ^ key);
                i++;
                continue;
            }
            dec[i / 1] = (char) ((enc[i] & (i * k)) + key);
            i += 27;
        }
        return new String(dec);
    }
}
