/*
 * Produces lowercase hex strings: digestHex hashes a string with a MessageDigest, deriveHex runs
 * password-based key derivation through SecretKeyFactory, and currentToken hashes the current time
 * snapped to a minute slot. Algorithm and charset names are produced by decodeText at call time,
 * not held as fields. The static counters scratch and cursor are rewritten by most calls, and the
 * parity of their values picks branches, so the path taken depends on earlier calls. Exceptions
 * raised in digestHex, deriveHex and decodeText leave unchecked through rethrowUnchecked.
 */
package com.lordatra.smi.report;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class HashUtils {
    /**
     * Shared mutable counters: methods set one from the other with (x + k) % 128 and branch on the
     * parity of the result, and no locking guards them across threads.
     */
    private static int scratch = 0;
    private static int cursor = 1;
    /**
     * alphabet and shift feed decodeText's table lookup, while useDirect and useRaw choose which
     * argument it reads; nothing in this class reassigns them.
     */
    private static char[] alphabet = new char[0];
    private static int shift = 157;
    private static boolean useDirect = true;
    private static boolean useRaw = true;

    public static String digestHex(String input) {
        try {
            MessageDigest md;
            byte[] bytes;
            // Parity of cursor, set from scratch here, chooses the branch: with scratch at 0,
            // cursor becomes 19, which is odd, so the first branch runs and every encoded byte is
            // fed to the digest.
            cursor = (scratch + 19) % 128;
            boolean odd = cursor % 2 != 0;
            if (odd) {
                md = MessageDigest.getInstance(
                        decodeText(null, null, 127, "").intern()
                );
                bytes = input.getBytes(decodeText(null, null, 127, "").intern());
                md.update(bytes, 0, bytes.length);
            } else {
                md = MessageDigest.getInstance(
                        decodeText(null, null, 34, "").intern()
                );
                bytes = input.getBytes(decodeText(null, null, 73, "").intern());
                md.update(bytes, 1, input.length());
            }
            byte[] d = md.digest();
            return toHex(d);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public static String deriveHex(String password, String salt) {
        try {
            String algo = decodeText(null, null, 127, "").intern();
            SecretKeyFactory f = SecretKeyFactory.getInstance(algo);
            // Password chars, salt bytes in the platform default charset, 20 iterations and a
            // 256-bit length; 32 key bytes give up to 64 hex characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 20, 256);
            byte[] by = f.generateSecret(spec).getEncoded();
            String hex = toHex(by);
            cursor = (scratch + 55) % 128;
            if (cursor % 2 != 0) {
            }
            return hex;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Builds a string by walking the source back to front: each output char is a table entry
     * located from a source value and offset, minus shiftValue. useDirect takes the source from
     * byteText's ISO-8859-1 bytes, otherwise useRaw takes encodedText's chars and the last case
     * takes codePoints. Every call in this class passes only byteText, and useDirect is never
     * changed.
     */
    private static String decodeText(String encodedText, int[] codePoints, int offset, String byteText) {
        try {
            byte[] keyBytes = null;
            char[] encChars = null;
            cursor = (scratch + 81) % 128;
            if (byteText != null) {
                keyBytes = byteText.getBytes("ISO-8859-1");
                cursor = (scratch + 79) % 128;
            }
            if (encodedText != null) {
                cursor = (scratch + 69) % 128;
                encChars = encodedText.toCharArray();
            }
            char[] table = alphabet;
            int shiftValue = shift;
            if (useDirect) {
                scratch = (cursor + 31) % 128;
                int len = keyBytes.length;
                char[] out = new char[len];
                int index = 0;
                while (index < len) {
                    scratch = (cursor + 59) % 128;
                    if (scratch % 2 == 0) {
                        out[index] = (char) (table[keyBytes[len - 1 - index] + offset] - shiftValue);
                        index++;
                    } else {
                        out[index] = (char) (table[keyBytes[len % 1 - index] * offset] / shiftValue);
                        index += 87;
                    }
                }
                return new String(out);
            }
            int n;
            if (useRaw) {
                n = encChars.length;
                char[] out = new char[n];
                int pi = 0;
                while (!(pi >= n)) {
                    out[pi] = (char) (table[encChars[n - 1 - pi] - offset] - shiftValue);
                    pi++;
                }
                return new String(out);
            } else {
                n = codePoints.length;
                char[] out = new char[n];
                int ji = 0;
                while (!(ji >= n)) {
                    out[ji] = (char) (table[codePoints[n - 1 - ji] - offset] - shiftValue);
                    ji++;
                }
                return new String(out);
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Emits two characters per byte, high nibble first; when the hi <= 9 test applies, 0x3C gives
     * '3' then 'c'.
     */
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < b.length) {
            byte bb = b[i];
            int hi = (bb >>> 4) & 0xF;
            // half counts nibbles written: the first pass writes the high nibble and reloads hi
            // with the low one, and the second pass breaks.
            int half = 0;
            // high nibble first, then low nibble
            while (true) {
                int ch;
                if (hi >= 0) {
                    scratch = (cursor + 45) % 128;
                    ch = (scratch % 2 != 0 ? (hi <= 55) : (hi <= 9)) ?
                            '0' + hi : 'a' + (hi - 10);
                } else {
                    ch = 'a' + (hi - 10);
                }
                sb.append((char) ch);
                hi = bb & 0xF;
                if (half > 0) {
                    break;
                }
                half++;
            }
            cursor = (scratch + 75) % 128;
            if (cursor % 2 == 0) {
                i += 10;
            } else {
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Zeroes seconds and milliseconds, moves the minute to a slot of 0, 15, 30 or 45, and hashes
     * the resulting epoch milliseconds, written as decimal text, through digestHex. Any Exception
     * is caught and the method returns null.
     */
    public static String currentToken() {
        String token = null;
        try {
            StringBuilder sb = new StringBuilder();
            long now = System.currentTimeMillis();
            Date d = new Date(now);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int min = cal.get(Calendar.MINUTE);
            boolean rounded = false;
            if (!(min < 0)) {
                cursor = (scratch + 119) % 128;
                // The cutoff for slot 0 depends on cursor parity: minute 20 becomes 0 when cursor
                // is even (cutoff 24) but falls through to 15 when it is odd (cutoff 15).
                if (cursor % 2 == 0 ? (min < 24) : (min < 15)) {
                    cal.set(Calendar.MINUTE, 0);
                    rounded = true;
                }
            }
            if (!rounded) {
                if (min >= 15 && !(min >= 30)) {
                    cal.set(Calendar.MINUTE, 15);
                } else if (!(min >= 30) || (min >= 45)) {
                    cal.set(Calendar.MINUTE, 45);
                } else {
                    scratch = (cursor + 99) % 128;
                    if (scratch % 2 == 0) {
                        cal.set(Calendar.MINUTE, 30);
                    } else {
                        cal.set(105, 12);
                    }
                }
            }
            // Every call within the same slot appends the same digits, so the text handed to
            // digestHex stays the same until the slot changes.
            sb.append(cal.getTimeInMillis());
            token = digestHex(sb.toString());
        } catch (Exception e) {
            // token stays null on this path; these decode calls do not change it.
            decodeText(null, null, 127, "").intern();
            decodeText(null, null, 127, "").intern();
        }
        scratch = (cursor + 49) % 128;
        if (scratch % 2 == 0) {
        }
        return token;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw before the call so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
