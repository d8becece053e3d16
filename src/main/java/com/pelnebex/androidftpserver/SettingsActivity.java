/*
 * Shows the preference screen defined in setting_pref and logs a "Settings" screen view;
 * MainActivity.startServer reads these values on its next start.
 */
package com.pelnebex.androidftpserver;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pelnebex.androidftpserver.analytics.Analytics;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_pref);

        Analytics.trackScreen(this, "Settings");
    }

}
