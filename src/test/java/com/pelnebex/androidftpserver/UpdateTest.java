/*
 * Tests the update check against a local HTTP server that serve starts and points the proxy port
 * at: a newer version opens UpdateActivity on launch, the drawer check reports none, a failed
 * check stays due, and the update screen's buttons work. The server stops after each test.
 */
package com.pelnebex.androidftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelnebex.androidftpserver.update.UpdateActivity;
import com.pelnebex.androidftpserver.update.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

public class UpdateTest extends AppTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private void serve(String... codeVersions) throws Exception {
        // Stopping first lets serve run twice in one test without leaving a server bound.
        if (server != null) server.stop(0);
        int port = freePort();
        server = UpdateServer.start(port, codeVersions);
        // Repointing the proxy port sends the app's HTTP requests here instead of setUp's dead
        // port.
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchCheckOpensUpdateScreenForNewerVersion() throws Exception {
        // Version 2 for code 1005 counts as newer, so launch opens the update screen.
        serve("1005=2");
        launch();
        assertEquals(UpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful check records itself, so a new checker finds none due.
        assertFalse(new UpdateChecker(app).isCheckDue());
    }

    @Test
    public void drawerCheckReportsNoUpdateAfterEarlierCheck() throws Exception {
        serve("1005=1");
        ActivityController<MainActivity> controller = launch();
        assertNull(ShadowToast.getLatestToast());
        ListView drawer = controller.get().findViewById(R.id.left_drawer);
        // Row 2 checks again right after the launch check and reports through a toast.
        drawer.performItemClick(null, 2, 2);
        idle();
        assertEquals("No update available", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void failedCheckSavesNothing() throws Exception {
        UpdateChecker checker = new UpdateChecker(app);
        checker.execute();
        idle();
        // Nothing listens on setUp's proxy port, so the check fails and stays due.
        assertTrue(checker.isCheckDue());
        assertNull(nextStarted());
    }

    @Test
    public void updateScreenButtonsAndHomeClose() {
        UpdateActivity screen = Robolectric.setupActivity(UpdateActivity.class);
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("market://details?id=com.pelnebex.androidftpserver", nextStarted().getDataString());
        assertTrue(screen.isFinishing());

        screen = Robolectric.setupActivity(UpdateActivity.class);
        screen.findViewById(R.id.btnSkip).performClick();
        assertTrue(screen.isFinishing());

        screen = Robolectric.setupActivity(UpdateActivity.class);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
