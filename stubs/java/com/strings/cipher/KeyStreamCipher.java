// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.strings.cipher;

public final class KeyStreamCipher {
    private KeyStreamCipher() {
    }

    public static char[] decode(long key, char[] chars) {
        return chars;
    }
}
