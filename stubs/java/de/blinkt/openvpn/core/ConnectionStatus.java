// Stand-in for the OpenVPN library (de.blinkt.openvpn): no VPN device is built; it only moves the status that the SDK listens to.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED
}
