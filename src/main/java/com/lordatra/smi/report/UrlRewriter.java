/*
 * Picks the URL a request should use, based on the request mode, an expiry time held in
 * PrefsStore, and the session mode. resolveUrl returns the caller's URL as given once
 * ClientContext reports ready. For FIRST it substitutes one of two decoded URLs. For SECOND, THIRD
 * and FOURTH it may pass the URL to applySeparator, which rebuilds it with a server-supplied
 * separator placed before the host. Embedded strings come from unscramble, a digraph decoder over
 * squareTable whose positions come from TableCipher. branchSeed and branchState are shared
 * counters kept in 0–127, and several methods rewrite them.
 */
package com.lordatra.smi.report;

import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.session.StreamConfig;
import com.lordatra.smi.util.PrefsStore;
import com.strings.cipher.TableCipher;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlRewriter {
    private static int branchSeed = 1;
    private static int branchState;
    private static char[] squareTable = {};
    private static char squareKey = 6;

    // Reverses the digraph substitution used for the embedded strings.
    private static String unscramble(byte n, int k, String s) {
        // k is the output length, and s must hold at least k chars. n is subtracted only from
        // pairs of equal chars and from a trailing odd char, while other pairs are read from
        // squareTable.
        char[] c = s != null ? s.toCharArray() : null;

        char[] data = squareTable;
        char seed = squareKey;
        char[] out = new char[k];

        int j = k;
        // With k = 3, j drops to 2 and out[2] = c[2] - n, so only chars 0 and 1 form a pair; with
        // k = 1 the pair loop is skipped.
        if (j % 2 != 0) {
            j--;
            out[j] = (char) (c[j] - n);
        }

        if (j > 1) {
            for (int idx = 0; idx < j; idx += 2) {
                char first = c[idx];
                char second = c[idx + 1];
                if (first == second) {
                    out[idx] = (char) (first - n);
                    out[idx + 1] = (char) (second - n);
                } else {
                    int ri = TableCipher.rowOf(first, seed);
                    int ci = TableCipher.columnOf(first, seed);
                    int rj = TableCipher.rowOf(second, seed);
                    int cj = TableCipher.columnOf(second, seed);

                    if (ci != cj) {
                        if (ri != rj) {
                            // different row and column: swap the columns
                            int lookedUpI = TableCipher.cellIndex(ri, cj, seed);
                            int lookedUpJ = TableCipher.cellIndex(rj, ci, seed);
                            out[idx] = data[lookedUpI];
                            out[idx + 1] = data[lookedUpJ];
                            continue;
                        }
                        // same row: shift the columns
                        int useColI = TableCipher.shiftPosition(ci, seed);
                        int useColJ = TableCipher.shiftPosition(cj, seed);
                        int lookedUpI = TableCipher.cellIndex(ri, useColI, seed);
                        int lookedUpJ = TableCipher.cellIndex(rj, useColJ, seed);
                        out[idx] = data[lookedUpI];
                        out[idx + 1] = data[lookedUpJ];
                        branchState = (branchSeed + 67) % 128;
                    } else {
                        // same column: shift the rows
                        branchState = (branchSeed + 47) % 128;
                        int useRowI = TableCipher.shiftPosition(ri, seed);
                        int useRowJ = TableCipher.shiftPosition(rj, seed);
                        int lookedUpI = TableCipher.cellIndex(useRowI, ci, seed);
                        int lookedUpJ = TableCipher.cellIndex(useRowJ, cj, seed);
                        out[idx] = data[lookedUpI];
                        out[idx + 1] = data[lookedUpJ];
                        branchSeed = (branchState + 7) % 128;
                    }
                }
            }
        }

        return new String(out);
    }

    /**
     * Returns id unchanged when it does not parse as a URL or when no separator is set.
     */
    private static String applySeparator(String id) {
        try {
            URL url = new URL(id);

            String protocol = url.getProtocol();
            String host = url.getHost();
            String path = url.getPath();
            String sep = SdkStartupThread.serverInfo.separator;

            if (sep != null) {
                StringBuilder requestUrlBuilder = new StringBuilder();
                // Only protocol, host and path are kept, so port, query, fragment and user info
                // are dropped. For host h, port 8443 and path /p, the result is the protocol,
                // three decoded chars, the separator, h and /p.
                requestUrlBuilder.append(protocol)
                        .append(unscramble((byte) 41, 3, "").intern())
                        .append(sep)
                        .append(host)
                        .append(path);
                String requestUrl = requestUrlBuilder.toString();
                branchState = (branchSeed + 121) % 128;
                return requestUrl;
            }
        } catch (MalformedURLException e) {
            unscramble((byte) 19, 27, "").intern();
            unscramble((byte) 83, 12, "").intern();
        }

        int step = branchState + 57;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            return id;
        }
        // throws NullPointerException
        ((UrlRewriter) null).hashCode();
        return id;
    }

    public static String resolveUrl(String url, RequestMode mode, int requestMode) {
        // Once the context is ready, no expiry, session mode or rewrite is consulted.
        if (ClientContext.isReady()) {
            return url;
        }

        if (RequestMode.FIRST == mode) {
            branchSeed = (branchState + 49) % 128;
            url = unscramble((byte) 31, 52, "").intern();

            // -1 is the default returned when no expiry is stored, and the code treats it as the
            // absent case.
            long expiresAt = PrefsStore.getLong(unscramble((byte) 103, 10, "").intern(), -1L);

            StreamConfig uss = SessionState.getConfig();
            // The second URL replaces the first when no expiry is stored and the session mode
            // equals requestMode, or when the stored expiry is already past.
            if (-1L == expiresAt) {
                branchSeed = (branchState + 33) % 128;
                if (uss.getMode() == requestMode) {
                    url = unscramble((byte) 48, 49, "").intern();
                }
            } else {
                branchState = (branchSeed + 11) % 128;
                if (expiresAt < System.currentTimeMillis()) {
                    url = unscramble((byte) 48, 49, "").intern();
                }
            }

            unscramble((byte) 19, 27, "").intern();
            unscramble((byte) 51, 13, "").intern();

        } else if (RequestMode.SECOND == mode
            || RequestMode.THIRD == mode
            || RequestMode.FOURTH == mode) {
            long expiresAt = PrefsStore.getLong(unscramble((byte) 56, 13, "").intern(), -1L);

            StreamConfig uss = SessionState.getConfig();
            // The url comes back unchanged when no expiry is stored and the modes match, or when
            // the expiry is at or before now. It is rewritten when no expiry is stored and the
            // modes differ, or when the expiry lies in the future.
            if (-1L != expiresAt || uss.getMode() == requestMode) {
                if (-1L == expiresAt) {
                    return url;
                }
                int step = branchState + 15;
                branchSeed = step % 128;
                if (step % 2 != 0) {
                    if (expiresAt <= System.currentTimeMillis()) {
                        return url;
                    }
                } else {
                    long now = System.currentTimeMillis();
                    // throws NullPointerException
                    ((UrlRewriter) null).hashCode();
                    if (expiresAt <= now) {
                        return url;
                    }
                }
            }
            url = applySeparator(url);

        }
        // Any mode other than the four listed, null included, returns url untouched.
        return url;
    }
}
