// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing, so each block comes out empty (zeros).
package com.strings.cipher;

public final class StringBlockCipher {
    private StringBlockCipher() {
    }

    public static void transform(char[] block, int[] key, boolean decrypt) {
        java.util.Arrays.fill(block, '\0');
    }
}
