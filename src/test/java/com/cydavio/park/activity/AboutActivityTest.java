/*
 * Checks the about screen against the test backend. It shows the installed version name. Tapping
 * the update row asks the server, which the test sets up twice: the first answer leads only to a
 * toast, and after the server's values change, the second opens the new-version dialog with its
 * title.
 */
package com.cydavio.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.cydavio.park.ParkTestBase;
import com.cydavio.park.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J16: the installed version name, and the update row asks the server. */
public class AboutActivityTest extends ParkTestBase {

    @Test
    public void showsTheVersionAndChecksForAnUpdate() throws Exception {
        AboutActivity about = launch(AboutActivity.class);
        assertEquals("版本号：1.0.0", ((TextView) about.findViewById(R.id.version_name_tv)).getText().toString());

        // The server's version is changed before each tap, so the same row is checked for both
        // outcomes.
        server.setVersion(100, 90);
        about.findViewById(R.id.update_version_layout).performClick();
        waitFor(() -> lastToast() != null);
        assertEquals("当前已是最新版本", lastToast());

        server.setVersion(101, 90);
        about.findViewById(R.id.update_version_layout).performClick();
        // The check runs off the main thread, so the test polls until a dialog has been shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
    }
}
