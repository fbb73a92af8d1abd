package com.cydavio.park;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (not a test): the park backend from stubs/, then the app as Android starts it,
 * App from the manifest and then the launcher activity, with Robolectric as the host. Prints each
 * screen it reaches with its visible texts, for a first start and for the next one.
 * Run: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends ParkTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend: park server on 127.0.0.1:" + server.getPort());
        for (String run : new String[]{"first start", "next start"}) {
            System.out.println("== " + run);
            Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            Activity screen = launch(launcher);
            while (true) {
                System.out.println("screen: " + screen.getClass().getSimpleName() + "  [" + screenText(screen.getWindow().getDecorView()) + "]");
                Intent next;
                try {
                    next = nextStarted(screen, 3000);
                } catch (AssertionError stays) {
                    break;
                }
                screen = launch(next);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: [" + screenText(dialog.getWindow().getDecorView()) + "]");
                dialog.dismiss();
            }
        }
    }
}
