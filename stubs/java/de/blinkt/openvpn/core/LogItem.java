// Stand-in for the OpenVPN library (de.blinkt.openvpn): no VPN device is built; it only moves the status that the SDK listens to.
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    private final String message;

    public LogItem(String message) {
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }
}
