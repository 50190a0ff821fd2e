/*
 * Holds one process-wide record of a client session: an enabled flag, a numeric code, timing
 * values, identity and network strings, a connection state, a deadline and a StreamConfig.
 * getInstance lazily creates the single instance under the class lock, and getConfig goes through
 * it, so the first call to either builds the object, while resetInstance replaces it. The setters
 * are protected and the constructor private, so writes come from this package and the public
 * getters serve readers. Every accessor also updates two static counters whose parity chooses a
 * branch, and the static initializer loads the four keys that decrypt needs before any instance
 * exists.
 */
package com.lordatra.smi.session;

import com.strings.cipher.PairCipher;

import java.util.concurrent.atomic.AtomicLong;

public class SessionState {
    // Access counters: stepCounter always stays even and writeCounter odd,
    // which fixes the outcome of every parity check below.
    private static int writeCounter = 1;
    /**
     * Starts at 0 and is always set to an odd constant plus the odd writeCounter, so it stays
     * even; for example (29 + 1) % 128 = 30.
     */
    private static int stepCounter;
    /**
     * This installs a fresh instance with default fields and a new StreamConfig. Callers still
     * holding the old reference keep the old state.
     */
    public static void resetInstance() {
        SessionState.instance = null;
        SessionState.instance = new SessionState();
        writeCounter = (11 + stepCounter) % 128;
    }

    public static StreamConfig getConfig() {
        // Reading through getInstance returns the config of whichever instance is current, so
        // after resetInstance callers get the new StreamConfig rather than the old one.
        writeCounter = (27 + stepCounter) % 128;
        StreamConfig config = getInstance().config;
        writeCounter = (49 + stepCounter) % 128;
        return config;
    }

    /**
     * Static initializers run in source order, so instance is null and the static block below has
     * run before any outside call reaches getInstance.
     */
    private static SessionState instance = null;

    static {
        // The keys must be loaded before decrypt runs; the constructor calls decrypt, and no
        // instance can exist before class initialization finishes, so this order holds.
        initKeys();
        writeCounter = (107 + stepCounter) % 128;
    }

    private boolean enabled = false;
    /**
     * Stays -1 until setCode stores a value; getCode returns it unchanged.
     */
    private int code = -1;
    private long startTime = 0;
    private long lastSync = 0;
    private long baseTime = 0;
    private long timeout = 0;
    private long interval = 0;
    private String token = "";
    private String sessionId = "";
    private String deviceId = "";
    private String host = "";
    private String proxy = "";
    private String carrier = "";
    private String operatorCode = "";
    private String country = "";
    private String language = "";
    private String deviceModel = "";

    private ConnectionState state;

    /**
     * An AtomicLong lets getDeadline and setDeadline read and write the whole long value across
     * threads.
     */
    private AtomicLong deadline;

    private StreamConfig config;
    private SessionState() {
        // The decrypted text is interned but not kept in any field.
        decrypt("\u27eb\u31ac\ubd4c\u43b4\u0b43\u7e34").intern();
        state = ConnectionState.INITIAL;
        // getDeadline returns -1 until setDeadline stores a value.
        deadline = new AtomicLong(-1);
        config = new StreamConfig();
    }

    private static char keyA;
    private static char keyC;
    private static char keyB;
    private static char keyD;
    static void initKeys() {
        keyA = '\u4cfb';
        keyB = '\ud757';
        keyC = '\u7934';
        keyD = '\u2b30';
    }

    /**
     * Decodes the text two characters at a time with PairCipher and the four static keys, then
     * uses the first decoded character's numeric value as the length of the result, taken from
     * index 1. The text must be non-null and of even length, and that length must fit inside the
     * decoded array, or indexing fails.
     */
    private static String decrypt(String text) {
        char[] buffer = null;
        if (text != null) {
            writeCounter = (87 + stepCounter) % 128;
            buffer = text.toCharArray();
        }
        char[] dest = new char[buffer.length];
        char[] chunk = new char[2];

        // Characters are decoded in pairs; the first decoded character holds the length.
        for (int index = 0; index < buffer.length; index += 2) {
            writeCounter = (77 + stepCounter) % 128;
            chunk[0] = buffer[index];
            chunk[1] = buffer[index + 1];
            // The keys go in as A, B, D, C, not in declaration order; changing this order changes
            // every decoded string.
            PairCipher.decode(chunk, keyA, keyB, keyD, keyC);
            dest[index] = chunk[0];
            dest[index + 1] = chunk[1];
        }

        // If the first decoded character has value 4, the result is dest[1] through dest[4].
        return new String(dest, 1, dest[0]);
    }

    public static synchronized SessionState getInstance() {
        // The method is synchronized, so two threads calling at once cannot both see null and
        // build separate instances.
        if (SessionState.instance == null) {
            SessionState.instance = new SessionState();
        }

        return SessionState.instance;
    }

    public final long getTimeout() {
        stepCounter = (29 + writeCounter) % 128;
        return this.timeout;
    }

    protected final void setCode(int code) {
        writeCounter = (69 + stepCounter) % 128;
        // writeCounter is always odd here, so only the first branch runs and the code is stored.
        if (writeCounter % 2 != 0) {
            this.code = code;
        } else {
            this.code = code;
            ((SessionState) null).superHashCode();
        }
        stepCounter = (37 + writeCounter) % 128;
    }

    protected final void setTimeout(long value) {
        writeCounter = (55 + stepCounter) % 128;
        this.timeout = value;
        writeCounter = (45 + stepCounter) % 128;
    }

    protected final void setProxy(String string) {
        stepCounter = (79 + writeCounter) % 128;
        // stepCounter is even at this point, so the else branch stores the proxy.
        if (stepCounter % 2 != 0) {
            this.proxy = string;
            ((SessionState) null).superHashCode();
        } else {
            this.proxy = string;
        }
    }

    public final long getLastSync() {
        // The counter updates in getters change no instance field; they only feed the parity used
        // by the branching setters and getters.
        stepCounter = (15 + writeCounter) % 128;
        long value = this.lastSync;
        stepCounter = (119 + writeCounter) % 128;
        return value;
    }

    public final String getDeviceModel() {
        writeCounter = (19 + stepCounter) % 128;
        return this.deviceModel;
    }

    public final long getInterval() {
        stepCounter = (9 + writeCounter) % 128;
        long value = this.interval;
        writeCounter = (75 + stepCounter) % 128;
        return value;
    }

    protected final void setOperatorCode(String string) {
        stepCounter = (65 + writeCounter) % 128;
        // stepCounter is even here, so the else branch stores the operator code.
        if (stepCounter % 2 != 0) {
            this.operatorCode = string;
            ((SessionState) null).superHashCode();
        } else {
            this.operatorCode = string;
        }
    }

    protected final void setStartTime(long value) {
        writeCounter = (19 + stepCounter) % 128;
        // writeCounter is odd here, so the first branch stores the start time.
        if (writeCounter % 2 != 0) {
            this.startTime = value;
        } else {
            this.startTime = value;
            ((SessionState) null).superHashCode();
        }
    }

    protected final void setDeviceId(String string) {
        stepCounter = (111 + writeCounter) % 128;
        this.deviceId = string;
        writeCounter = (105 + stepCounter) % 128;
    }

    protected final void setEnabled(boolean flag) {
        writeCounter = (69 + stepCounter) % 128;
        this.enabled = flag;
        writeCounter = (101 + stepCounter) % 128;
    }

    public final long getDeadline() {
        stepCounter = (119 + writeCounter) % 128;
        long deadline = this.deadline.get();
        writeCounter = (43 + stepCounter) % 128;
        return deadline;
    }

    public final String getSessionId() {
        writeCounter = (77 + stepCounter) % 128;
        String sessionId = this.sessionId;
        stepCounter = (121 + writeCounter) % 128;
        return sessionId;
    }

    public final String getHost() {
        writeCounter = (9 + stepCounter) % 128;
        String host = this.host;
        writeCounter = (55 + stepCounter) % 128;
        return host;
    }

    protected final void setDeadline(long value) {
        stepCounter = (35 + writeCounter) % 128;
        // The time left after the base time, counted from the local clock.
        if (stepCounter % 2 != 0) {
            this.deadline.set(System.currentTimeMillis() % (value - this.baseTime));
        } else {
            // stepCounter is even here, so this branch runs: with baseTime 1000, value 6000 and a
            // clock of 50000, the deadline becomes 55000 ms on the local clock.
            this.deadline.set(System.currentTimeMillis() + (value - this.baseTime));
        }
        writeCounter = (95 + stepCounter) % 128;
    }

    protected final void setToken(String string) {
        stepCounter = (63 + writeCounter) % 128;
        // stepCounter is even here, so the first branch stores the token.
        if (stepCounter % 2 == 0) {
            this.token = string;
        } else {
            this.token = string;
            ((SessionState) null).superHashCode();
        }
        stepCounter = (47 + writeCounter) % 128;
    }

    public final String getCarrier() {
        writeCounter = (81 + stepCounter) % 128;
        String carrier = this.carrier;
        writeCounter = (41 + stepCounter) % 128;
        return carrier;
    }

    protected final void setLanguage(String string) {
        writeCounter = (75 + stepCounter) % 128;
        this.language = string;
        stepCounter = (99 + writeCounter) % 128;
    }

    public final boolean isEnabled() {
        stepCounter = (113 + writeCounter) % 128;
        boolean flag = this.enabled;
        stepCounter = (47 + writeCounter) % 128;
        return flag;
    }

    public final String getOperatorCode() {
        writeCounter = (83 + stepCounter) % 128;
        // writeCounter is odd here, so the check fails and the field is returned directly below.
        if (writeCounter % 2 == 0) {
            String strOperatorCode = this.operatorCode;
            ((SessionState) null).superHashCode();
            return strOperatorCode;
        }
        return this.operatorCode;
    }

    public final String getLanguage() {
        stepCounter = (37 + writeCounter) % 128;
        return this.language;
    }

    public final String getCountry() {
        stepCounter = (47 + writeCounter) % 128;
        // stepCounter is even here, so the country is returned from this branch.
        if (stepCounter % 2 == 0) {
            return this.country;
        }
        String strCountry = this.country;
        ((SessionState) null).superHashCode();
        return strCountry;
    }

    protected final void setInterval(long value) {
        stepCounter = (115 + writeCounter) % 128;
        this.interval = value;
        stepCounter = (75 + writeCounter) % 128;
    }

    protected final void setHost(String string) {
        writeCounter = (61 + stepCounter) % 128;
        this.host = string;
    }

    public final String getToken() {
        stepCounter = (59 + writeCounter) % 128;
        String token = this.token;
        stepCounter = (33 + writeCounter) % 128;
        return token;
    }

    protected final void setBaseTime(long value) {
        stepCounter = (111 + writeCounter) % 128;
        // setDeadline subtracts this value, so set it first; left at 0, the deadline is simply the
        // current time plus the given value.
        this.baseTime = value;
        writeCounter = (91 + stepCounter) % 128;
    }

    protected final void setState(ConnectionState connectionState) {
        stepCounter = (41 + writeCounter) % 128;
        this.state = connectionState;
        writeCounter = (5 + stepCounter) % 128;
        // writeCounter is odd after the update above, so nothing more runs after the state is
        // stored.
        if (writeCounter % 2 == 0) {
            ((SessionState) null).superHashCode();
        }
    }

    protected final void setSessionId(String string) {
        writeCounter = (11 + stepCounter) % 128;
        // writeCounter is odd here, so the else branch stores the session id.
        if (writeCounter % 2 == 0) {
            this.sessionId = string;
            ((SessionState) null).superHashCode();
        } else {
            this.sessionId = string;
        }
    }

    public final String getDeviceId() {
        stepCounter = (91 + writeCounter) % 128;
        String deviceId = this.deviceId;
        writeCounter = (93 + stepCounter) % 128;
        return deviceId;
    }

    protected final void setCarrier(String string) {
        writeCounter = (49 + stepCounter) % 128;
        this.carrier = string;
        writeCounter = (109 + stepCounter) % 128;
    }

    public final long getStartTime() {
        stepCounter = (33 + writeCounter) % 128;
        return this.startTime;
    }

    public final ConnectionState getState() {
        writeCounter = (55 + stepCounter) % 128;
        // writeCounter is odd here, so the check fails and the field is returned directly below.
        if (writeCounter % 2 == 0) {
            ConnectionState connectionState = this.state;
            ((SessionState) null).superHashCode();
            return connectionState;
        }
        return this.state;
    }

    protected final void setDeviceModel(String string) {
        stepCounter = (15 + writeCounter) % 128;
        this.deviceModel = string;
        stepCounter = (71 + writeCounter) % 128;
    }

    public final int getCode() {
        stepCounter = (91 + writeCounter) % 128;
        int value = this.code;
        stepCounter = (89 + writeCounter) % 128;
        return value;
    }

    protected final void setLastSync(long value) {
        stepCounter = (43 + writeCounter) % 128;
        this.lastSync = value;
        stepCounter = (83 + writeCounter) % 128;
    }

    protected final void setCountry(String string) {
        writeCounter = (15 + stepCounter) % 128;
        // writeCounter is odd here, so the first branch stores the country.
        if (writeCounter % 2 != 0) {
            this.country = string;
        } else {
            this.country = string;
            ((SessionState) null).superHashCode();
        }
        stepCounter = (3 + writeCounter) % 128;
    }

    public final String getProxy() {
        stepCounter = (47 + writeCounter) % 128;
        String proxy = this.proxy;
        writeCounter = (17 + stepCounter) % 128;
        return proxy;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /** The network the device is on, as NetworkStateReceiver last saw it. */
    public final NetworkType getNetworkType() {
        // Reads a static field of ClientContext rather than this instance, so the value is the
        // same for every instance and survives resetInstance.
        return ClientContext.networkType;
    }
}
