/*
 * Tests App: its startup builds the database, it keeps launched activities so it can look them up
 * and finish them all on exit, and its default uncaught exception handler writes a crash log
 * before exiting.
 */
package com.cydavio.park.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.activity.AboutActivity;
import com.cydavio.park.activity.GuideActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J18: App builds the database and the activity stack; exit and a crash finish it. */
public class AppTest extends com.cydavio.park.ParkTestBase {

    @Test
    public void appBuildsTheDatabaseAndExitFinishesEveryActivity() {
        // Checked before any activity launches, so the database comes from application startup.
        assertTrue(app().getDatabasePath("nonlyou.db").exists());
        final Activity guide = launch(GuideActivity.class);
        final Activity about = launch(AboutActivity.class);
        // getActivity returns the instance App holds for that class.
        assertEquals(guide, App.getInstance().getActivity(GuideActivity.class));
        expectExit(new Runnable() {
            @Override
            public void run() {
                App.getInstance().exitApplication();
            }
        });
        assertTrue(guide.isFinishing() && about.isFinishing());
    }

    @Test
    public void aCrashIsLoggedThenTheAppExits() throws Exception {
        final Activity guide = launch(GuideActivity.class);
        expectExit(new Runnable() {
            @Override
            public void run() {
                // The handler is called directly instead of throwing, so the test thread keeps
                // running while expectExit catches the app's exit.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            }
        });
        String logs = "";
        // Every file in the crash log folder is read, since the log's file name isn't known.
        for (File log : new File(App.getInstance().getCrashLogDir()).listFiles()) {
            logs += new String(Files.readAllBytes(log.toPath()));
        }
        assertTrue(logs, logs.contains("IllegalStateException: boom"));
        assertTrue(guide.isFinishing());
    }
}
