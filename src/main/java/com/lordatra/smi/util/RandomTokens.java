package com.lordatra.smi.util;

import java.security.SecureRandom;

public final class RandomTokens {
    private static byte[] encodedBytes;
    private static int dataOffset;
    private static int lengthBias;
    private static short[] encodedShorts;
    // Counters that steer the branch choices below
    private static int flowCounter = 1;
    private static int charBase;
    private static final SecureRandom random;
    private static final char[] alphabet;
    private static String token = null;
    private static int flowShadow;

    static {
        initDecoder();
        random = new SecureRandom();
        alphabet = decode(-226658542, (byte) 0, -1596559633, 1, (short) 92).intern().toCharArray();
        int seq = flowCounter + 87;
        flowShadow = seq % 128;
    }

    static void initDecoder() {
        charBase = 1596559728;
        lengthBias = 63;
        encodedBytes = new byte[255];
        dataOffset = 226658733;
    }

    public static void regenerateToken() {
        int seq = flowCounter + 35;
        flowShadow = seq % 128;
        if (seq % 2 != 0) {
            token = generateToken(random, alphabet);
            // invoked on null, so this path ends in a NullPointerException
            ((RandomTokens) null).baseHashCode();
            return;
        }
        token = generateToken(random, alphabet);
    }

    public static String getToken() {
        int seq = flowCounter + 7;
        flowShadow = seq % 128;
        String result = null;
        if (token == null || token.isEmpty()) {
            if ((PrefsStore.contains(decode(-226658733, (byte) 0, -1596559629, -49, (short) -67).intern()) ? 20 : 55) != 20) {
            } else {
                result = PrefsStore.getString(decode(-226658733, (byte) 0, -1596559629, -49, (short) -67).intern(), (String) null);
            }
        } else {
            result = token;
            int next = flowShadow + 87;
            flowCounter = next % 128;
        }
        if ((result != null ? 36 : 95) == 95) {
            result = generateToken(random, alphabet);
            setToken(result);
        } else {
        }
        decode(-226658720, (byte) 0, -1596559637, -45, (short) -98).intern();
        decode(-226658703, (byte) 0, -1596559661, -46, (short) 14).intern();
        return result;
    }

    private static String decode(int offset, byte xorKey, int charSeed, int lengthSeed, short step) {
        StringBuilder builder = new StringBuilder();
        int length = lengthSeed + lengthBias;
        int carry = 0;
        int index = 1;
        int lengthFromData;
        if ((length != -1 ? 67 : 90) != 90) {
            lengthFromData = 0;
        } else {
            lengthFromData = 1;
        }
        if (lengthFromData != 0) {
            int seq = flowCounter + 117;
            flowShadow = seq % 128;
            if ((encodedBytes == null ? 14 : 7) != 7) {
                length = (short) (encodedShorts[dataOffset + offset] + lengthBias);
            } else {
                length = (byte) (encodedBytes[dataOffset + offset] + lengthBias);
            }
        }
        if (length > 0) {
            int start = offset + length - 2 + dataOffset;
            if ((lengthFromData == 0 ? 1 : 0) == 0) {
                int seq = flowShadow + 95;
                flowCounter = seq % 128;
                if (seq % 2 != 0) {
                    carry = 1;
                }
            }
            int position = start + carry;
            char c = (char) (charSeed + charBase);
            builder.append(c);
            for (; index < length; index++) {
                int seq = flowCounter + 53;
                flowShadow = seq % 128;
                int next;
                short delta;
                if (encodedBytes == null) {
                    next = position - 1;
                    delta = (short) (encodedShorts[position] + step);
                } else {
                    int inner = flowShadow + 35;
                    flowCounter = inner % 128;
                    next = position - 1;
                    delta = (byte) (encodedBytes[position] + step);
                }
                c += delta ^ xorKey;
                position = next;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Generate a non-guessable Random String toLength based in the alphabet provided.
     *
     * @param random   The random source
     * @param alphabet The alphabet to use
     * @return A random String.
     * @throws IllegalArgumentException If random is {@code null} or if alphabet is {@code null}, empty or has more than 255 symbols.
     */
    private static String generateToken(SecureRandom random, char[] alphabet) {
        int start = flowCounter + 17;
        flowShadow = start % 128;
        if (random == null) {
            throw new IllegalArgumentException(decode(-226658663, (byte) 0, -1596559614, -41, (short) -45).intern());
        }
        if (alphabet == null) {
            throw new IllegalArgumentException(decode(-226658642, (byte) 0, -1596559631, -39, (short) 24).intern());
        }
        if (alphabet.length == 0 || alphabet.length >= 256) {
            throw new IllegalArgumentException(decode(-226658619, (byte) 0, -1596559631, -15, (short) -108).intern());
        }
        final int mask = (2 << (int) Math.floor(Math.log(alphabet.length - 1) / Math.log(2.0))) - 1;
        final int steps = (int) Math.ceil(mask * 1.6 * 21.0 / alphabet.length);
        final StringBuilder token = new StringBuilder();
        while (true) {
            byte[] bytes = new byte[steps];
            random.nextBytes(bytes);
            for (int i = 0; ((i >= bytes.length ? 9 : 81) != 9); ++i) {
                final int idx = bytes[i] & mask;
                if ((idx >= alphabet.length ? '?' : 'Y') == 'Y') {
                    int seq = flowCounter + 53;
                    flowShadow = seq % 128;
                    token.append(alphabet[idx]);
                    if ((token.length() != 21 ? 42 : '8') == '8') {
                        String result = token.toString();
                        int done = flowCounter + 19;
                        flowShadow = done % 128;
                        return result;
                    }
                }
                int seq = flowShadow + 25;
                flowCounter = seq % 128;
            }
        }
    }

    public static void setToken(String newToken) {
        if ((newToken == null ? 9 : 86) == 86) {
            int seq = flowCounter + 7;
            flowShadow = seq % 128;
            if (newToken.isEmpty() ? false : true) {
                decode(-226658720, (byte) 0, -1596559637, -45, (short) -98).intern();
                decode(-226658687, (byte) 0, -1596559643, -38, (short) 6).intern();
                token = newToken;
                PrefsStore.putString(decode(-226658733, (byte) 0, -1596559629, -49, (short) -67).intern(), newToken);
            }
        }
        int seq = flowCounter + 101;
        flowShadow = seq % 128;
    }

    private int baseHashCode() {
        return super.hashCode();
    }

}
