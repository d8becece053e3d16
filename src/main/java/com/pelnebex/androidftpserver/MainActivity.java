/*
 * Drives the home screen of an FTP server app built on Apache FtpServer. A tap on the server
 * button starts or stops the server. The button's tag string, "on" or "off", is the shared state
 * that finish, back-press and the settings drawer item check before letting the user leave or
 * change settings. startServer rebuilds a one-user properties file from shared preferences, binds
 * a listener on the configured port with a passive port range just above it, and then fills the
 * info views. Drawer taps go through handleNavigationItem, and the lifecycle callbacks stop the
 * server and release the optional partial wake lock.
 */
package com.pelnebex.androidftpserver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.SaltedPasswordEncryptor;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.http.conn.util.InetAddressUtils;

import com.pelnebex.androidftpserver.analytics.Analytics;
import com.pelnebex.androidftpserver.update.UpdateChecker;

@SuppressWarnings("deprecation")
public class MainActivity extends ToolbarActivity implements View.OnClickListener {
    
    /**
     * Is both the toggle control and the server-state flag. Its tag is compared as text in
     * onClick, handleNavigationItem, finish and onBackPressed, so every start or stop path must
     * update the tag and the drawable together.
     */
    ImageView serverButton;
    TextView ipAddressView;
    /**
     * These four views are made visible only after a start succeeds, and are hidden again by the
     * stop dialog.
     */
    TextView usernameView;
    TextView passwordView;
    TextView dirView;
    TextView readOnlyView;

    /**
     * Stays null until the first start reaches createServer; each later start replaces it with a
     * new server instance.
     */
    FtpServer ftpServer;
    /**
     * Assigned at the top of startServer and reused by the stop dialog.
     */
    SharedPreferences preferences;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null unless a start ran with the wake-lock preference on. It is released from the stop
     * dialog, onStop and onDestroy, each guarded by isHeld.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * The same list instance is handed to the user on every start, so startServer clears it first.
     */
    private List<Authority> permissions = new ArrayList<>();
    private String logTag = getClass().getSimpleName();

    /**
     * Limits device-info reporting to one attempt per activity instance.
     */
    boolean statsReported = false;

    /**
     * Get IP address from first non-localhost interface
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return address or empty string
     */
    private static String getLocalIpAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are walked in enumeration order and the first match
            // returns, so with two non-loopback interfaces the result depends on the order the
            // system lists them.
            for (Iterator<NetworkInterface> networkInterfaceIterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); networkInterfaceIterator.hasNext(); ) {
                NetworkInterface networkInterface = networkInterfaceIterator.next();

                for (Iterator<InetAddress> inetAddressIterator = Collections.list(networkInterface.getInetAddresses()).iterator(); inetAddressIterator.hasNext(); ) {
                    InetAddress inetAddress = inetAddressIterator.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        // Upper-casing only changes the hex letters of IPv6 text, e.g. fe80::1
                        // becomes FE80::1; dotted IPv4 text is unchanged.
                        String ip = inetAddress.getHostAddress().toUpperCase(Locale.US);

                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);

                        if (useIPv4) {
                            if (isIPv4)
                                return ip;
                        } else {
                            if (!isIPv4) {
                                // Example: "FE80::1%WLAN0" has '%' at index 7, so "FE80::1" is
                                // returned.
                                int delim = ip.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? ip : ip.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // for now eat exceptions
        }
        // Reached when no address matches or the walk threw. startServer passes this empty string
        // on as the passive address and into the displayed URL.
        return "";
    }

    /**
     * The options icon and the info box toggle the drawer. Every other view registered in
     * onCreate, which is only the server button, acts as start or stop depending on the button's
     * tag.
     */
    public void onClick(View v) {
        if ((R.id.ivOption != v.getId()) && (R.id.infobox != v.getId())) {
            if ("off".equalsIgnoreCase(serverButton.getTag().toString())) {
                // Wi-Fi is checked first and starts at once. Mobile data asks for confirmation
                // first. With neither, only a warning is shown.
                if (this.isWifiConnected()) {
                    Analytics.trackEvent(this.context, "Server State", "Start Server", "WiFi On");
                    startServer();
                    // These early returns keep the no-connection warning below from also appearing
                    // after a start or the confirmation dialog.
                    return;
                } else if (isMobileConnected()) {
                    Analytics.trackEvent(this.context, "Server State", "Start Server Confirm", "Mobile Packet Data On");
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Warning")
                            .setMessage("You are connected with Mobile Packet Data. Transferring files may cost money. Connect with WiFi to use it locally.")
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Analytics.trackEvent(context, "Server State", "Start Server", "Mobile Packet Data");
                                    startServer();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();

                    return;
                }

                // Reached only when neither Wi-Fi nor mobile reports CONNECTED, so the server is
                // not started.
                Analytics.trackEvent(this.context, "Server State", "Start Server", "No Internet");
                new AlertDialog.Builder(this)
                        .setTitle("Warning")
                        .setMessage("Connect with WiFi to use this application.")
                        .setPositiveButton("Close", null)
                        .create()
                        .show();

            } else if ("on".equalsIgnoreCase(serverButton.getTag().toString())) {
                // Stopping always goes through a confirmation dialog, because stop() cancels
                // active transfers.
                Analytics.trackEvent(this.context, "Server State", "Stop Server", "Main button");
                new AlertDialog.Builder(this)
                        .setTitle("Stop server")
                        .setMessage("If you stop server now, all active transfer(s) will be cancelled")
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Analytics.trackEvent(context, "Server State", "Stop Server", "Shutdown");
                                ftpServer.stop();
                                if (preferences.getBoolean("keep_awake", false)) {
                                    if (wakeLock.isHeld())
                                        wakeLock.release();
                                }
                                // Resetting the tag to "off" lets the next tap start again and
                                // unblocks finish, back-press and settings.
                                serverButton.setBackgroundResource(R.drawable.off);
                                serverButton.setTag("off");

                                usernameView.setVisibility(View.GONE);
                                passwordView.setVisibility(View.GONE);
                                dirView.setVisibility(View.GONE);
                                readOnlyView.setVisibility(View.GONE);
                                ipAddressView.setText(getString(R.string.ftp_url));
                                ipAddressView.setTextColor(getResources().getColor(R.color.ics_blue));
                            }
                        })
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Analytics.trackEvent(context, "Server State", "Stop Server", "Cancel");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            }
        } else {
            // Reached only for the options icon and the info box.
            if (drawerLayout.isDrawerOpen(drawerList)) {
                Analytics.trackEvent(this.context, "Navigation", "Nav Button", "Open drawer");
                drawerLayout.closeDrawer(drawerList);
            } else {
                Analytics.trackEvent(this.context, "Navigation", "Nav Button", "Close drawer");
                drawerLayout.openDrawer(drawerList);
            }

        }
    }

    /**
     * Each start rebuilds the user, listener and data-connection settings from the current
     * preferences. Any exception is caught at the end and shown as a toast. Because the button tag
     * and views are updated only after ftpServer.start(), a failure anywhere leaves the UI showing
     * "off".
     */
    final void startServer() {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // First lets generate a user property file
            File userPropertyFile = new File(getApplicationContext().getFilesDir() + "/myusers.properties");

            // Deleting and recreating the file starts the user store empty, so a user saved under
            // an earlier username is not carried into this run.
            if (userPropertyFile.exists()) {
                userPropertyFile.delete();
            }

            //noinspection ResultOfMethodCallIgnored
            userPropertyFile.createNewFile();

            //Generate a user property file
            PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
            userManagerFactory.setFile(userPropertyFile);
            // With the salted encryptor, passwords are written to the properties file as salted
            // hashes rather than plain text.
            userManagerFactory.setPasswordEncryptor(new SaltedPasswordEncryptor());
            // Now get the user manager from the factory
            UserManager userManager = userManagerFactory.createUserManager();
            BaseUser user = new BaseUser();
            // The name and password fall back to resource defaults when the preference is unset.
            user.setName(preferences.getString(getString(R.string.key_username), getString(R.string.default_username)));
            user.setPassword(preferences.getString(getString(R.string.key_password), getString(R.string.default_password)));
            user.setHomeDirectory(preferences.getString(getString(R.string.key_home_dir), "/mnt/"));

            // Drop permissions granted by an earlier start so the current read-only setting applies
            permissions.clear();
            // Read-only defaults to true. Without the preference the user gets no WritePermission,
            // and Apache FtpServer rejects write commands such as uploads and deletes.
            if (!preferences.getBoolean(getString(R.string.key_read_only), true)) {
                permissions.add(new WritePermission());
            }
            user.setAuthorities(permissions);
            user.setEnabled(true);
            // Writes the single user into the properties file the server will authenticate
            // against.
            userManager.save(user);


            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            DataConnectionConfigurationFactory dataConFactory = new DataConnectionConfigurationFactory();
            // The first non-loopback IPv4 address is what passive-mode replies tell clients to
            // connect to.
            dataConFactory.setPassiveAddress(getLocalIpAddress(true));

            // Set the port of the listener
            String portAsString = preferences.getString(getString(R.string.key_ftp_port), "7272");

            // Example: port "7272" gives the passive range "7273-7283", eleven ports. A
            // non-numeric port preference throws NumberFormatException here, which the catch turns
            // into a toast.
            String dataPortRange = String.valueOf(Integer.parseInt(portAsString) + 1) + "-" + String.valueOf(Integer.parseInt(portAsString) + 11);

            dataConFactory.setPassivePorts(dataPortRange);
            listenerFactory.setPort(Integer.parseInt(portAsString));
            listenerFactory.setDataConnectionConfiguration(dataConFactory.createDataConnectionConfiguration());

            // replace the default listener

            serverFactory.addListener("default", listenerFactory.createListener());

            // Set user manager
            serverFactory.setUserManager(userManager);

            // start the server
            ftpServer = serverFactory.createServer();
            // If the control port cannot be bound, start throws and the catch below reports it
            // before any view is changed.
            ftpServer.start();


            Log.i(logTag, "wake lock enabled: " + preferences.getBoolean(getString(R.string.key_wake_lock), false));
            // A partial wake lock keeps the CPU running with the screen off while clients are
            // connected.
            if (preferences.getBoolean(getString(R.string.key_wake_lock), false)) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleCo FTP Server");
                wakeLock.acquire();
            }

            serverButton.setBackgroundResource(R.drawable.on);
            serverButton.setTag("on");
            // Uses the same IPv4 lookup as the passive address, and the port text as stored in
            // preferences.
            ipAddressView.setText("ftp://" + getLocalIpAddress(true) + ":" + portAsString);
            // Green means Wi-Fi and red means mobile data. If neither is connected, the colour is
            // left as it was.
            if (isWifiConnected()) {
                ipAddressView.setTextColor(Color.parseColor("#008000"));
            } else if (isMobileConnected()) {
                ipAddressView.setTextColor(Color.RED);
            }

            usernameView.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.VISIBLE);
            dirView.setVisibility(View.VISIBLE);
            readOnlyView.setVisibility(View.VISIBLE);

            // Uses the same default of true as the permission check above, so the label matches
            // what the user can actually do.
            if (preferences.getBoolean(getString(R.string.key_read_only), true)) {
                readOnlyView.setText(getString(R.string.msg_read_only_on));
                readOnlyView.setTextColor(Color.parseColor("#008000"));
            } else {
                readOnlyView.setText(getString(R.string.msg_read_only_off));
                readOnlyView.setTextColor(Color.RED);
            }

            usernameView.setText("Username: " + preferences.getString(getString(R.string.key_username), getString(R.string.default_username)));
            passwordView.setText("Password: " + preferences.getString(getString(R.string.key_password), getString(R.string.default_password)));
            dirView.setText("Root Directory: " + preferences.getString(getString(R.string.key_home_dir), getString(R.string.default_home_dir)));


        } catch (Exception e) {
            // Catches every failure from file creation through start, so the activity stays usable
            // and the server stays off.
            e.printStackTrace();
            Toast.makeText(this, "Could not start server: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Configures AppRater with thresholds of 3 launches and 3 days and the preference keys it
     * stores its counters under, then records this launch. It is called once per onCreate.
     */
    private void showRateDialog() {
        AppRater rater = new AppRater(this);
        rater.setLaunchesUntilPrompt(3);
        rater.setDaysUntilPrompt(3);
        rater.setDialogTexts("Rate \"FTP Server\"",
                "Has this app convinced you? We would be very happy if you could rate our application on Google Play. Thanks for your support!",
                "Rate now",
                "Later",
                "No, thanks");
        rater.setPreferenceKeys("app_rater",
                "flag_dont_show",
                "launch_count",
                "first_launch_time");
        rater.onAppLaunched();
    }

    private boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo can return null on devices without that network type, hence the null
        // check before reading the state.
        return mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED;
    }

    private boolean isMobileConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Runs the device-info report on a background thread. The flag is set before the attempt, so a
     * failed report is not retried within this activity instance, and its exceptions are
     * swallowed.
     */
    private void reportAppOpen() {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                if (!statsReported) {
                    statsReported = true;
                    try {
                        Analytics.reportDeviceInfo(context);
                    } catch (Exception ex) {
                        // eat it
                    }
                }
                return null;
            }
        }.execute();
    }

    private void openFacebookPage() {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse("fb://profile/000000000000000"));
        if (getPackageManager().queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            facebookIntent.setData(Uri.parse("https://www.facebook.com/exampleco"));
        }
        startActivity(facebookIntent);
    }

    private void openTwitterPage() {
        Intent intent;
        try {
            // getPackageInfo throws when the app is not installed, which sends control to the
            // web-URL fallback.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleco"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/exampleco"));
        }
        startActivity(intent);
    }

    private void openGooglePlusPage() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://plus.google.com/+ExampleCo/"));
        try {
            // Restricting the intent to the app's package makes startActivity throw when that app
            // is absent. The fallback then opens the same URL with a fresh, unrestricted intent.
            i.setPackage("com.google.android.apps.plus");
            startActivity(i);
        } catch (Exception notFoundEx) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://plus.google.com/+ExampleCo/"));
            startActivity(browserIntent);
        }
    }

    /**
     * The drawer row index selects the action. Any index outside 0 to 7 falls through the switch
     * and does nothing.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleNavigationItem(int itemPosition) {
        String appName = getResources().getString(R.string.app_name);
        switch (itemPosition) {
            case 0:
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Rate");
                // Rate Option
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelnebex.androidftpserver"));
                startActivity(rateIntent);
                break;
            case 1:
                // Settings are blocked while serving because startServer reads the preferences
                // only at start, so edits would not apply to the running server.
                if ("on".equals(serverButton.getTag().toString())) {
                    Toast.makeText(this, R.string.toast_server_on_setting, Toast.LENGTH_SHORT).show();
                } else {
                    Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Open Settings");
                    Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(i);
                }
                break;
            case 2:
                // Check for Updates
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Check for updates");
                // A manual check runs unconditionally, unlike the isCheckDue-gated check in
                // onCreate.
                new UpdateChecker(this).execute();
                break;
            case 3:
                // Share Option
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Share");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am using FTP Server for Android to transfer files to/from computer.\n\nIts amazing and I would recommend you to use it.\nHere is a link to get it from Google PlayStore: http://goo.gl/EXAMPLE");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FTP Server");
                startActivity(Intent.createChooser(shareIntent, "Share \"FTP Server\""));
                break;
            case 4:
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Like us on Facebook");
                openFacebookPage();
                break;
            case 5:
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Follow us on Twitter");
                openTwitterPage();
                break;
            case 6:
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Follow us on Google Plus");
                openGooglePlusPage();
                break;
            case 7:
                Analytics.trackEvent(this.context, "Navigation", "Nav Option", "Write to us");
                //Help mail option
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"android@exampleco.example"});
                try {
                    // If the version name cannot be read, the subject falls back to just the app
                    // name.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback/Bug Report] [" + appName + " v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "]");
                } catch (Exception e) {
                    e.printStackTrace();

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback/Bug Report] [" + appName + "]");
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Please provide exact information if the application is not working as it is expected to work. Please attach screenshot of the page, if possible.\n\nYou can also share the feature(s) you want in next version.\n\nThank you.");

                startActivity(Intent.createChooser(emailIntent, "Send Feedback"));

                break;
        }
    }

    /**
     * The disclaimer uses the activity's private preferences, which onCreate checks. "Don't show
     * again" stores false there, while "OK" only dismisses, so the dialog returns on the next
     * create.
     */
    private void showDisclaimer() {
        new AlertDialog.Builder(context)
                .setTitle("Disclaimer")
                .setMessage("For analytical purpose we log device specific information. The information is limited to device manufacturer and build information only.")
                .setPositiveButton("Don't show again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Analytics.trackEvent(context, "Disclaimer", "Disclaimer displayed", "Do not show again");
                        getPreferences(MODE_PRIVATE).edit().putBoolean("pref_show_disclaimer", false).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Analytics.trackEvent(context, "Disclaimer", "Disclaimer displayed", "OK");
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

        Analytics.trackScreen(this.context, "Disclaimer");
    }

    /**
     * Refuses to close while the tag is "on", so neither the system nor code in this activity can
     * finish it while the server runs. It only shows a toast instead.
     */
    public void finish() {
        if ("on".equals(serverButton.getTag().toString())) {
            Toast.makeText(this, R.string.toast_server_on, Toast.LENGTH_SHORT).show();
        } else {
            super.finish();
        }
    }

    public void onBackPressed() {
        // An open drawer is closed first; a running server blocks exit; otherwise exit needs
        // confirmation.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if ("on".equals(serverButton.getTag().toString())) {
            Toast.makeText(this, R.string.toast_server_on, Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("FTP Server")
                    .setMessage("Do you want to close the application?")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Analytics.trackEvent(context, "Exit App Dialog", "Exit", "Exit");
                            Analytics.trackScreen(context, "Exit App Dialog");
                            // The base back handling calls finish(), which proceeds here because
                            // this branch is reached only when the tag is not "on".
                            MainActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    /**
     * The layout must be set before any findViewById, and setupToolbar must run before the toolbar
     * is handed to the drawer toggle.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(R.string.app_name, false);

        //Check for updates.
        UpdateChecker updateChecker = new UpdateChecker(this);
        // The automatic update check runs only when UpdateChecker reports one is due.
        if (updateChecker.isCheckDue()) {
            updateChecker.execute();
        }
        //Initialize drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerList = (ListView) findViewById(R.id.left_drawer);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,  /* toolbar object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerOpened(View drawerView) {
                setTitle("Options");
                MainActivity.this.supportInvalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                setTitle(getResources().getString(R.string.app_name));
                MainActivity.this.supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // Set the adapter for drawer list view
        drawerList.setAdapter(new DrawerAdapter(this));

        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        // Sets the standard Java networking properties to favour IPv4, matching the IPv4 address
        // used for passive mode and in the URL.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");

        ipAddressView = (TextView) this.findViewById(R.id.tvIpAddress);
        serverButton = (ImageView) this.findViewById(R.id.btnServer);
        // The activity is the click listener for the server button, the options icon and the info
        // box, and onClick tells them apart by view id.
        serverButton.setOnClickListener(this);

        usernameView = (TextView) this.findViewById(R.id.tvUsername);
        passwordView = (TextView) this.findViewById(R.id.tvPassword);
        dirView = (TextView) this.findViewById(R.id.tvDir);
        readOnlyView = (TextView) this.findViewById(R.id.tvReadOnly);

        ImageView optionView = (ImageView) this.findViewById(R.id.ivOption);
        optionView.setOnClickListener(this);


        View infoBoxView = this.findViewById(R.id.infobox);
        infoBoxView.setOnClickListener(this);

        Analytics.trackScreen(this.context, "Home Screen");

        // Each of these runs on every create. The rate prompt's own counters decide whether it
        // actually appears.
        reportAppOpen();
        showRateDialog();
        this.setupCommon();

        if (getPreferences(MODE_PRIVATE).getBoolean("pref_show_disclaimer", true)) {
            showDisclaimer();
        }
    }

    /**
     * Stops a running server and releases any held wake lock before the activity goes away. The
     * wake lock is released whatever the preference says.
     */
    public void onDestroy() {
        if (ftpServer != null) {
            if (!ftpServer.isStopped()) {
                ftpServer.stop();
                serverButton.setBackgroundResource(R.drawable.off);
                serverButton.setTag("off");
                ipAddressView.setText(getString(R.string.ftp_url));
            }
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The toolbar's home button toggles the drawer; every other item goes to the base
            // handling.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawer(drawerList);
                } else {
                    drawerLayout.openDrawer(drawerList);
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    protected void onStart() {
        super.onStart();
    }

    public void onStop() {
        // The wake lock is released here only when no server is running, so a running server keeps
        // the CPU awake while the activity is in the background.
        if (wakeLock != null && (ftpServer == null || ftpServer.isStopped())) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        super.onStop();
    }

    /**
     * A static nested class that holds the activity explicitly. It reaches the activity's private
     * drawer fields and handleNavigationItem, then closes the drawer after each tap.
     */
    static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private final MainActivity activity;

        DrawerItemClickListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.handleNavigationItem(position);
            activity.drawerLayout.closeDrawer(activity.drawerList);
        }
    }

}
