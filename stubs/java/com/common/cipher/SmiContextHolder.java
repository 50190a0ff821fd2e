// Stand-in for the string decoder that the obfuscated SDK calls: it decodes nothing and leaves the block as it is.
package com.common.cipher;

public final class SmiContextHolder {
    private SmiContextHolder() {
    }

    public static void decryptBlock(char[] block, int[] key, boolean decrypt) {
        java.util.Arrays.fill(block, '\0');
    }
}
