// Stand-in for the OpenVPN library (de.blinkt.openvpn): no VPN device is built; it only moves the status that the SDK listens to.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/** Reads "option value" lines; the profile takes its name from "setenv FRIENDLY_NAME". */
public class ConfigParser {
    private final Map<String, String> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            options.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile profile = new VpnProfile();
        String env = options.get("setenv");
        if (env != null && env.startsWith("FRIENDLY_NAME ")) {
            profile.mName = env.substring("FRIENDLY_NAME ".length());
        }
        return profile;
    }
}
