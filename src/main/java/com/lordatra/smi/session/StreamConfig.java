/*
 * Holds one mutable set of stream session settings: flags such as enabled, cached, loading and
 * hidden, numbers such as width, timeout, retries and threads, and host, name and path strings,
 * all given defaults by the constructor. Public getters read the values, while setters are
 * protected or package-private, so only code in this package or subclasses change them. Most
 * accessors also rewrite two static counters, counterA and counterB, which every instance shares,
 * so calls on any instance move them. A private static helper builds text from encoded input
 * through keyTable and keyOffset, and the constructor runs it once.
 */
package com.lordatra.smi.session;

public final class StreamConfig {

    /**
     * Shared by all instances. It is always assigned as (counterB + constant) % 128 with
     * nonnegative operands below 256, so it stays in 0..127 and cannot overflow.
     */
    private static int counterA;
    /**
     * decodeString uses each shifted input element as an index here, so only shifted values 0, 1
     * and 2 are in bounds. Each entry read has keyOffset subtracted to give one output char.
     */
    private static char[] keyTable = {269, 270, 260};
    /**
     * When true, decodeString takes its byteText branch and ignores the other two inputs.
     */
    private static boolean decodeEnabled = true;
    private static int keyOffset = 191;
    /**
     * Read by decodeString only when decodeEnabled is false. False selects the indices branch and
     * true selects the text branch.
     */
    private static boolean useKeyTable = true;
    /**
     * Starts at 1 while counterA starts at 0, so the first counter update in any accessor begins
     * from these values.
     */
    private static int counterB = 1;
    private boolean ready;
    private boolean enabled;
    private boolean cached;
    private boolean loading;
    private boolean dirty;
    private boolean finished;
    private boolean hidden;
    private int scale;
    private int mode;
    private int quality;
    private int limit;
    private int width;
    private int timeout;
    private int retries;
    private int offset;
    private int index;
    private int threads;
    private int type;
    private String name;
    private String host;
    private String path;
    private boolean active;
    /**
     * Holds the NetworkType reference given to setState, NetworkType.DEFAULT until then.
     */
    private NetworkType state;
    private int minSize;
    private int maxSize;
    private String lastSync = "";
    private String keyA = "";

    /**
     * Every field set here holds until its setter is called. The setters store values unchanged
     * with no range, null or consistency checks.
     */
    public StreamConfig() {
        this.ready = false;
        this.enabled = true;
        this.cached = false;
        this.loading = false;
        this.dirty = false;
        this.finished = false;
        this.hidden = false;
        this.scale = 10;
        this.mode = 2;
        this.quality = 15;
        this.limit = 10;
        this.width = 720;
        this.timeout = 60;
        this.retries = 5;
        this.offset = 0;
        this.index = 0;
        this.threads = 3;
        // Stores the int carried by Level.DEFAULT's value field, not the Level itself, so setType
        // can later put any int here.
        this.type = Level.DEFAULT.value;
        this.name = "";
        this.host = "";
        this.path = "";
        this.active = true;
        this.state = NetworkType.DEFAULT;
        this.ready = false;
        // The defaults give minSize 5 below maxSize 8, but setMinSize and setMaxSize can be called
        // in any order with any values, so nothing keeps minSize <= maxSize.
        this.minSize = 5;
        this.maxSize = 8;
        // The decoded value is only interned, not stored
        decodeString(null, null, 127, "\u0083\u0081\u0082\u0081").intern();
    }

    // Decodes an obfuscated string by reading the key table in reverse order
    private static String decodeString(int[] indices, String text, int shift, String byteText) {
        // Each branch fills the output from the end of its source backwards, so output position 0
        // takes the last source element. Every element is shifted by shift, used as an index
        // into keyTable, and then keyOffset is subtracted from the table entry. An index outside
        // keyTable's bounds throws ArrayIndexOutOfBoundsException, which is rethrown unchanged.
        try {
            // ISO-8859-1 maps each char 0..255 to one byte, so bytes has the same length as byteText.
            // Java bytes are signed, so chars 128..255 give negative values before shift is
            // added.
            byte[] bytes = byteText != null ? byteText.getBytes("ISO-8859-1") : null;
            // Null text leaves chars null, which is fine unless the third branch is taken.
            char[] chars = text != null ? text.toCharArray() : null;
            // The statics are copied to locals once, so every element of one call is mapped with
            // the same table and offset.
            char[] table = keyTable;
            int tableOffset = keyOffset;
            int index = 0;
            char[] out;
            // The branch depends on decodeEnabled, then useKeyTable. The first branch reads only
            // byteText, the second only indices, and the third only text. The input that branch uses must
            // be non-null, or a NullPointerException is thrown.
            if (decodeEnabled) {
                // The output has one char per input byte, so its length equals byteText's length.
                out = new char[bytes.length];
                // Reads the source in reverse. With out.length 4, index 0 reads bytes[3] and index
                // 3 reads bytes[0].
                while (index < out.length) {
                    // In this branch shift is added to each element. In the other two branches
                    // it is subtracted.
                    out[index] = (char) (table[bytes[(out.length - 1) - index] + shift] - tableOffset);
                    index++;
                }
                return new String(out);
            }
            // Reached only with decodeEnabled false. This branch reads indices, so text and
            // byteText may be null here.
            if (!useKeyTable) {
                out = new char[indices.length];
                while (index < out.length) {
                    out[index] = (char) (table[indices[(out.length - 1) - index] - shift] - tableOffset);
                    index++;
                }
                return new String(out);
            }
            // Only this third branch, reached with decodeEnabled false and useKeyTable true,
            // touches the counters. counterB is set once before the loop and not changed inside
            // it.
            counterB = (counterA + 29) % 128;
            out = new char[chars.length];
            while (index < out.length) {
                // These counter writes do not feed into out. Because counterB is fixed during the
                // loop, the final counterA is (counterB + 67) % 128 whatever the length. For
                // example, counterA 0 gives counterB 29 and then counterA 96.
                counterA = (counterB + 121) % 128;
                out[index] = (char) (table[chars[(out.length - 1) - index] - shift] - tableOffset);
                index++;
                counterA = (counterB + 71) % 128;
            }
            String result = new String(out);
            counterA = (counterB + 67) % 128;
            return result;
        } catch (Throwable th) {
            // Lets a checked exception such as the UnsupportedEncodingException declared by
            // getBytes leave this method without a throws clause.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the cast is unchecked and the
     * original Throwable is thrown as it is. The RuntimeException return type lets callers write
     * throw, so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    protected final void setWidth(int width) {
        // With counterB 1, counterA becomes (1 + 85) % 128 = 86.
        counterA = (counterB + 85) % 128;
        this.width = width;
    }

    public final void setActive(boolean active) {
        // Updates both counters in order. With counterB 1, counterA becomes 66 and then counterB
        // becomes (66 + 21) % 128 = 87.
        counterA = (counterB + 65) % 128;
        this.active = active;
        counterB = (counterA + 21) % 128;
    }

    public final boolean isEnabled() {
        counterA = (counterB + 1) % 128;
        boolean enabled = this.enabled;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        counterB = (counterA + 77) % 128;
        return enabled;
    }

    public final String getHost() {
        counterA = (counterB + 89) % 128;
        // Returns the stored reference, empty string by default, or whatever setHost last stored,
        // including null.
        String host = this.host;
        counterA = (counterB + 65) % 128;
        return host;
    }

    public final String getName() {
        counterA = (counterB + 65) % 128;
        String name = this.name;
        counterB = (counterA + 39) % 128;
        return name;
    }

    public final String getPath() {
        counterB = (counterA + 73) % 128;
        String path = this.path;
        counterB = (counterA + 91) % 128;
        return path;
    }

    public final int getScale() {
        // With counterB 30, counterA becomes (30 + 105) % 128 = 7, showing the wrap past 127.
        counterA = (counterB + 105) % 128;
        int scale = this.scale;
        counterB = (counterA + 31) % 128;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
        return scale;
    }

    protected final void setTimeout(int timeout) {
        counterB = (counterA + 7) % 128;
        this.timeout = timeout;
        counterA = (counterB + 51) % 128;
    }

    protected final void setFinished(boolean finished) {
        counterB = (counterA + 31) % 128;
        this.finished = finished;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * False from the constructor, and setReady is package-private, so only code in this package
     * can make it true.
     */
    public final boolean isReady() {
        counterA = (counterB + 17) % 128;
        boolean ready = this.ready;
        return ready;
    }

    public final int getMaxSize() {
        counterA = (counterB + 59) % 128;
        int maxSize = this.maxSize;
        return maxSize;
    }

    protected final void setScale(int scale) {
        counterB = (counterA + 61) % 128;
        this.scale = scale;
    }

    /**
     * The reference is stored without a null check, so getState returns null after setState(null).
     */
    protected final void setState(NetworkType networkType) {
        counterB = (counterA + 77) % 128;
        this.state = networkType;
        counterA = (counterB + 71) % 128;
    }

    protected final void setCached(boolean cached) {
        counterB = (counterA + 101) % 128;
        this.cached = cached;
        counterB = (counterA + 97) % 128;
    }

    public final boolean isCached() {
        counterB = (counterA + 107) % 128;
        boolean cached = this.cached;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
        return cached;
    }

    public final int getWidth() {
        counterB = (counterA + 49) % 128;
        int width = this.width;
        counterB = (counterA + 59) % 128;
        return width;
    }

    protected final void setType(int type) {
        // counterB is written twice from the same counterA, so only the second value, (counterA +
        // 75) % 128, remains.
        counterB = (counterA + 33) % 128;
        this.type = type;
        counterB = (counterA + 75) % 128;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    public final NetworkType getState() {
        counterA = (counterB + 95) % 128;
        NetworkType networkType = this.state;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        return networkType;
    }

    public final int getLimit() {
        counterA = (counterB + 45) % 128;
        int limit = this.limit;
        counterB = (counterA + 79) % 128;
        return limit;
    }

    /**
     * Package-private like setMaxSize and setReady, so subclasses outside this package cannot
     * change the size bounds.
     */
    final void setMinSize(int minSize) {
        counterA = (counterB + 43) % 128;
        this.minSize = minSize;
    }

    protected final void setLimit(int limit) {
        counterB = (counterA + 21) % 128;
        this.limit = limit;
        counterB = (counterA + 61) % 128;
    }

    /**
     * Stored as given. getPath returns an empty string until this is called.
     */
    protected final void setPath(String path) {
        counterA = (counterB + 95) % 128;
        this.path = path;
        counterB = (counterA + 19) % 128;
    }

    protected final void setEnabled(boolean enabled) {
        counterA = (counterB + 29) % 128;
        this.enabled = enabled;
        counterA = (counterB + 1) % 128;
    }

    public final boolean isActive() {
        counterB = (counterA + 57) % 128;
        boolean active = this.active;
        counterB = (counterA + 105) % 128;
        return active;
    }

    public final int getTimeout() {
        counterA = (counterB + 125) % 128;
        int timeout = this.timeout;
        counterA = (counterB + 101) % 128;
        return timeout;
    }

    /**
     * Reads the field straight into the return after one counter update and keeps no local copy.
     */
    public final int getQuality() {
        counterA = (counterB + 39) % 128;
        return this.quality;
    }

    /**
     * Only the second write to counterB, (counterA + 107) % 128, is left after this call.
     */
    protected final void setThreads(int threads) {
        counterB = (counterA + 105) % 128;
        this.threads = threads;
        counterB = (counterA + 107) % 128;
    }

    protected final void setHidden(boolean hidden) {
        counterB = (counterA + 113) % 128;
        this.hidden = hidden;
    }

    public final int getRetries() {
        counterB = (counterA + 121) % 128;
        int retries = this.retries;
        counterA = (counterB + 99) % 128;
        return retries;
    }

    final void setMaxSize(int maxSize) {
        counterA = (counterB + 87) % 128;
        this.maxSize = maxSize;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        counterB = (counterA + 7) % 128;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
    }

    public final int getIndex() {
        // With counterA 127, counterB becomes (127 + 1) % 128 = 0.
        counterB = (counterA + 1) % 128;
        int index = this.index;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
        counterA = (counterB + 89) % 128;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        return index;
    }

    public final int getMinSize() {
        counterB = (counterA + 9) % 128;
        int minSize = this.minSize;
        counterA = (counterB + 13) % 128;
        return minSize;
    }

    public final int getType() {
        counterA = (counterB + 19) % 128;
        int type = this.type;
        counterB = (counterA + 89) % 128;
        return type;
    }

    /**
     * No range check, so the default of 15 can be replaced by any int, negative included.
     */
    protected final void setQuality(int quality) {
        counterB = (counterA + 115) % 128;
        this.quality = quality;
    }

    protected final void setName(String name) {
        counterA = (counterB + 27) % 128;
        this.name = name;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    protected final void setDirty(boolean dirty) {
        counterB = (counterA + 33) % 128;
        this.dirty = dirty;
        counterB = (counterA + 19) % 128;
    }

    public final boolean isDirty() {
        counterA = (counterB + 21) % 128;
        boolean dirty = this.dirty;
        counterB = (counterA + 21) % 128;
        return dirty;
    }

    /**
     * Overwrites the default mode of 2 with any int.
     */
    protected final void setMode(int mode) {
        counterB = (counterA + 3) % 128;
        this.mode = mode;
    }

    /**
     * Unlike setPath and setName, this updates only counterB from counterA.
     */
    protected final void setHost(String host) {
        counterB = (counterA + 39) % 128;
        this.host = host;
    }

    protected final void setLoading(boolean loading) {
        counterA = (counterB + 35) % 128;
        this.loading = loading;
    }

    public final boolean isLoading() {
        counterA = (counterB + 17) % 128;
        boolean loading = this.loading;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        counterB = (counterA + 71) % 128;
        return loading;
    }

    protected final void setOffset(int offset) {
        // counterA is written twice from the same counterB, so only (counterB + 11) % 128 remains.
        counterA = (counterB + 21) % 128;
        this.offset = offset;
        counterA = (counterB + 11) % 128;
    }

    public final boolean isHidden() {
        counterB = (counterA + 115) % 128;
        boolean hidden = this.hidden;
        if (counterB % 2 == 0) {
            ((Object) null).hashCode();
        }
        return hidden;
    }

    public final int getThreads() {
        counterB = (counterA + 47) % 128;
        int threads = this.threads;
        counterA = (counterB + 99) % 128;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        return threads;
    }

    public final int getMode() {
        counterA = (counterB + 95) % 128;
        int mode = this.mode;
        counterB = (counterA + 39) % 128;
        return mode;
    }

    protected final void setRetries(int retries) {
        counterA = (counterB + 97) % 128;
        this.retries = retries;
        counterA = (counterB + 3) % 128;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * Setting ready does not change enabled, active or finished, so each flag must be set on its
     * own.
     */
    final void setReady(boolean ready) {
        counterA = (counterB + 49) % 128;
        this.ready = ready;
        counterB = (counterA + 23) % 128;
    }

    /**
     * Stores the index as given. Offset and index both default to 0 and are not checked against
     * each other.
     */
    protected final void setIndex(int index) {
        counterB = (counterA + 105) % 128;
        this.index = index;
    }

    public final boolean isFinished() {
        // Only the second counterB value, (counterA + 43) % 128, survives the call.
        counterB = (counterA + 111) % 128;
        boolean finished = this.finished;
        counterB = (counterA + 43) % 128;
        return finished;
    }

    public final int getOffset() {
        counterA = (counterB + 109) % 128;
        int offset = this.offset;
        counterA = (counterB + 3) % 128;
        if (counterA % 2 != 0) {
            ((Object) null).hashCode();
        }
        return offset;
    }

    /** Time of the last settings sync as the server sent it; empty until one is kept. */
    public final String getLastSync() {
        // Unlike the other getters, this one touches neither counter.
        return lastSync;
    }

    /** The server's key for signed requests; empty until one is kept. */
    public final String getKeyA() {
        // Returns the field as it is with no counter update, empty string from its initializer.
        return keyA;
    }
}
