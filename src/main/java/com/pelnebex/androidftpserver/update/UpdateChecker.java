/*
 * Fetches the latest published version from a remote endpoint on a background thread and compares
 * it with the installed version code on the UI thread. If the published version is higher it opens
 * UpdateActivity; otherwise it may show a toast. The time of the last accepted response is kept in
 * default shared preferences under one key. handleVersionInfo writes that key, and isCheckDue
 * reads it to limit checks to one per day. The task itself never calls isCheckDue, so callers test
 * it before executing.
 */
package com.pelnebex.androidftpserver.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.pelnebex.androidftpserver.analytics.Analytics;

public class UpdateChecker extends AsyncTask<Void, Void, JSONObject> {
    private boolean checkDue = true;
    private final String lastRequestKey = "pref_last_request_on";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int.
     */
    private final int checkIntervalMs = 1000 * 60 * 60 * 24; //1 day
    private Context context;
    private SharedPreferences prefs;

    public UpdateChecker(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return fetchVersionInfo(voids);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        handleVersionInfo(result);
    }

    protected JSONObject fetchVersionInfo(Void... voids) {
        JSONObject response = null;
        try {
            URL url = new URL("http://updates.example/appinfo/detail?app_code=1005");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(false);
            conn.setConnectTimeout(60000);

            String responseStr = Analytics.readStream(conn.getInputStream());
            response = new JSONObject(responseStr);
        } catch (Exception e) {
            // a failed request leaves the response null
        }
        return response;
    }

    protected void handleVersionInfo(JSONObject response) {
        try {
            // A lookup failure returns -1, which skips all handling, including the timestamp
            // write.
            if (getInstalledVersionCode() > 0) {
                if (response != null && response.has("info")) {
                    JSONObject info = response.getJSONObject("info");
                    if (info != null && info.has("curr_ver")) {
                        String curr_code = info.getString("curr_ver");
                        if (curr_code != null) {
                            // A non-numeric value throws here, is caught below, and skips the
                            // timestamp write.
                            int publishedVersion = Integer.parseInt(curr_code);
                            if (publishedVersion > getInstalledVersionCode()) {
                                Intent intent = new Intent(context, UpdateActivity.class);
                                context.startActivity(intent);
                            } else if (prefs.getLong(lastRequestKey, 0) > 0) {
                                Toast.makeText(context, "No update available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // This runs whenever the response has "info", even if "curr_ver" is absent,
                    // and so restarts the one-day interval.
                    prefs.edit().putLong(lastRequestKey, System.currentTimeMillis()).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isCheckDue() {
        // With no stored time the default 0 makes the difference equal to the current epoch time,
        // so the first check is always due.
        checkDue = (System.currentTimeMillis() - prefs.getLong(lastRequestKey, 0)) > checkIntervalMs;
        return checkDue;
    }


    public int getInstalledVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception ex) {
            // A negative code makes handleVersionInfo do nothing.
            return -1;
        }
    }
}
