/*
 * Covers what launches show: the main screen with the server off, one device report, the
 * disclaimer until its positive button, and AppRater's prompt via the app_rater file. Each launch
 * builds a new MainActivity over the same preferences, so counts and flags carry across launches.
 */
package com.pelnebex.androidftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void launchShowsMainScreenAndDisclaimerUntilDontShowAgain() {
        MainActivity activity = launch().get();
        assertEquals("FTP Server", activity.getSupportActionBar().getTitle());
        assertEquals("off", activity.findViewById(R.id.btnServer).getTag());
        assertEquals(activity.getString(R.string.ftp_url), ((TextView) activity.findViewById(R.id.tvIpAddress)).getText());
        // Exactly one device report is logged for the first launch.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.startsWith("device: ")).count());
        assertEquals("Disclaimer", latestDialogTitle());
        // Negative lets the disclaimer return next launch; positive stops it.
        press(DialogInterface.BUTTON_NEGATIVE);

        launch();
        assertEquals("Disclaimer", latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        launch();
        assertNull(latestDialogTitle());
    }

    @Test
    public void ratePromptWaitsForLaunchesAndDays() {
        // With the disclaimer off, the rating prompt is the only dialog left.
        app.getSharedPreferences("MainActivity", 0).edit().putBoolean("pref_show_disclaimer", false).apply();
        SharedPreferences rater = app.getSharedPreferences("app_rater", 0);
        launch();
        launch();
        launch();
        assertNull(latestDialogTitle());

        // Three fresh launches were not enough; moving the first launch back 3 days makes the
        // fourth prompt.
        rater.edit().putLong("first_launch_time", System.currentTimeMillis() - 3 * DAY).apply();
        launch();
        assertEquals("Rate \"FTP Server\"", latestDialogTitle());
        press(DialogInterface.BUTTON_NEUTRAL);
        rater.edit().putLong("first_launch_time", System.currentTimeMillis() - 3 * DAY).apply();
        // Later restarted the count, so one launch is not enough even with 3 days passed; two more
        // bring the prompt back.
        launch();
        assertNull(latestDialogTitle());
        launch();
        launch();
        assertEquals("Rate \"FTP Server\"", latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.pelnebex.androidftpserver",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Rate set the don't-show flag, so no prompt follows.
        launch();
        assertNull(latestDialogTitle());
    }
}
