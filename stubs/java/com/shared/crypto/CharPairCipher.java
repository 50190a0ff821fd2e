// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.shared.crypto;

public final class CharPairCipher {
    private CharPairCipher() {
    }

    public static void decrypt(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
