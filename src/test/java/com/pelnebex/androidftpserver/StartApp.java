/*
 * Boots MainActivity with Wi-Fi connected, dismisses any startup dialog with its negative button,
 * taps the server button, then sleeps so the server stays up for outside FTP clients. Screen text
 * is printed before and after the tap. Unlike AppTest it neither runs AsyncTask work inline nor
 * sets http.proxyPort, and asserts nothing.
 */
package com.pelnebex.androidftpserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app: MainActivity on a device with Wi-Fi, the server button tapped, the FTP server
 * kept up for -Dseconds=N (default 60). Run by name: mvn -B test -Dtest=StartApp -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        print(activity);
        // On the disclaimer, negative leaves it to show again next run.
        if (AppTest.latestDialogTitle() != null) {
            AppTest.press(DialogInterface.BUTTON_NEGATIVE);
        }
        activity.findViewById(R.id.btnServer).performClick();
        print(activity);
        // Integer.getInteger reads the seconds system property, default 60; 1000L keeps the
        // product long, so 60 sleeps 60,000 ms.
        Thread.sleep(1000L * Integer.getInteger("seconds", 60));
        controller.pause().stop().destroy();
    }

    private static void print(MainActivity activity) {
        System.out.println("--- " + activity.getTitle() + " --- server " + activity.findViewById(R.id.btnServer).getTag());
        // Starting at the infobox's root view walks the whole window.
        print(activity.findViewById(R.id.infobox).getRootView());
        String title = AppTest.latestDialogTitle();
        if (title != null) {
            System.out.println("[dialog] " + title + ": " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons print their text; other groups are walked child by
        // child.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
