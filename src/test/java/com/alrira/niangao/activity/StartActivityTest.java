/*
 * Tests the launcher and the startup prompts the main screen builds from start data. These are an
 * update dialog, a notice dialog remembered by its version, and an update download handed to the
 * package installer after a storage permission is granted. A forced update must not be
 * dismissable, and a denied permission must lead to app settings. The start data is a JSON file
 * whose path is passed through the niangao.start system property, which is cleared after each
 * test.
 */
package com.alrira.niangao.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alrira.niangao.R;
import com.alrira.niangao.util.AppTestCase;
import com.alrira.niangao.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class StartActivityTest extends AppTestCase {

    /**
     * Writes start data with the given latest app version, force flag and notice version to a temp
     * file deleted at JVM exit, then points the property at it. The update and notice texts are
     * fixed so the tests can match dialog titles.
     */
    private static void startData(int apkVersion, boolean force, int adVersion) throws Exception {
        File file = File.createTempFile("start", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "{\"updateData\":{\"apkVersion\":" + apkVersion + ",\"forceUpdate\":" + force
                + ",\"apkUrl\":\"\",\"updateTitle\":\"发现新版本\",\"updateDesc\":\"修复\"},\"adData\":{\"adTitle\":\"公告\","
                + "\"adDesc\":\"新功能\",\"adType\":\"\",\"adButton\":\"知道了\",\"adPackage\":\"\",\"adVersion\":" + adVersion
                + "},\"shareData\":{}}");
        System.setProperty("niangao.start", file.getPath());
    }

    /**
     * Clears the property so start data from one test cannot reach the next.
     */
    @After
    public void clearStartData() {
        System.clearProperty("niangao.start");
    }

    /**
     * Returns the most recent alert dialog; when two are shown, it is the later one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherOpensMainWithUpdatePromptAndNotice() throws Exception {
        // Version 2 raises the update prompt, while version 1 in the last test does not. Notice
        // version 1 counts as unseen because no adVersion has been saved yet.
        startData(2, false, 1);
        StartActivity launcher = start(StartActivity.class);
        Intent next = started(launcher);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        start(MainActivity.class, next);
        // Both dialogs appear: the first one shown is the update prompt and the latest is the
        // notice.
        assertEquals("发现新版本", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle());
        assertEquals("公告", shadowOf(dialog()).getTitle());
        assertEquals("新功能", shadowOf(dialog()).getMessage());
        // Dismissing the notice with its negative button saves its version, which is what stops it
        // from showing again in the last test.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, SharedPreferencesUtils.getParam(context, "adVersion", 0));
    }

    @Test
    public void updateDownloadIsHandedToInstaller() throws Exception {
        startData(2, false, 0);
        MainActivity main = launch();
        // Accepting the update first asks for storage write permission. The test grants it on the
        // shadow application and then delivers the permission result by hand.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A download dialog shows while the file loads. After settling, the installer intent must
        // point at a non-empty file and the dialog must be gone.
        assertEquals("正在下载", shadowOf(dialog()).getTitle());
        settle();
        Intent install = started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void forcedUpdateCannotBePutOff() throws Exception {
        startData(2, true, 0);
        launch();
        // A forced update dialog cannot be cancelled, and its put-off button is hidden.
        assertFalse(shadowOf(dialog()).isCancelable());
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void deniedPermissionLeadsToAppSettings() throws Exception {
        startData(2, false, 0);
        MainActivity main = launch();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // A denied result brings up a dialog whose yes button opens the app's details settings and
        // finishes the main screen.
        main.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少必要权限", ((TextView) dialog().findViewById(R.id.dialog_title)).getText());
        dialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(main).getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noPromptForCurrentVersionNorSeenNotice() throws Exception {
        // The saved notice version equals the one in the data, and app version 1 does not trigger
        // the update prompt, so no dialog is shown at all.
        SharedPreferencesUtils.setParam(context, "adVersion", 1);
        startData(1, false, 1);
        launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
