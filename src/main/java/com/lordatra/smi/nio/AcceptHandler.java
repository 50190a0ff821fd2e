/*
 * Accepts incoming connections for a non-blocking server socket inside a selector loop. register
 * switches the server channel to non-blocking mode and attaches this handler for accept readiness,
 * so the selector later hands the key back to handle. handle accepts one socket per ready key,
 * wraps it in a Session and adds that to the pending queue of handlers, the element type
 * SelectorLoop polls and registers. The static fields are shared state: two counters kept in
 * 0..127, plus the table, offset and mode flags that decodeChars reads and that initStatics must
 * fill first.
 */
package com.lordatra.smi.nio;

import com.lordatra.smi.session.ClientContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

final class AcceptHandler implements ChannelHandler {
    /**
     * Lookup table indexed by each source code plus or minus the size argument; the looked-up
     * value minus keyOffset becomes one output char.
     */
    private static char[] charTable;
    private static boolean initialized;
    private static int keyOffset;
    private static boolean useBytes;
    private static int cursor = 1;
    private static int spare;
    private ClientContext context;
    private final Queue<ChannelHandler> pending;
    private final ServerSocketChannel serverChannel;

    static {
        // Must run before decodeChars, which reads charTable, keyOffset and both flags set here.
        initStatics();
        decodeChars(0x007F, null, null, "").intern();
        int i = cursor + 23;
        spare = i % 128;
        if (i % 2 == 0) {
        }
    }

    public AcceptHandler(Queue<ChannelHandler> queue, ClientContext ctx, ServerSocketChannel channel) {
        this.context = ctx;
        this.pending = queue;
        this.serverChannel = channel;
    }

    static void initStatics() {
        useBytes = true;
        charTable = new char[] {};
        keyOffset = 21;
        initialized = true;
    }

    /**
     * Builds a string by mapping each source element through charTable in reverse order. useBytes
     * picks the source: when true, the ISO-8859-1 bytes of the last argument; otherwise the text
     * chars, or the indices array if initialized is false.
     */
    private static String decodeChars(int size, int[] indices, String text, String bytes) {
        cursor = (spare + 93) % 128;
        byte[] keyBytes = null;
        if (bytes != null) {
            spare = (cursor + 27) % 128;
            try {
                // ISO-8859-1 is a charset every Java platform must support, so the catch only
                // satisfies the checked exception and rethrows it unchanged.
                keyBytes = bytes.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
            cursor = (spare + 121) % 128;
        }
        char[] chars = null;
        if (text != null) {
            chars = text.toCharArray();
            cursor = (spare + 119) % 128;
        }
        char[] table = charTable;
        int offset = keyOffset;
        boolean byteMode = useBytes;
        int i = 0;
        if (!byteMode) {
            if (!initialized) {
                int len = indices.length;
                char[] out = new char[len];
                while (i < len) {
                    // Reverse order: with three entries, out[0] reads indices[2] and out[2] reads
                    // indices[0].
                    out[i] = (char) (table[indices[len - 1 - i] - size] - offset);
                    i += 1;
                }
                return new String(out);
            }
            spare = (cursor + 39) % 128;
            int len = chars.length;
            char[] out = new char[len];
            while (i < len) {
                out[i] = (char) (table[chars[len - 1 - i] - size] - offset);
                i += 1;
            }
            return new String(out);
        }
        cursor = (spare + 95) % 128;
        int len = keyBytes.length;
        char[] out = new char[len];
        while (i < len) {
            // Java bytes are signed, so byte values above 127 arrive as negatives before size is
            // added.
            out[i] = (char) (table[keyBytes[len - 1 - i] + size] - offset);
            i += 1;
        }
        return new String(out);
    }

    @Override
    public void register(Selector selector) {
        int i = spare + 63;
        cursor = i % 128;
        try {
            // A selector only takes non-blocking channels; registering a blocking one throws
            // IllegalBlockingModeException.
            serverChannel.configureBlocking(false);
            // Attaching this handler lets SelectorLoop find it again through key.attachment().
            serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
        } catch (IOException e) {
            decodeChars(0x007F, null, null, "").intern();
            return;
        }
        int j = cursor + 35;
        spare = j % 128;
        if (j % 2 == 0) {
        }
    }

    /**
     * Replaces the context given to the constructor.
     */
    public void setContext(ClientContext ctx) {
        cursor = (spare + 51) % 128;
        this.context = ctx;
        int i = spare + 25;
        cursor = i % 128;
        if (i % 2 != 0) {
        }
    }

    @Override
    public void handle(SelectionKey key) {
        // A cancelled key or one whose channel has closed is invalid; it skips straight to the
        // trailing counter update and accepts nothing.
        if (key.isValid()) {
            int i = spare + 43;
            cursor = i % 128;
            boolean acceptable = key.isAcceptable();
            if (i % 2 == 0) {
                // dereferences null on purpose, throwing a NullPointerException
                ((AcceptHandler) null).hashCode();
            }
            if (acceptable) {
                try {
                    ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
                    SocketChannel sc = ssc.accept();
                    // The new connection goes to the pending queue rather than being registered
                    // here; returning skips the trailing counter update.
                    pending.add(new Session(sc));
                    return;
                } catch (Exception e) {
                    decodeChars(0x007F, null, null, "").intern();
                }
            }
        }
        int i = cursor + 13;
        spare = i % 128;
        if (i % 2 == 0) {
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets a caller write throw sneakyThrow(e), so the
        // compiler treats that branch as ending there.
        throw (T) thrown;
    }
}
