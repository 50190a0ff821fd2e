// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing, so each block comes out empty (zeros).
package com.shared.crypto;

public final class CharPairCipher {
    private CharPairCipher() {
    }

    public static void decrypt(char[] pair, char keyA, char keyB, char keyC, char keyD) {
        java.util.Arrays.fill(pair, '\0');
    }
}
