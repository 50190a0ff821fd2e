// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.strings.cipher;

public final class CharArrayMixer {
    private CharArrayMixer() {
    }

    public static void mix(char[] state, char[] key, int index) {
    }
}
