/*
 * Base activity helpers: setupToolbar makes the layout's toolbar the action bar, so it must run
 * after the content view is set; setupCommon writes setting_pref defaults without replacing stored
 * values.
 */
package com.pelnebex.androidftpserver;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

@SuppressWarnings("deprecation")
public class ToolbarActivity extends AppCompatActivity {
    protected Context context = this;
    protected Toolbar toolbar;

    protected void setupToolbar(int titleRes, boolean showHomeAsUp) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(titleRes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    protected void setupCommon() {
        PreferenceManager.setDefaultValues(this, R.xml.setting_pref, false);
    }
}
