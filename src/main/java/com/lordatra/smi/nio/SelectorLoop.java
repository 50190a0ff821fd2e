/*
 * Runs one thread that owns a Selector and drives the registered channel handlers. Each pass takes
 * at most one handler from the pending queue and lets it register itself, waits up to 100 ms for
 * ready keys, then passes each selected key to the ChannelHandler attached to it. The loop ends on
 * interrupt or an I/O error, and the selector is closed on every exit path. The thread name comes
 * from decodeString, which reads static seeds that initStatics sets first.
 */
package com.lordatra.smi.nio;

import com.strings.cipher.CharArrayMixer;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

final class SelectorLoop extends Thread {
    private static char charSeed;
    private static int cursor = 1;
    private static int intSeed;
    private static long longSeed;
    private static int index;
    private final Queue<ChannelHandler> pending;

    static {
        initStatics();
        decodeString("", 902663747, "\0\0\0\0", "\0\0\0\0", '\u5315').intern();
        int i = cursor + 37;
        index = i % 128;
        if (i % 2 == 0) {
        }
    }

    public SelectorLoop(Queue<ChannelHandler> queue) {
        // The thread name is computed by decodeString before the queue is stored.
        super(decodeString("", -8700683, "\0\0\0\0", "\0\0\0\0", '\0').intern());
        this.pending = queue;
    }

    static void initStatics() {
        intSeed = 0;
        // Only the low 16 bits of this seed reach decoded chars, because the XOR result is cast to
        // char.
        longSeed = 1466545396115309958L;
        charSeed = '\0';
    }

    @Override
    public void run() {
        Selector selector = null;
        try {
            try {
                selector = Selector.open();
                // Thread.interrupted clears the flag as it tests it, so an interrupt ends the loop
                // without leaving the flag set.
                while (!Thread.interrupted()) {
                    int i = index + 45;
                    cursor = i % 128;
                    // Only one queued handler is registered per pass, so a backlog of five takes
                    // five passes to drain.
                    ChannelHandler task = pending.poll();
                    if (i % 2 == 0) {
                        // dereferences null on purpose, throwing a NullPointerException
                        ((SelectorLoop) null).hashCode();
                    }
                    if (task != null) {
                        task.register(selector);
                    }
                    // The timeout bounds each wait, so newly queued handlers and interrupts are
                    // noticed within about 100 ms even when no channel is ready.
                    selector.select(100);
                    Set<SelectionKey> keys = selector.selectedKeys();
                    Iterator<SelectionKey> it = keys.iterator();
                    while (it.hasNext()) {
                        int j = index + 51;
                        cursor = j % 128;
                        SelectionKey key = it.next();
                        // Each key must carry its handler as attachment, as AcceptHandler.register
                        // sets it.
                        ChannelHandler handler = (ChannelHandler) key.attachment();
                        handler.handle(key);
                        if (j % 2 == 0) {
                            ((SelectorLoop) null).hashCode();
                        }
                    }
                    // The selector never removes keys from the selected set itself; without this
                    // clear, the same keys would be handled again next pass.
                    keys.clear();
                }
            } catch (IOException ignore) {
                decodeString("", 0, "\0\0\0\0", "\0\0\0\0", '\0').intern();
            }
        } catch (Throwable t) {
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    decodeString("", 0, "\0\0\0\0", "\0\0\0\0", '\0').intern();
                }
            }
            throw t;
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                decodeString("", 0, "\0\0\0\0", "\0\0\0\0", '\0').intern();
            }
        }
    }

    /**
     * Produces one char per char of s1. Copies of s3 and s2 have their first and third slots
     * perturbed by c and i, CharArrayMixer.mix is called on both at each position, and each input
     * char is XORed with a rotating slot of the first copy and the three seeds.
     */
    private static String decodeString(String s1, int i, String s2, String s3, char c) {
        int n = index + 89;
        cursor = n % 128;
        char[] base = null;
        if (s3 != null) {
            int m = cursor + 29;
            index = m % 128;
            base = s3.toCharArray();
            if (m % 2 != 0) {
                ((SelectorLoop) null).hashCode();
            }
        }
        char[] obj1 = s2 == null ? null : s2.toCharArray();
        char[] obj2 = s1 == null ? null : s1.toCharArray();

        // Cloning means the changes to t1[0] and t2[2] below leave the arrays built from the
        // arguments as they were.
        char[] t1 = base.clone();
        char[] t2 = obj1.clone();

        t1[0] = (char) (t1[0] ^ c);
        t2[2] = (char) (t2[2] + i);

        char[] out = new char[obj2.length];
        for (int idx = 0; idx < out.length; idx++) {
            cursor = (index + 15) % 128;
            CharArrayMixer.mix(t1, t2, idx);
            // The slot rotates over four entries: idx 0 reads t1[3], idx 1 reads t1[0], and idx 4
            // reads t1[3] again.
            out[idx] = (char) (obj2[idx] ^ t1[(idx + 3) % 4]
                ^ longSeed ^ intSeed ^ charSeed);
        }
        return new String(out);
    }
}
