// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.lordatra.smi.nio;

public final class StringDecryptor {
    private StringDecryptor() {
    }

    public static String decodeString(int id) {
        return String.valueOf(id);
    }
}
