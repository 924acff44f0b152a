/*
 * Drives the launcher download flow end to end under Robolectric, against a local HTTP server from
 * DownloadServer. One test follows the good path: the apply button, the offer dialog, the check,
 * the progress notification and the installer intent. It then checks the saved file and the
 * preferences. The other test forces each failure and expects its own toast. Background threads
 * answer through main-thread messages, so runUntil pumps the paused main looper until a condition
 * holds.
 */
package com.qihoo360.launcher.theme.ic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.launcher.theme.green.R;

import stub.DownloadServer;
import unnamed.DownloadRecord;
import unnamed.LauncherUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Expected hex MD5 of stubs/launcher.apk; the good path reads it back from preferences, and
     * the failure test passes it as the valid checksum.
     */
    private static final String MD5 = "714110ef0689c9404eca8b47bff71520";
    private HttpServer server;
    private ThemesActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly launched activity.
        activity = ThemesActivityTest.launch();
    }

    @After
    public void tearDown() {
        // The server is null when a test fails before starting one; stop(0) frees the port at once
        // for the next test.
        if (server != null)
            server.stop(0);
    }

    // Runs the main thread's due messages one at a time until the condition holds
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Polls for up to 20 seconds of wall time, because the download threads run for real while
        // main-thread messages wait to be run by hand.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Sleeping when nothing is due lets the background threads progress; running one task
            // at a time lets the condition be checked between messages.
            if (looper.isIdle())
                Thread.sleep(10);
            else
                looper.runOneTask();
            if (condition.getAsBoolean())
                return;
        }
        fail("timed out; toast " + ShadowToast.getTextOfLatestToast());
    }

    private static boolean toastIs(int text) {
        // Compares against the resource text, so it passes only when the latest toast shows
        // exactly that string.
        return ShadowToast.shownToastCount() > 0
                && ShadowToast.getTextOfLatestToast().toString().equals(RuntimeEnvironment.getApplication().getString(text));
    }

    private Notification[] notifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void applyWithoutLauncherDownloadsItAndOpensTheInstaller() throws Exception {
        // Storage must report mounted, or the downloader fails with ERROR_SAVE_FILE before
        // connecting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server must be running before OK is pressed, since the check request goes out from
        // that click.
        server = DownloadServer.start(DownloadServer.PORT, Paths.get("stubs/launcher.apk"));
        // No launcher is installed here, so apply leads to the download offer.
        activity.findViewById(R.id.theme_apply_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_launcher_msg), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check's progress dialog is created on the main thread after OK, and runUntil pumps
        // until it exists.
        runUntil(() -> activity.progressDialog != null);
        assertEquals(activity.getString(R.string.download_checking), shadowOf(activity.progressDialog).getMessage().toString());

        // One notification shows that the download has started and reports progress.
        runUntil(() -> notifications().length == 1);
        assertTrue(toastIs(R.string.download_download_start));
        View content = notifications()[0].contentView.apply(activity, null);
        assertEquals(activity.getString(R.string.download_title),
                ((TextView) content.findViewById(R.id.file_downloading_message)).getText().toString());
        // The progress bar works in percent, matching DownloadSession's range of 0 to 100.
        assertEquals(100, ((ProgressBar) content.findViewById(R.id.file_downloading_progress)).getMax());

        // Once the installer has started, the test expects the finish toast shown and the
        // notification gone.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        File file = LauncherUtils.getUpgradeFile("launcher.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer gets the saved file, named after the last segment of the record's URL.
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(toastIs(R.string.download_download_finish));
        assertEquals(0, notifications().length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/launcher.apk")), Files.readAllBytes(file.toPath()));
        // Download state is saved under this preferences name: the checksum, the file name and a
        // positive timestamp.
        SharedPreferences preferences = activity.getSharedPreferences("launcher_theme_green_preferences", 0);
        assertEquals(MD5, preferences.getString("last_downloading_checksum", null));
        assertEquals("launcher.apk", preferences.getString("last_downloading_filename", null));
        assertTrue(preferences.getLong("last_downloading_timestamp", 0) > 0);
    }

    /**
     * Skips the check by storing a record and sending message 3 directly, as checkDownload does
     * after a good answer. It then waits for the expected toast and requires that no notification
     * remains.
     */
    private void download(String url, String md5, int expectedToast) throws InterruptedException {
        ThemesActivity.setDownloadRecord(activity, new DownloadRecord(url, md5));
        ThemesActivity.getHandler(activity).sendEmptyMessage(3);
        runUntil(() -> toastIs(expectedToast));
        assertEquals(0, notifications().length);
    }

    @Test
    public void failuresEndInTheirOwnToast() throws Exception {
        // No server: the check fails, and its progress dialog goes
        activity.findViewById(R.id.theme_apply_single).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> toastIs(R.string.download_checking_error));
        // A failed check must also hide its progress dialog.
        assertFalse(activity.progressDialog.isShowing());

        // Storage not writable (the device starts with it removed)
        String base = "http://localhost:" + DownloadServer.PORT + "/";
        // No server runs yet, but the storage check comes before any connection, so the save-file
        // error is the one expected.
        download(base + "launcher.apk", MD5, R.string.download_error_savefile);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = DownloadServer.start(DownloadServer.PORT, Paths.get("stubs/launcher.apk"));
        // A file name the server is not given is expected to end in the download_error_connection
        // toast.
        download(base + "missing.apk", MD5, R.string.download_error_connection);
        // Downloads the real file against a checksum it does not have, so the digest check fails
        // and the file is expected to be deleted.
        download(base + "launcher.apk", "0123456789abcdef0123456789abcdef", R.string.download_error_validatefile);
        assertFalse(LauncherUtils.getUpgradeFile("launcher.apk").exists());
    }
}
