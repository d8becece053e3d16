/*
 * Base for the Robolectric tests: each test gets the application and its default
 * SharedPreferences, plus helpers to fake connectivity, launch MainActivity and work its dialogs.
 * The main looper is paused, so helpers that trigger UI work call idle to run what was posted
 * before the test asserts.
 */
package com.pelnebex.androidftpserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: background tasks run at once, the update check finds no server unless a test starts one. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    SharedPreferences settings;

    @Before
    public void setUpApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTask work runs inline on the calling thread, so its results are posted by the time
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nothing listens on this port, so HTTP routed through the proxy port fails;
        // UpdateTest.serve repoints it at a real server.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick; the socket closes on return, so the port is free but not
        // held for the caller.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    void network(int type, boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Only this type's entry changes; it is marked available even when disconnected.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog was shown yet or the latest one was dismissed.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString() : null;
    }
}
