// Stand-in for the analytics service, which can't be had here: events, screens and the device
// report go to the log.
package com.pelnebex.androidftpserver.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public static void trackScreen(Context context, String name) {
        Log.i(TAG, "screen: " + name);
    }

    /** Device maker and build only, as the disclaimer says. */
    public static void reportDeviceInfo(Context context) {
        Log.i(TAG, "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", build " + Build.DISPLAY);
    }

    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
