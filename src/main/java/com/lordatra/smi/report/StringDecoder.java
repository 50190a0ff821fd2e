/*
 * Builds string constants when the class loads by passing inputs through table-lookup decoders.
 * The static block first runs loadTable and then fills URL, keyPath and keyName through decode.
 * decode reads its input back to front, looks each element up in charTable after adding or
 * subtracting shift, and subtracts charOffset from the result. The nested Constants class joins
 * prefixValue with two decodeSlice results to form PKG. decodeState and decodeSeed are shared
 * counters kept in 0–127, and every decode call rewrites them, so their values depend on the order
 * of calls.
 */
package com.lordatra.smi.report;

public final class StringDecoder {

    static {
        decodeSeed = 1;
        // loadTable has to run before the decode calls because decode reads charTable, charOffset
        // and both mode flags; before it runs, charTable is still null.
        loadTable();
        URL = decode(null, null, 127, "").intern();
        keyPath = decode(null, null, 127, "").intern();
        keyName = decode(null, null, 127, "").intern();
        int step = StringDecoder.decodeState + 97;
        decodeSeed = step % 128;
        if (step % 2 == 0) {
            // throws NullPointerException
            ((StringDecoder) null).hashCode();
        }
    }

    /**
     * These are the only values the mode flags ever receive, and byteMode is set to true, so
     * decode always takes its byte-array path.
     */
    static void loadTable() {
        byteMode = true;
        charTable = new char[]{};
        charOffset = 22;
        charMode = true;
    }

    /**
     * The output has the same length as the input, and out[0] comes from the last element. In the
     * byte path each byte is sign-extended, so with shift 127 a byte of 3 reads table[130] and a
     * byte of -100 reads table[27]; 22 is then subtracted from the looked-up char.
     */
    private static String decode(int[] seq, String text, int shift, String encoded) {
        try {
            int step = decodeSeed + 21;
            decodeState = step % 128;
            // ISO-8859-1 turns each char into exactly one byte, so every input char gives one
            // table index.
            byte[] bytes = encoded != null ? encoded.getBytes("ISO-8859-1") : null;

            char[] chars = text != null ? text.toCharArray() : null;
            char[] table = charTable;
            int offset = charOffset;
            int idx = 0;
            if (!byteMode) {
                if (charMode) {
                    int length = chars.length;
                    char[] out = new char[length];
                    decodeSeed = (decodeState + 99) % 128;

                    for (; idx < length; idx++) {
                        out[idx] = (char) (table[chars[length - 1 - idx] - shift] - offset);
                    }

                    return new String(out);
                }

                int length = seq.length;
                char[] out = new char[length];

                for (; idx < length; idx++) {
                    decodeState = (decodeSeed + 1) % 128;
                    out[idx] = (char) (table[seq[length - 1 - idx] - shift] - offset);
                }

                return new String(out);
            }

            decodeSeed = (decodeState + 77) % 128;
            int length = bytes.length;
            char[] out = new char[length];

            for (; idx < length; idx++) {
                decodeState = (decodeSeed + 19) % 128;
                out[idx] = (char) (table[bytes[length - 1 - idx] + shift] - offset);
            }

            String result = new String(out);
            decodeState = (decodeSeed + 107) % 128;
            return result;
        } catch (Throwable thrown) {
            // Any failure, such as a null input or an index outside charTable, leaves decode as
            // the original throwable without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * Constants calls this to get the start of PKG, and that call makes StringDecoder finish its
     * static initializer first.
     */
    static String prefixValue() {
        decodeSeed = (decodeState + 55) % 128;
        String value = decode(null, null, 127, "").intern();
        decodeSeed = (decodeState + 65) % 128;
        return value;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through undeclared. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private static boolean charMode;
    private static int decodeState;
    private static char[] charTable;
    private static int charOffset;
    private static boolean byteMode;
    private static int decodeSeed;

    public static final class Constants {
        private static int sliceSeed = 1;
        private static char[] sliceTable;
        public static final String PKG;
        private static int sliceState;

        static {
            loadSlices();
            // PKG is the prefix followed by the two slices in that order, and each part is
            // interned before the parts are joined.
            PKG = new StringBuilder().append(StringDecoder.prefixValue())
                    .append(decodeSlice(new int[]{0, 0, 0, 0}, false, "").intern())
                    .append(decodeSlice(new int[]{0, 0, 0, 0}, false, "").intern()).toString();
            int step = sliceSeed + 39;
            sliceState = step % 128;
            if (step % 2 != 0) {
                // throws NullPointerException
                ((Constants) null).hashCode();
            }
        }

        static void loadSlices() {
            sliceTable = new char[]{};
        }

        private static String decodeSlice(int[] spec, boolean reverse, String flags) {
            try {
                byte[] flagBytes = null;
                if (flags != null) {
                    sliceSeed = (sliceState + 109) % 128;
                    flagBytes = flags.getBytes("ISO-8859-1");
                    sliceSeed = (sliceState + 45) % 128;
                }

                // spec is read as start, length, delta and rotation. start + length must fit
                // within sliceTable, or arraycopy throws.
                int start = spec[0];
                int length = spec[1];
                int delta = spec[2];
                int rotation = spec[3];
                char[] table = sliceTable;
                char[] slice = new char[length];
                // The copy keeps sliceTable unchanged, because the later steps write into decoded
                // and result in place.
                System.arraycopy(table, start, slice, 0, length);
                char[] decoded;
                if (flagBytes != null) {
                    decoded = new char[length];
                    char previous = 0;

                    // Each char is twice the slice char, plus the flag bit, minus the previous
                    // output. For slice {5, 7} with flags {1, 0} this gives 10+1-0 = 11 and then
                    // 14-11 = 3. flagBytes must be at least length long.
                    for (int idx = 0; idx < length; ++idx) {
                        sliceSeed = (sliceState + 69) % 128;
                        if (flagBytes[idx] == 1) {
                            decoded[idx] = (char) ((slice[idx] << 1) + 1 - previous);
                        } else {
                            decoded[idx] = (char) ((slice[idx] << 1) - previous);
                        }

                        previous = decoded[idx];
                    }
                } else {
                    decoded = slice;
                }

                // Rotates left, so {a, b, c, d} with rotation 1 becomes {b, c, d, a}. rotation
                // must not exceed length.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, length - rotation);
                }

                char[] result;
                if (reverse) {
                    result = new char[length];

                    for (int idx = 0; idx < length; ++idx) {
                        result[idx] = decoded[length - idx - 1];
                    }
                } else {
                    result = decoded;
                }

                // Only a positive delta is subtracted, and zero leaves the chars as they are.
                if (delta > 0) {
                    for (int idx = 0; idx < length; ++idx) {
                        result[idx] -= spec[2];
                    }
                }

                return new String(result);
            } catch (Throwable thrown) {
                throw rethrowUnchecked(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static String label;

    public static String defaultValue = "";

    public static String URL;

    public static String keyPath;

    public static String keyName;


}
