package com.pelnebex.androidftpserver;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toolbar;

@SuppressWarnings("deprecation")
public class ToolbarActivity extends AppCompatActivity {
    protected Context context = this;
    protected Toolbar toolbar;

    protected void setupToolbar(int titleRes, boolean showHomeAsUp) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        setTitle(titleRes);
        getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    protected void setupCommon() {
        PreferenceManager.setDefaultValues(this, R.xml.setting_pref, false);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }
}
