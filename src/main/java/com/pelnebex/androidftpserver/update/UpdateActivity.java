/*
 * Shows a screen that prompts the user to update the app, recording the screen view for analytics.
 * Each of its two buttons logs an event first: skip closes the screen, and update opens the app's
 * store listing through a market URI and then closes. The toolbar's home item also closes the
 * screen.
 */
package com.pelnebex.androidftpserver.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.pelnebex.androidftpserver.R;
import com.pelnebex.androidftpserver.ToolbarActivity;
import com.pelnebex.androidftpserver.analytics.Analytics;

public class UpdateActivity extends ToolbarActivity {
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        //setup toolbar
        setupToolbar(R.string.title_activity_update, true);


        Analytics.trackScreen(context, "Update Screen");
        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(context, "Update", "skip", "skip");
                finish();
            }
        });
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(context, "Update", "update", "update");

                // The market scheme is handled by whichever installed app claims it, normally the
                // store app, which opens this package's details page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.pelnebex.androidftpserver"));
                startActivity(intent);
                // Finishing after the launch keeps the prompt off the back stack, so returning
                // from the store does not show it again.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // True is returned for every item, so any menu item counts as handled even though only
        // home does something.
        return true;
    }
}
