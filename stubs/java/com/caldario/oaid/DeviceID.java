package com.caldario.oaid;

import android.content.Context;

/**
 * Stand-in for the OAID library's DeviceID (the OAID is read from a vendor device service, which
 * this host does not have): it answers as a device without that service does, with an error.
 */
public final class DeviceID {
    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        OAIDLog.print("OAID service not available on this device");
        getter.onOAIDGetError(new UnsupportedOperationException("OAID service not available on this device"));
    }
}
