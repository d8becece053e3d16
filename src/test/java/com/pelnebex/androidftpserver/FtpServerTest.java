/*
 * Checks the FTP server end to end with Apache Commons Net's FTPClient: start from the main
 * button, the shown connection details, login, listing, download and upload in a temporary home
 * folder, the wake lock and the stop prompt. Each test writes its credentials, home folder and a
 * free port into the default preferences before launch. Other tests cover the warnings off Wi-Fi
 * and settings opening only while the server is off.
 */
package com.pelnebex.androidftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class FtpServerTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File home;
    int port;

    @Before
    public void setUpSettings() throws IOException {
        home = folder.getRoot();
        // One known file lets listing and download be checked by name and content.
        Files.write(new File(home, "hello.txt").toPath(), "hello".getBytes());
        port = freePort();
        // ftp_port is stored as a string; read_only is left out, so the server starts with its
        // default, which the first test shows is read-only.
        settings.edit().putString("username", "alice").putString("password", "secret")
                .putString("home_dir", home.getPath()).putString("ftp_port", String.valueOf(port))
                .putBoolean("keep_awake", true).apply();
    }

    private static FTPClient login(int port, String password) throws IOException {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        // A refused login returns null after disconnecting; a refused connection throws
        // IOException instead, which the stop check relies on.
        if (!client.login("alice", password)) {
            client.disconnect();
            return null;
        }
        return client;
    }

    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null for a hidden view, so hidden details are told apart from empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void wifiStartServesHomeFolderThenStopAndRestartWithNewSettings() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btnServer).performClick();

        // Only the port is pinned; the host part is left open.
        assertTrue(text(activity, R.id.tvIpAddress).matches("ftp://.*:" + port));
        assertEquals("Username: alice", text(activity, R.id.tvUsername));
        assertEquals("Password: secret", text(activity, R.id.tvPassword));
        assertEquals("Root Directory: " + home.getPath(), text(activity, R.id.tvDir));
        assertEquals(activity.getString(R.string.msg_read_only_on), text(activity, R.id.tvReadOnly));
        // keep_awake was set, so starting takes a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Leaving the screen keeps the running server awake.
        controller.pause().stop().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        assertNull(login(port, "wrong"));
        FTPClient client = login(port, "secret");
        assertEquals("hello.txt", client.listNames()[0]);
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("hello.txt", download));
        assertEquals("hello", download.toString());
        // The upload is refused because read-only is on by default.
        assertFalse(client.storeFile("up.txt", new ByteArrayInputStream("up".getBytes())));
        client.disconnect();

        // Dismiss keeps it serving; Confirm stops it.
        activity.findViewById(R.id.btnServer).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        login(port, "secret").disconnect();
        activity.findViewById(R.id.btnServer).performClick();
        assertEquals("Stop server", latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        try {
            // Connecting after the stop must throw; reaching fail means the port still accepts.
            login(port, "secret");
            fail("server still answers");
        } catch (IOException expected) {
        }
        // The button's tag reads "on" or "off" with the server state.
        assertEquals("off", activity.findViewById(R.id.btnServer).getTag());
        assertNull(text(activity, R.id.tvUsername));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Settings changed while stopped apply at the next start.
        int newPort = freePort();
        settings.edit().putBoolean("read_only", false).putString("ftp_port", String.valueOf(newPort)).apply();
        activity.findViewById(R.id.btnServer).performClick();
        // The login uses the new port and the upload now succeeds, so both changed settings were
        // read again at start.
        client = login(newPort, "secret");
        assertTrue(client.storeFile("up.txt", new ByteArrayInputStream("up".getBytes())));
        client.disconnect();
        assertEquals("up", new String(Files.readAllBytes(new File(home, "up.txt").toPath())));
        assertEquals(activity.getString(R.string.msg_read_only_off), text(activity, R.id.tvReadOnly));
        // Destroying the activity releases the wake lock even with the server still on.
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void mobileDataWarnsAndNoNetworkOnlyWarns() throws Exception {
        // No network() call, so the start tap meets the default connectivity state and warns;
        // negative leaves the server off, positive starts it anyway.
        ActivityController<MainActivity> controller = launch();
        View button = controller.get().findViewById(R.id.btnServer);
        button.performClick();
        assertEquals("Warning", latestDialogTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("off", button.getTag());
        button.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("on", button.getTag());
        login(port, "secret").disconnect();
        controller.destroy();

        // A disconnected mobile network also warns, but positive then leaves the server off.
        network(ConnectivityManager.TYPE_MOBILE, false);
        controller = launch();
        button = controller.get().findViewById(R.id.btnServer);
        button.performClick();
        assertEquals("Warning", latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("off", button.getTag());
    }

    @Test
    public void settingsScreenOpensOnlyWhileServerIsOff() {
        network(ConnectivityManager.TYPE_WIFI, true);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Row 1 opens SettingsActivity while the server is off; with it on, nothing starts and a
        // toast explains.
        drawer.performItemClick(null, 1, 1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnServer).performClick();
        drawer.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_server_on_setting), ShadowToast.getTextOfLatestToast());
        controller.destroy();

        PreferenceActivity settingsScreen = Robolectric.setupActivity(SettingsActivity.class);
        // getPreferenceCount counts only the screen's top-level entries.
        assertEquals(6, settingsScreen.getPreferenceScreen().getPreferenceCount());
    }
}
