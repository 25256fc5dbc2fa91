/*
 * Starts the app the way a user would and prints its first screen. A stub server listens on the
 * port the proxy settings name, the manifest's launcher intent is resolved and its activity built,
 * and the main looper runs until idle. Then every visible TextView in the window is printed with
 * its resource id, text and hint. The server is closed even when launching fails.
 */
package com.lanrivel.evoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app as its users do, under its host: the replacement server up, the manifest's
 * launcher activity started by Robolectric, and what its screen shows printed.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // http.proxyPort is the same port the app's traffic is proxied to, so the app's requests
        // reach this server.
        StubServer server = new StubServer(Integer.getInteger("http.proxyPort"));
        try {
            // The launcher activity comes from the manifest, not from a hard-coded class.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Unchecked cast: the class named by the launch intent's component is taken to be an
            // Activity.
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            // Runs main-thread work the screen posted during setup, so posted updates show in the
            // dump.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screen.getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView(), activity);
        } finally {
            server.close();
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, since the return comes before the recursion.
     */
    private static void print(View view, Activity activity) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views without an id print no "#name"; the rest print their resource entry name.
            String id = view.getId() == View.NO_ID ? "" : " #" + activity.getResources().getResourceEntryName(view.getId());
            // EditTexts and Buttons are TextViews too, so they print; the hint is added only when
            // one is set.
            System.out.println("  " + view.getClass().getSimpleName() + id + ": \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " (hint \"" + text.getHint() + "\")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
