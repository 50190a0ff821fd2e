package com.lordatra.smi.report;

import android.os.Build;

/**
 * What the SDK's requests tell the server about the device.
 */
public final class DeviceInfo {
    public static final String deviceModel = Build.MODEL;

    private DeviceInfo() {
    }

    public static final class Os {
        public static final String versionPrefix = StringDecoder.Constants.PKG;

        private Os() {
        }
    }
}
