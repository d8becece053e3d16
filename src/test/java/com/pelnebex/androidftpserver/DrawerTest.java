/*
 * Drives the navigation drawer of a launched MainActivity: the controls that open and close it,
 * the intents its rows start, and how back acts on the drawer, a running server and the exit
 * prompt. isOpen settles each slide before a check, and each getNextStartedActivity call takes one
 * started intent off the queue.
 */
package com.pelnebex.androidftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {
    @Test
    public void optionIconInfoBoxHomeAndNavigationButtonToggleDrawer() {
        MainActivity activity = launch().get();
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.left_drawer);
        // Both views toggle the same drawer; each is checked open then shut, with the title
        // switching between Options and FTP Server.
        View[] toggles = {activity.findViewById(R.id.ivOption), activity.findViewById(R.id.infobox)};
        for (View toggle : toggles) {
            toggle.performClick();
            assertTrue(isOpen(layout, drawer));
            assertEquals("Options", activity.getSupportActionBar().getTitle());
            toggle.performClick();
            assertFalse(isOpen(layout, drawer));
            assertEquals("FTP Server", activity.getSupportActionBar().getTitle());
        }
        // Home opens the closed drawer; the toolbar's navigation button, found by its drawer_open
        // description, shuts it.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(isOpen(layout, drawer));
        ArrayList<View> navigationButton = new ArrayList<>();
        activity.toolbar.findViewsWithText(navigationButton, activity.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        navigationButton.get(0).performClick();
        assertFalse(isOpen(layout, drawer));
    }

    /** Runs the drawer's slide to its end, as the frames that Robolectric doesn't draw would. */
    private static boolean isOpen(DrawerLayout layout, View drawer) {
        // 100 frames of 16 ms advance the clock 1.6 s, enough for a slide in either direction to
        // finish.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer one step per frame, as a drawing pass would.
            layout.computeScroll();
        }
        return layout.isDrawerOpen(drawer);
    }

    @Test
    public void itemsStartTheirIntents() throws Exception {
        MainActivity activity = launch().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Rows 1 and 2, settings and the update check, are tested in FtpServerTest and UpdateTest.
        drawer.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.pelnebex.androidftpserver", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.performItemClick(null, 3, 3);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share row starts a chooser whose wrapped intent is the ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        for (int position = 4; position <= 6; position++) {
            drawer.performItemClick(null, position, position);
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
        drawer.performItemClick(null, 7, 7);
        // The feedback row also wraps its mail intent in a chooser, so the subject is read from
        // the wrapped intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[Feedback/Bug Report] [FTP Server v1.0]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backClosesDrawerKeepsRunningServerElseAsksToExit() {
        network(ConnectivityManager.TYPE_WIFI, true);
        MainActivity activity = launch().get();
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.left_drawer);
        activity.findViewById(R.id.ivOption).performClick();
        assertTrue(isOpen(layout, drawer));
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        assertFalse(isOpen(layout, drawer));

        activity.findViewById(R.id.btnServer).performClick();
        // While the server runs, neither back nor finish ends the activity, and the server-on
        // toast is shown.
        activity.onBackPressed();
        activity.finish();
        assertEquals(activity.getString(R.string.toast_server_on), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnServer).performClick();
        // Confirming the stop prompt turns the server off, so the next back reaches the exit
        // prompt.
        press(DialogInterface.BUTTON_POSITIVE);

        activity.onBackPressed();
        assertEquals("FTP Server", latestDialogTitle());
        // Negative on the exit prompt keeps the activity; positive then finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
