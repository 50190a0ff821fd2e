package com.lordatra.smi.signing;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.report.HashUtils;
import com.lordatra.smi.session.ClientContext;
import com.lordatra.smi.session.Level;
import com.lordatra.smi.session.SessionState;
import com.lordatra.smi.nio.Session;

import java.net.URI;

/**
 * Builds signature for requests.
 */
public final class RequestSigner {

    private static String buildHostToken(URI dst) {
        Session.getId();
        StringBuilder token = new StringBuilder();
        String host = SessionState.getInstance().getHost();
        
        try {
            String serverHost = host.substring(8);
            String data = serverHost + dst.getHost()
                    + ContextProvider.getConfig().getSalt()
                    + Session.getId();
            String hash = HashUtils.digestHex(data);
            for (int i = 3; i < 39; i += 3) {
                token.append(hash.charAt(i));
            }
        } catch (Exception e) { }
        Session.getId();
        return token.toString();
    }

    private static String buildSuffixToken(String timeout, URI dst) {
        String host = SessionState.getInstance().getHost();
        if (timeout == null || timeout.isEmpty()) {
            return "";
        }

        String dstHost = dst != null && (!ClientContext.active || ContextProvider.getConfig().isDebug())
                ? dst.getHost()
                : decodeString(17, '\u62a0', 129).intern();
        StringBuilder token = new StringBuilder();
        
        try {
            String serverHost = host.substring(8);
            String data = serverHost + dstHost
                    + ContextProvider.getConfig().getSalt()
                    + timeout;
            String hash = HashUtils.digestHex(data);
            for (int i = 3; i < 39; i += 5) {
                token.append(hash.charAt(i));
            }
        } catch (Exception e) { }
        return token.toString();
    }

    private static String buildPrefix() {
        String host = SessionState.getInstance().getHost();
        String part1 = "";
        String part2 = "";
        try {
            part1 = host.substring(2, 8);
            part2 = host.substring(18);
        } catch (IndexOutOfBoundsException e) { }
        String result = part1 + part2;
        return result;
    }

    public static String buildSignature(int level, URI dstUri) {
        short minutesFromBoot = (short) ((SessionState.getInstance().getTimeout() + (System.currentTimeMillis() - ClientContext.getBootTime())) / (60 * 1000));
        String timeout = String.format(decodeString(4, '\0', 66).intern(), minutesFromBoot);
        String signature = "";

        if (Level.NONE.getValue() == level) {
            signature = SessionState.getInstance().getHost();
        } else if (Level.DEBUG.getValue() == level) {
            signature = interleaveTwo(buildPrefix(), buildHostToken(dstUri));
        } else if (Level.INFO.getValue() <= level) {
            signature = interleaveThree(buildPrefix(), buildSuffixToken(timeout, dstUri), timeout);
        }
        return signature;
    }

    private static String interleaveTwo(String a, String b) {
        StringBuilder signature = new StringBuilder(decodeString(3, '\0', 211).intern());
        try {
            signature.append(a.substring(0, 6));
            signature.append(b.substring(0, 6));
            signature.append(a.substring(6));
            signature.append(b.substring(6));
        } catch (IndexOutOfBoundsException e) { }
        return signature.toString();
    }

    private static String interleaveThree(String a, String b, String timeout) {
        StringBuilder signature = new StringBuilder(decodeString(3, '\0', 211).intern());
        if (timeout == null || timeout.length() < 4 || a == null || a.isEmpty() || b == null || b.isEmpty()) {
            return "";
        }
        try {
            signature.append(timeout.charAt(3));
            signature.append(a.substring(0, 6));
            signature.append(timeout.charAt(0));
            signature.append(b.substring(0, 4));
            signature.append(timeout.charAt(2));
            signature.append(a.substring(6));
            signature.append(timeout.charAt(1));
            signature.append(b.substring(4));
        } catch (IndexOutOfBoundsException e) { }
        return signature.toString();
    }


    private static long xorKey = -4055427689313990122L;
    private static char[] encodedChars = new char[214];

    // Decodes a string stored in the shared character table.
    private static String decodeString(int len, char key, int start) {
        char[] result = new char[len];
        for (int idx = 0; idx < len; idx++) {
            result[idx] = (char) (encodedChars[start + idx] ^ idx * xorKey ^ key);
        }
        return new String(result);
    }
}
