// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing, so each block comes out empty (zeros).
package com.strings.cipher;

public final class PairCipher {
    private PairCipher() {
    }

    public static void decode(char[] pair, char keyA, char keyB, char keyC, char keyD) {
        java.util.Arrays.fill(pair, '\0');
    }
}
