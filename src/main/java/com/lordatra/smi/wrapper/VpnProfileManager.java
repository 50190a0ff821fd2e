package com.lordatra.smi.wrapper;

import de.blinkt.openvpn.VpnProfile;

/**
 * Keeps the VPN profile that VpnProfileLoader made from the session's credentials.
 */
public final class VpnProfileManager {
    private static final VpnProfileManager instance = new VpnProfileManager();
    private VpnProfile profile;

    public static VpnProfileManager getInstance() {
        return instance;
    }

    public synchronized void saveProfile(VpnProfile vpnProfile) {
        profile = vpnProfile;
    }

    public synchronized VpnProfile getProfile() {
        return profile;
    }

    public VpnProfile getActiveProfile() {
        return getProfile();
    }
}
