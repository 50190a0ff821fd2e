// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.shared.core;

public final class VpnConnectThread {
    private VpnConnectThread() {
    }

    public static int rowOf(char c, char key) {
        return 0;
    }

    public static int colOf(char c, char key) {
        return 0;
    }

    public static int shift(int index, char key) {
        return index;
    }

    public static int lookup(int row, int column, char key) {
        return 0;
    }
}
