package com.pelnebex.androidftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {
    @Test
    public void optionIconInfoBoxHomeAndNavigationButtonToggleDrawer() {
        MainActivity activity = launch().get();
        View drawer = activity.findViewById(R.id.left_drawer);
        View[] toggles = {activity.findViewById(R.id.ivOption), activity.findViewById(R.id.infobox)};
        for (View toggle : toggles) {
            toggle.performClick();
            assertEquals(View.VISIBLE, drawer.getVisibility());
            assertEquals("Options", activity.getActionBar().getTitle());
            toggle.performClick();
            assertEquals(View.GONE, drawer.getVisibility());
            assertEquals("FTP Server", activity.getActionBar().getTitle());
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        activity.toolbar.getChildAt(1).performClick(); // the navigation button
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void itemsStartTheirIntents() throws Exception {
        MainActivity activity = launch().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.pelnebex.androidftpserver", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.performItemClick(null, 3, 3);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        for (int position = 4; position <= 6; position++) {
            drawer.performItemClick(null, position, position);
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }
        drawer.performItemClick(null, 7, 7);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[Feedback/Bug Report] [FTP Server v1.0]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backClosesDrawerKeepsRunningServerElseAsksToExit() {
        network(ConnectivityManager.TYPE_WIFI, true);
        MainActivity activity = launch().get();
        View drawer = activity.findViewById(R.id.left_drawer);
        activity.findViewById(R.id.ivOption).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());

        activity.findViewById(R.id.btnServer).performClick();
        activity.onBackPressed();
        activity.finish();
        assertEquals(activity.getString(R.string.toast_server_on), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnServer).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        activity.onBackPressed();
        assertEquals("FTP Server", latestDialogTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
