// Stand-in for the OpenVPN library (de.blinkt.openvpn): no VPN device is built; it only moves the status that the SDK listens to.
package de.blinkt.openvpn;

import java.util.HashSet;

public class VpnProfile {
    public String mName;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
}
