// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.codec.strings;

public final class PairCipher {
    private PairCipher() {
    }

    public static void decode(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
