// Stand-in for a string decoder that the obfuscated SDK calls: it decodes nothing and leaves its input as it is.
package com.strings.cipher;

public final class TableCipher {
    private TableCipher() {
    }

    public static int rowOf(char c, char key) {
        return 0;
    }

    public static int columnOf(char c, char key) {
        return 0;
    }

    public static int shiftPosition(int index, char key) {
        return index;
    }

    public static int cellIndex(int row, int column, char key) {
        return 0;
    }
}
