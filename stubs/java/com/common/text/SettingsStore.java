// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.common.text;

public final class SettingsStore {
    private SettingsStore() {
    }

    public static char[] decode(long key, char[] chars) {
        return chars;
    }
}
