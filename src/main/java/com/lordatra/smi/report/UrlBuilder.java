/*
 * Builds, once at construction, a header string made of the appId followed by a URL-encoded query.
 * The query is assembled from the SDK key, the OS release, the app version, appId fields chosen by
 * the connection mode, the client id and a fixed trailing piece. Every literal piece comes from
 * decryptString slicing cipherChars. getHeader returns the cached result and isEnabled reports the
 * flag given at construction.
 */
package com.lordatra.smi.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.SmiIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlBuilder {
    private boolean enabled;
    private String header;
    /**
     * Chooses which appId fields, and how many of them, go into the header.
     */
    private ConfigRecord.ConnectionMode mode;

    private static int stateA = 1;
    private static int stateB;
    private static char[] cipherChars = new char[168];
    private static long mixKey = -1300986484659620812L;

    /**
     * mode must be assigned before buildQuery runs, because buildQuery reads it.
     */
    public UrlBuilder(boolean enabled, String appId, ConfigRecord.ConnectionMode mode) {
        this.enabled = enabled;
        this.mode = mode;
        this.header = this.buildQuery(appId);
    }

    /**
     * On the usual path, each output char is cipherChars[offset + index] XOR (index * mixKey) XOR
     * xorKey, cut to 16 bits. For example, offset 0x23 with length 9 reads entries 35 through 43.
     */
    private static String decryptString(int offset, int length, char xorKey) {
        int t = stateB + 67; stateA = t % 128;
        if (t % 2 != 0) {
        } else {
        }

        char[] out = new char[length];
        int index = 0;
        while (index < length) {
            int u = stateB + 89; stateA = u % 128;
            if (u % 2 == 0) {
                out[index] = (char) (cipherChars[offset >> index] ^ (index % mixKey) ^ xorKey);
                index += 0x25;
            } else {
                out[index] = (char) (cipherChars[offset + index] ^ (index * mixKey) ^ xorKey);
                index++;
            }
            int v = stateB + 109; stateA = v % 128;
            if (v % 2 == 0) {
            } else {
            }
        }

        return new String(out);
    }

    private String buildQuery(String appId) {
        int t = stateA + 41; stateB = t % 128;
        // The separator is decoded once and appended after each field label below.
        String separator = decryptString(34, 1, (char) 0xF1F8).intern();
        String encoded = "";

        // A null or empty appId returns "" without touching the PackageManager.
        if (appId != null) {
            int u = stateA + 111; stateB = u % 128;
            if (!appId.isEmpty()) {
                try {
                    Context context = ContextProvider.getInstance().getContext();
                    PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String appVersion = pkg != null ? pkg.versionName : "";

                    StringBuilder sb = new StringBuilder();
                    sb.append(decryptString(0x15, 0xD, '\0').intern()).append(separator);
                    sb.append(SmiIntentService.getSdkKey());
                    sb.append(decryptString(0xB, 0x1, '\0').intern());
                    sb.append(decryptString(0x23, 0x9, (char) 0xC212).intern()).append(separator);
                    sb.append(StringDecoder.Constants.PKG + Build.VERSION.RELEASE);
                    sb.append(decryptString(0xB, 0x1, '\0').intern());
                    sb.append(decryptString(0x2C, 0x9, '\0').intern()).append(separator);
                    sb.append(appVersion);
                    sb.append(decryptString(0xB, 0x1, '\0').intern());

                    // DIRECT appends appId once. PROXY appends it twice, with a different joiner
                    // between the copies. Any other mode uses another label before a single appId.
                    if (mode == ConfigRecord.ConnectionMode.DIRECT) {
                        sb.append(decryptString(0, 0xB, (char) 0x4DA4).intern());
                        sb.append(appId);
                        sb.append(decryptString(0xB, 0x1, '\0').intern());
                    } else if (mode == ConfigRecord.ConnectionMode.PROXY) {
                        sb.append(decryptString(0, 0xB, (char) 0x4DA4).intern());
                        sb.append(appId);
                        sb.append(decryptString(0xC, 0x5, (char) 0xAFE2).intern());
                        sb.append(appId);
                        sb.append(decryptString(0xB, 0x1, '\0').intern());
                    } else {
                        sb.append(decryptString(0x11, 0x4, '\0').intern());
                        sb.append(appId);
                        sb.append(decryptString(0xB, 0x1, '\0').intern());
                    }

                    sb.append(decryptString(0x35, 0x6, (char) 0x7722).intern()).append(separator);
                    sb.append(ContextProvider.getInstance().getClientId());
                    sb.append(decryptString(0xB, 0x1, '\0').intern());
                    sb.append(decryptString(0x3B, 0xF, '\0').intern()).append(separator);
                    sb.append(decryptString(0x4A, 0x11, (char) 0x0B33).intern());

                    // The whole assembled string, separators included, is URL-encoded in one call,
                    // using a charset name produced by decryptString.
                    encoded = URLEncoder.encode(sb.toString(), decryptString(0x5B, 0x5, (char) 0x03D6).intern());
                } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
                    // After a failure, encoded stays "", so the header becomes the bare appId.
                    Log.i(
                            decryptString(0x60, 0x14, (char) 0x2218).intern(),
                            decryptString(0x74, 0x34, '\0').intern() + e
                    );
                }

                // The appId is prepended without encoding.
                String combined = appId + encoded;
                int v = stateA + 5; stateB = v % 128;
                if (v % 2 == 0) {
                } else {
                }
                return combined;
            }
        }

        return "";
    }

    public final boolean isEnabled() {
        int t = stateA + 113; stateB = t % 128;
        if (t % 2 == 0) {
            return enabled;
        }
        boolean result = enabled;
        // Odd counter values dereference null and throw NullPointerException
        ((UrlBuilder) null).superHashCode();
        return result;
    }

    /**
     * The header is computed only in the constructor, so later changes to the client id or app
     * version are not reflected.
     */
    public final String getHeader() {
        int t = stateB + 37; stateA = t % 128;
        if (t % 2 != 0) {
        } else {
        }
        String value = header;
        int u = stateA + 67; stateB = u % 128;
        return value;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
