// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.strings.crypt;

public final class StringBlockCipher {
    private StringBlockCipher() {
    }

    public static void transform(char[] block, int[] key, boolean decrypt) {
    }
}
