/*
 * Runs the login, scan-to-login, hot-patch and share flows against the server that setUp starts,
 * checking the next screen, toasts, saved launch state and database rows. fillLogin types into the
 * login form and clicks login, while assertTestScreen and saved read back what a login left
 * behind. Several tests poll with JobSupport.waitFor until the expected toast or state appears,
 * rather than checking once.
 */
package com.rallavia.jp2011;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rallavia.jp2011.act.LoginActivity;
import com.rallavia.jp2011.act.QRCodeScanActivity;
import com.rallavia.jp2011.act.ShareActivity;
import com.rallavia.jp2011.act.TestActivity;
import com.rallavia.jp2011.ble.BloodPressureRecord;
import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.db.DatabaseManager;
import com.rallavia.jp2011.net.LoginResult;
import com.rallavia.jp2011.net.ServerClient;
import com.rallavia.jp2011.util.IntPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logins, scan to log in, the hot-patch check and share. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static final String ID = "KLW2115101234";
    private static final String PASSWORD = "TRIAL_PASSWORD";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before each test so that every flow has a server to reach.
        JobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Fills both fields and the auto-login box on a fresh login screen and clicks login; the
     * returned screen holds whatever it started.
     */
    private LoginActivity fillLogin(String id, String password, boolean autoLogin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_ble_id_edit)).setText(id);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbAutoLogin)).setChecked(autoLogin);
        login.findViewById(R.id.login_login_button).performClick();
        return login;
    }

    /**
     * The extra's fallback is the opposite of result, so a missing "result" extra fails the check
     * instead of passing by default.
     */
    private static void assertTestScreen(Intent next, boolean result) {
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(result, next.getBooleanExtra("result", !result));
    }

    /**
     * Loads the launch state from its file into a fresh object, so each call sees what was last
     * saved.
     */
    private LaunchState saved() {
        LaunchState state = new LaunchState();
        LaunchStateStore.load(app, state);
        return state;
    }

    @Test
    public void manualLoginSavesStateOpensUserDatabaseAndWrongPasswordFails() throws Exception {
        // No database named after the device id exists before the login.
        assertFalse(app.getDatabasePath(ID).exists());
        assertTestScreen(JobSupport.nextStarted(fillLogin(ID, PASSWORD, true)), true);
        LaunchState state = saved();
        assertEquals(ID, state.deviceId);
        assertEquals(PASSWORD, state.password);
        assertTrue(state.agreed);
        // The insert succeeding and the file appearing show that login switched the manager to a
        // database named after the device id.
        assertTrue(DatabaseManager.getInstance().insertRecord(new HistoryRecord()) > 0);
        assertTrue(app.getDatabasePath(ID).exists());

        // A wrong password still opens the test screen, with result false, and it clears agreed in
        // the saved state.
        assertTestScreen(JobSupport.nextStarted(fillLogin(ID, "wrong", true)), false);
        assertFalse(saved().agreed);
    }

    @Test
    public void loginFormWithOneEmptyFieldHintsAndBothEmptyOpensAutoLogin() throws Exception {
        // An empty id shows the id hint and starts nothing.
        LoginActivity login = fillLogin("", PASSWORD, false);
        assertEquals(app.getString(R.string.login_id_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login = fillLogin(ID, "", false);
        assertEquals(app.getString(R.string.login_password_hint), ShadowToast.getTextOfLatestToast());
        // The sleep and idle let any delayed start run, so the null below proves that the empty
        // password started nothing.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // With both fields empty, the login screen goes straight to the test screen with
        // auto_login set.
        Intent next = shadowOf(fillLogin("", "", false)).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("auto_login", false));
    }

    @Test
    public void tryButtonLogsInAsTrialAccountWithoutAutoLogin() throws Exception {
        // A different saved account with agreed set shows that the try button overwrites it.
        LaunchState before = new LaunchState();
        before.deviceId = "KLW0000000000";
        before.password = "other";
        before.agreed = true;
        LaunchStateStore.save(app, before);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_try_button).performClick();
        assertTestScreen(JobSupport.nextStarted(login), true);
        // The trial login saves the trial id and leaves agreed false.
        assertEquals(ID, saved().deviceId);
        assertFalse(saved().agreed);
    }

    @Test
    public void scannedLoginUrlToastsSuccessOrNetworkError() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class,
                new Intent().putExtra("result", true)).setup().get();
        shadowOf(test).clickMenuItem(R.id.action_scan);
        ShadowActivity.IntentForResult scan = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan opens QRCodeScanActivity for a result with request code 1026.
        assertEquals(1026, scan.requestCode);

        // The scan result comes back through the same intent, and a URL the server serves ends in
        // the success toast.
        shadowOf(test).receiveResult(scan.intent, 2048,
                new Intent().putExtra("scan_result", "http://update-server.example/api/jp2011"));
        String success = app.getString(R.string.test_qrcode_scan_login_successful);
        JobSupport.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));

        // A path the server does not serve ends in the network error toast.
        shadowOf(test).receiveResult(scan.intent, 2048,
                new Intent().putExtra("scan_result", "http://update-server.example/no/such/page"));
        String error = app.getString(R.string.network_error);
        JobSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts log lines tagged Lumen whose message starts with the HotFix: prefix.
     */
    private static long hotFixLogs() {
        return ShadowLog.getLogsForTag("Lumen").stream().filter(log -> log.msg.startsWith("HotFix:")).count();
    }

    @Test
    public void hotPatchCheckStoresNewerVersionAndQueriesPatch() throws Exception {
        // The value under key 1.0 is reset to 0, and the wait ends only once it reads 1 and a
        // HotFix line has been logged beyond the count taken here.
        IntPrefs.putInt("1.0", 0);
        long before = hotFixLogs();
        Robolectric.buildActivity(TestActivity.class, new Intent().putExtra("result", true)).setup();
        JobSupport.waitFor(() -> IntPrefs.getInt("1.0") == 1 && hotFixLogs() > before);
    }

    /**
     * Adds one history row and one pressure row at the same time, and both inserts must succeed.
     */
    private void addRecords(long time) {
        HistoryRecord record = new HistoryRecord();
        record.timestamp = time;
        assertTrue(DatabaseManager.getInstance().insertRecord(record) > 0);
        BloodPressureRecord pressure = new BloodPressureRecord();
        pressure.timestamp = time;
        assertTrue(DatabaseManager.getInstance().insertOtherRecord(pressure, "00", "00") > 0);
    }

    /**
     * Opens the share screen and waits until the given toast is the latest one.
     */
    private ShareActivity share(int toast) throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        String text = app.getString(toast);
        JobSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return share;
    }

    @Test
    public void shareUploadsPendingRecordsAndKeepsThemWhenRefused() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance();
        // Opens the database named after the device id, saves the account and logs in, so the
        // share has a token to send.
        assertTrue(db.open(app, ID, 3));
        addRecords(1000000L);
        LaunchState state = new LaunchState();
        state.deviceId = ID;
        state.password = PASSWORD;
        LaunchStateStore.save(app, state);
        assertTrue(ServerClient.getInstance().login(ID, PASSWORD, new LoginResult()));

        // A successful share finishes the screen and leaves no pending rows of either kind.
        assertTrue(share(R.string.share_success).isFinishing());
        assertTrue(db.getRecordsSkipUploaded(true).isEmpty());
        assertTrue(db.getUnuploadedOtherRecords().isEmpty());

        // An expired session: the server no longer knows the token.
        Field token = ServerClient.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(ServerClient.getInstance(), "0123456789abcdef0123456789abcdef");
        addRecords(2000000L);
        // With the unknown token the upload is refused. The screen still finishes, the new row of
        // each kind stays pending, and the first pair stays marked.
        assertTrue(share(R.string.share_failure).isFinishing());
        assertEquals(1, db.getRecordsSkipUploaded(true).size());
        assertEquals(1, db.getUnuploadedOtherRecords().size());
    }
}
