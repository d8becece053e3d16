/*
 * Decides at each app start whether to ask for a rating, keeping a launch count and the first
 * launch time in a private SharedPreferences file. All setters must run before onAppLaunched,
 * which reads their values on each call. The positive and negative buttons set the don't-show flag
 * so later calls return at once; the neutral one restarts the count and the clock.
 */
package com.pelnebex.androidftpserver;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/** Asks for a rating once enough launches and days have passed since the first launch. */
public class AppRater {
    private final Context context;
    /**
     * Unset thresholds stay 0, which makes the very first launch prompt.
     */
    private int launchesUntilPrompt;
    private int daysUntilPrompt;
    private String title, message, rateText, laterText, noThanksText;
    private String prefsFile, dontShowKey, launchCountKey, firstLaunchKey;

    public AppRater(Context context) {
        this.context = context;
    }

    public void setLaunchesUntilPrompt(int launches) {
        launchesUntilPrompt = launches;
    }

    public void setDaysUntilPrompt(int days) {
        daysUntilPrompt = days;
    }

    public void setDialogTexts(String title, String message, String rate, String later, String noThanks) {
        this.title = title;
        this.message = message;
        rateText = rate;
        laterText = later;
        noThanksText = noThanks;
    }

    public void setPreferenceKeys(String prefsFile, String dontShowKey, String launchCountKey, String firstLaunchKey) {
        this.prefsFile = prefsFile;
        this.dontShowKey = dontShowKey;
        this.launchCountKey = launchCountKey;
        this.firstLaunchKey = firstLaunchKey;
    }

    public void onAppLaunched() {
        final SharedPreferences prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // With the flag set, launches are no longer counted either.
        if (prefs.getBoolean(dontShowKey, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // This launch is counted before the comparison, so a first launch compares 1.
        long launches = prefs.getLong(launchCountKey, 0) + 1;
        long firstLaunch = prefs.getLong(firstLaunchKey, 0);
        // 0 means no first launch was saved yet, so this launch starts the clock.
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        // Saved before the check, so the count advances whether or not the dialog shows.
        prefs.edit().putLong(launchCountKey, launches).putLong(firstLaunchKey, firstLaunch).apply();

        // 24L keeps the product long; as int it would overflow past about 24.8 days. Example: 3
        // days is 259,200,000 ms after the first launch.
        if (launches >= launchesUntilPrompt && now >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(rateText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean(dontShowKey, true).apply();
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        }
                    })
                    .setNeutralButton(laterText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Resetting to 0 and now makes both thresholds start over from the
                            // next launch.
                            prefs.edit().putLong(launchCountKey, 0).putLong(firstLaunchKey, System.currentTimeMillis()).apply();
                        }
                    })
                    .setNegativeButton(noThanksText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean(dontShowKey, true).apply();
                        }
                    })
                    .show();
        }
    }
}
