/*
 * Drives MainActivity's start-up under Robolectric and checks where it leads. A refused storage
 * permission ends at a toast. A failed or empty update check, or a declined update, leads to
 * LoginActivity. An accepted update downloads the package and still ends at login, and a saved,
 * agreed LaunchState leads to TestActivity. Tests that need another server answer rewrite
 * update.json in JobSupport.SERVER_DATA and put the old bytes back in a finally block, so the next
 * test sees the original file.
 */
package com.rallavia.jp2011;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.rallavia.jp2011.act.LoginActivity;
import com.rallavia.jp2011.act.MainActivity;
import com.rallavia.jp2011.act.TestActivity;
import com.rallavia.jp2011.data.JPApplication;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.util.IntPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, its update check and the automatic login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of fetching the application, so every MainActivity built
        // below starts with the server already running.
        JobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private void grantStorage() {
        // Robolectric grants no runtime permission by default, so a test that skips this call is
        // stopped by the permission check; refusedStoragePermissionStopsAtItsToast relies on
        // exactly that.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void appStartInitialisesHotPatchAndPrefs() {
        // The instance JPApplication keeps must be the very object Robolectric created, which
        // shows the app's own start-up ran.
        assertSame(app, JPApplication.getInstance());
        // A log line tagged Lumen that starts with HotFix: is taken as proof that the hot-patch
        // setup reported back during start-up.
        assertTrue(ShadowLog.getLogsForTag("Lumen").stream().anyMatch(log -> log.msg.startsWith("HotFix:")));
        IntPrefs.putInt("launches", 3);
        assertEquals(3, IntPrefs.getInt("launches"));
    }

    @Test
    public void refusedStoragePermissionStopsAtItsToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission result comes back asynchronously, so the test waits 300 ms and then
        // drains the main looper before reading the toast.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_request_fail), ShadowToast.getTextOfLatestToast());
        // Only the system's permission screen opens; neither login nor the test screen follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // getNextStartedActivity removes each intent it returns, so null here means nothing was
        // started after the permission screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noNewerVersionGoesToLogin() throws Exception {
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), JobSupport.nextStarted(main).getComponent().getClassName());
        // An empty answer, or one without a size, counts as a failed check.
        File update = new File(JobSupport.SERVER_DATA, "update.json");
        // The original bytes are kept so the finally block can restore the file even when an
        // assertion fails partway through the loop.
        byte[] current = Files.readAllBytes(update.toPath());
        try {
            for (String answer : new String[]{"", "{\"version\":\"2\"}"}) {
                Files.write(update.toPath(), answer.getBytes("UTF-8"));
                // A new MainActivity is built for each answer, so the update check runs again
                // against the rewritten file.
                main = Robolectric.buildActivity(MainActivity.class).setup().get();
                assertEquals(LoginActivity.class.getName(), JobSupport.nextStarted(main).getComponent().getClassName());
            }
        } finally {
            Files.write(update.toPath(), current);
        }
    }

    /**
     * Turns "version":"1" into "version":"2" in update.json, starts MainActivity and waits until
     * the update dialog is showing. The file is restored only after that wait, so the check has
     * already read the newer version. If the file holds no "version":"1", replace changes nothing
     * and no newer version is offered.
     */
    private AlertDialog offerUpdate() throws Exception {
        File update = new File(JobSupport.SERVER_DATA, "update.json");
        String current = new String(Files.readAllBytes(update.toPath()), "UTF-8");
        Files.write(update.toPath(), current.replace("\"version\":\"1\"", "\"version\":\"2\"").getBytes("UTF-8"));
        try {
            grantStorage();
            Robolectric.buildActivity(MainActivity.class).setup();
            // The test waits on a condition rather than idling the looper once, because the answer
            // to the check arrives asynchronously.
            JobSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            Files.write(update.toPath(), current.getBytes("UTF-8"));
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void confirmedUpdateDownloadsThenFallsBackToLoginOnBadSignature() throws Exception {
        // The download itself succeeds, since the saved APK must equal packages/jp2011.apk byte
        // for byte. Even so, the app shows main_download_failed and falls back to LoginActivity.
        offerUpdate().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "iHealth/UpdatePackages/iHealthUpdate.apk");
        JobSupport.waitFor(() -> app.getString(R.string.main_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(new File(JobSupport.SERVER_DATA, "packages/jp2011.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // offerUpdate hands back only the dialog, so the started intent is read from the
        // application's shadow instead of an activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declinedUpdateGoesToLogin() throws Exception {
        offerUpdate().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Draining the main looper lets the negative button's handling run and start the next
        // activity before the intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAgreedStateLogsInAutomatically() throws Exception {
        LaunchState state = new LaunchState();
        state.deviceId = "KLW2115101234";
        state.password = "TRIAL_PASSWORD";
        state.agreed = true;
        // The state has to be saved before MainActivity is built, so that start-up finds it.
        LaunchStateStore.save(app, state);
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = JobSupport.nextStarted(main);
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        // The result extra defaults to false here, so the test passes only if start-up put true
        // into the intent.
        assertTrue(next.getBooleanExtra("result", false));
    }
}
