package com.lordatra.smi.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The session servers the SDK knows; the first one is where sessions are opened.
 */
public final class ServerRegistry {
    private static final List<String> servers = new ArrayList<>();

    private ServerRegistry() {
    }

    public static synchronized void update(List<String> list) {
        if (list != null && !list.isEmpty()) {
            servers.clear();
            servers.addAll(list);
        }
    }

    public static synchronized String getPrimary() {
        return servers.isEmpty() ? "" : servers.get(0);
    }
}
