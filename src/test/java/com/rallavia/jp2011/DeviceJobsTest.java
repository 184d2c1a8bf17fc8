/*
 * Drives TestActivity and MainActivity under Robolectric against simulated Bluetooth LE devices.
 * Helpers make a device advertise, accept the app's connection with the monitor's services, and
 * notify 20-byte frames. The tests then check the connections, toasts, dialogs, shown values,
 * stored records and cardiograms. After each simulated event the main looper is run, so work the
 * app posts has finished before the asserts. Each TestActivity opened through open is torn down
 * after its test.
 */
package com.rallavia.jp2011;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallavia.jp2011.act.MainActivity;
import com.rallavia.jp2011.act.QRCodeScanActivity;
import com.rallavia.jp2011.act.TestActivity;
import com.rallavia.jp2011.ble.BloodPressureRecord;
import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.charts.CardiogramView;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.db.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reaching the monitor, and what its frames and the start box do. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Two device addresses let a test tell the device reached by a launch from one found by
     * scanning.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private static final String OTHER = "11:22:33:44:55:66";
    private Application app;
    /**
     * Holds the controller of every TestActivity opened through open, so tearDown can destroy each
     * one.
     */
    private final List<ActivityController<TestActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before any screen opens, so work that reaches the server finds it up; calls after
        // the first in a JVM return at once.
        JobSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app has Bluetooth, location and camera access without asking.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Destroying the screens stops their draw threads.
        for (ActivityController<TestActivity> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper, so callbacks the app posts from Bluetooth
        // events have run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UUID uuid(int id) {
        // Places the 16-bit id into the Bluetooth base UUID; for example, 0xFFA3 becomes
        // 0000FFA3-0000-1000-8000-00805F9B34FB.
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", id));
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private List<BluetoothGatt> gatts(String mac) {
        // Returns every connection the app has opened to that device, oldest first, as
        // Robolectric's shadow records them.
        return shadowOf(adapter().getRemoteDevice(mac)).getBluetoothGatts();
    }

    private TestActivity open(Intent intent) {
        // setup runs create, start, resume and visible, so the screen has already acted on its
        // intent when this returns.
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private TestActivity openWithMac(String mac) {
        return open(new Intent(app, TestActivity.class).putExtra("mac", mac));
    }

    private void choose(int which) {
        // Called after an unconnected TestActivity opens, the latest alert dialog is its
        // connection choice. Clicking the item and then the positive button makes the app act on
        // that choice.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The named device advertises to the running LE scan. */
    private void advertise(String mac, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The signal strength and the empty record bytes carry nothing the app checks; the app
        // gets the device with its name.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        idle();
    }

    /** The device accepts the app's latest connection and offers the monitor's services. */
    private BluetoothGatt accept(String mac) {
        // Takes the newest connection, so after a reconnect the device answers on the fresh one.
        BluetoothGatt gatt = gatts(mac).get(gatts(mac).size() - 1);
        BluetoothGattService control = new BluetoothGattService(uuid(0x1802), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The control service holds one writable characteristic, which
        // startBoxWritesStartCommandToDevice reads back.
        control.addCharacteristic(new BluetoothGattCharacteristic(uuid(0x2A06),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService data = new BluetoothGattService(uuid(0xFFA0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Adds three notifying characteristics, 0xFFA3 to 0xFFA5, each with a 0x2902 descriptor
        // that the app writes to enable notifications.
        for (int id = 0xFFA3; id <= 0xFFA5; id++) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
            data.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(control);
        shadowOf(gatt).addDiscoverableService(data);
        // Reporting the connection lets the app go on to discover the two services added above.
        shadowOf(gatt).notifyConnection(mac);
        idle();
        return gatt;
    }

    /** The device notifies a 20-byte frame starting with bytes on characteristic id. */
    private void send(BluetoothGatt gatt, int id, int... bytes) {
        BluetoothGattCharacteristic c = gatt.getService(uuid(0xFFA0)).getCharacteristic(uuid(id));
        byte[] value = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low eight bits, so 0xAA is stored as -86. Bytes not given stay
            // zero, so send(gatt, 0xFFA3, 0xAA, 0x52) yields AA 52 followed by eighteen zeros.
            value[i] = (byte) bytes[i];
        }
        c.setValue(value);
        // Calls the app's own callback, as a notification from the device would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    private void wave(BluetoothGatt gatt, int id, int sequence, int level) {
        int[] frame = new int[20];
        Arrays.fill(frame, level);
        // Every byte carries the level except byte 2, which carries the frame's sequence number.
        frame[2] = sequence;
        send(gatt, id, frame);
    }

    private static String shown(TestActivity test) {
        StringBuilder s = new StringBuilder();
        // Reads heart rate, the three nibp views, oxygen, pulse and respiration, in that order.
        for (int id : new int[]{R.id.test_show_hr_content, R.id.test_show_nibp_upLeft_text, R.id.test_show_nibp_upRight_text,
                R.id.test_show_nibp_down_text, R.id.test_show_spo2_content, R.id.test_show_pulse_content, R.id.test_show_resp_content}) {
            s.append(' ').append(((TextView) test.findViewById(id)).getText());
        }
        // trim drops the space added before the first value.
        return s.toString().trim();
    }

    /** The scanner screen's camera sees a QR code holding text; returns the result it hands back. */
    private static Intent scanned(Intent start, String text) throws Exception {
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, start).setup().get();
        // Encodes the text at 240 by 240, the size of the bitmap below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Index i maps to column i % 240 and row i / 240; for example, i = 241 is column 1,
            // row 1.
            pixels[i] = matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        frame.setPixels(pixels, 0, 240, 0, 0, 240, 240);
        // Hands the bitmap to the scanner as if the camera had captured it; the scanner must then
        // decode it and finish with result code 2048.
        scan.cameraManager.takeFrame(frame);
        assertTrue(scan.isFinishing());
        assertEquals(2048, shadowOf(scan).getResultCode());
        return shadowOf(scan).getResultIntent();
    }

    /** Whether the cardiogram holds the sample, read under the view's own lock. */
    private static boolean draws(TestActivity test, int view, float sample) throws Exception {
        CardiogramView cardiogram = test.findViewById(view);
        // values and lock are private fields of the view, so they are read by reflection.
        Field values = CardiogramView.class.getDeclaredField("values");
        Field lock = CardiogramView.class.getDeclaredField("lock");
        values.setAccessible(true);
        lock.setAccessible(true);
        // Holding the read lock keeps the draw thread from changing the list while contains walks
        // it.
        Lock read = ((ReadWriteLock) lock.get(cardiogram)).readLock();
        read.lock();
        try {
            return ((List<?>) values.get(cardiogram)).contains(sample);
        } finally {
            read.unlock();
        }
    }

    @Test
    public void macLaunchOpensTestScreenConnectingToThatMac() {
        // A view intent carries the device in its mac query parameter, as an outside link would.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("jp2011://connect?mac=" + MAC));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAC, next.getStringExtra("mac"));
        assertTrue(main.isFinishing());
        open(next);
        // Opening the screen with the mac extra starts exactly one connection, and it goes to that
        // device.
        assertEquals(1, gatts(MAC).size());
        assertEquals(MAC, gatts(MAC).get(0).getDevice().getAddress());
    }

    @Test
    public void unconnectedTestScreenOffersQrScanBluetoothScanAndExit() {
        open(new Intent(app, TestActivity.class));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals(app.getString(R.string.choice_scan_qrcode), items.getItem(0).toString());
        assertEquals(app.getString(R.string.choice_bluetooth), items.getItem(1).toString());
        assertEquals(app.getString(R.string.choice_exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void bluetoothScanConnectsFoundMonitorAndReadiesItsServices() {
        TestActivity test = open(new Intent(app, TestActivity.class));
        choose(1);
        advertise(OTHER, "MonitorSgL-01");
        BluetoothGatt gatt = accept(OTHER);
        // Connecting stops the scan, so no LE scan callback stays registered.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        assertEquals(app.getString(R.string.test_device_connected), ShadowToast.getTextOfLatestToast());
        // The last descriptor write the device saw enables notifications.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(View.GONE, test.findViewById(R.id.test_show_loading_image).getVisibility());
    }

    @Test
    public void notificationsAreEnabledOneDescriptorWriteAtATime() {
        openWithMac(MAC);
        BluetoothGatt gatt = gatts(MAC).get(0);
        BluetoothGattCallback bleManager = shadowOf(gatt).getGattCallback();
        List<BluetoothGattDescriptor> written = new ArrayList<>();
        // The device answers each descriptor write only when the test says so.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                // Connection and discovery still reach the app, so it starts writing descriptors.
                bleManager.onConnectionStateChange(g, status, state);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                bleManager.onServicesDiscovered(g, status);
            }

            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                written.add(d);
            }
        });
        accept(MAC);
        // The app waits for each write's answer before starting the next, so only one write has
        // gone out so far.
        assertEquals(1, written.size());
        // Answering the first two writes lets the app send the second and then the third write,
        // which targets 0xFFA5, the last data characteristic.
        bleManager.onDescriptorWrite(gatt, written.get(0), BluetoothGatt.GATT_SUCCESS);
        bleManager.onDescriptorWrite(gatt, written.get(1), BluetoothGatt.GATT_SUCCESS);
        assertEquals(uuid(0xFFA5), written.get(2).getCharacteristic().getUuid());
    }

    @Test
    public void deviceWithoutMonitorServicesCountsAsFailedConnect() {
        openWithMac(MAC);
        // it offers only a battery service
        shadowOf(gatts(MAC).get(0)).addDiscoverableService(new BluetoothGattService(uuid(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // Without the 0xFFA0 data service, the app reports a failed connection.
        shadowOf(gatts(MAC).get(0)).notifyConnection(MAC);
        idle();
        assertEquals(app.getString(R.string.test_device_reconnect_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodeWithMacConnectsAndWithoutMacGivesScanError() throws Exception {
        TestActivity test = open(new Intent(app, TestActivity.class));
        choose(0);
        Intent scan = shadowOf(test).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // A link with a mac parameter, returned under result code 2048, makes the app connect to
        // that device.
        shadowOf(test).receiveResult(scan, 2048, scanned(scan, "https://www.health-server.example/d?mac=" + MAC));
        assertEquals(1, gatts(MAC).size());
        // A link with no mac parameter brings the scan error toast, and the app opens no further
        // connection.
        shadowOf(test).receiveResult(scan, 2048, scanned(scan, "https://www.health-server.example/d?id=7"));
        assertEquals(app.getString(R.string.test_qrcode_scan_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, gatts(MAC).size());
    }

    @Test
    public void liveFramesShowValuesAndStoreOneRecordPerMinute() {
        // Each test uses its own database name, so rows from other tests do not count here.
        DatabaseManager.getInstance().open(app, "device-live", 3);
        TestActivity test = openWithMac(MAC);
        BluetoothGatt gatt = accept(MAC);
        // Frame type 0x52. Byte 3 (72) shows as heart rate and byte 4 (70) as pulse. Bytes 5 and 6
        // (40 + 80 = 120) give the second value shown, 120. Byte 7 (93) shows in parentheses, byte
        // 8 (98) as oxygen and byte 10 (16) as respiration.
        send(gatt, 0xFFA3, 0xAA, 0x52, 0, 72, 70, 40, 80, 93, 98, 0, 16);
        assertEquals("72 120 80 (93) 98 70 16", shown(test));
        send(gatt, 0xFFA3, 0xAA, 0x52, 0, 75, 71, 41, 81, 94, 97, 0, 17);
        assertEquals("75 122 81 (94) 97 71 17", shown(test));
        // Two frames within the same minute leave one stored row, holding the first frame's 120.
        List<HistoryRecord> rows = DatabaseManager.getInstance().getRecordsSkipUploaded(false);
        assertEquals(1, rows.size());
        assertEquals(120, rows.get(0).sys);
    }

    @Test
    public void completedTestShowsDialogAndStoresBloodPressureWithBothWaves() {
        DatabaseManager.getInstance().open(app, "device-complete", 3);
        TestActivity test = openWithMac(MAC);
        BluetoothGatt gatt = accept(MAC);
        // Sequence 1 frames reach both wave characteristics before the result frame, with 0x10 on
        // the first and 0xA0 on the second.
        wave(gatt, 0xFFA4, 1, 0x10);
        wave(gatt, 0xFFA5, 1, 0xA0);
        // Frame type 0x53 ends the test. Bytes 5 and 6 give the systolic value 45 + 85 = 130, and
        // byte 13 holds the event value 3.
        send(gatt, 0xFFA3, 0xAA, 0x53, 0, 70, 68, 45, 85, 100, 97, 0, 18, 0, 0, 3);
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.test_test_complete), shadowOf(done).getMessage().toString());
        assertEquals("70 130 85 (100) 97 68 18", shown(test));
        BloodPressureRecord stored = DatabaseManager.getInstance().getUnuploadedOtherRecords().get(0);
        assertEquals(130, stored.sys);
        assertEquals(3, stored.event);
        // One segment per wave (history zeros, then the frame's tail), then zero padding.
        assertTrue(stored.wave1, stored.wave1.matches("(000000" + "10){5}0+"));
        assertTrue(stored.wave2, stored.wave2.matches("(000000" + "a0){5}0+"));
        // two hex digits for each of the 2000 samples, padding included
        assertEquals(4000, stored.wave1.length());
        assertEquals(4000, stored.wave2.length());
    }

    @Test
    public void waveFramesAreDrawnByBothCardiograms() throws Exception {
        TestActivity test = openWithMac(MAC);
        BluetoothGatt gatt = accept(MAC);
        ((CardiogramView) test.findViewById(R.id.cardiogram1)).addSamples(new float[]{7f});
        assertTrue(draws(test, R.id.cardiogram1, 7f));
        // Sixty frames go to each wave, sequence 1 to 60, with a different level on each so the
        // two cardiograms' samples can be told apart.
        for (int sequence = 1; sequence <= 60; sequence++) {
            wave(gatt, 0xFFA4, sequence, 100);
            wave(gatt, 0xFFA5, sequence, 50);
        }
        // Samples reach the views off the main thread, so this keeps running the looper until both
        // levels appear, for up to 20 seconds.
        JobSupport.waitFor(() -> draws(test, R.id.cardiogram1, 100f) && draws(test, R.id.cardiogram2, 50f));
        // Each wave stays in its own view: 50 never reaches the first and 100 never reaches the
        // second.
        assertFalse(draws(test, R.id.cardiogram1, 50f));
        assertFalse(draws(test, R.id.cardiogram2, 100f));
    }

    @Test
    public void startBoxWritesStartCommandToDevice() {
        TestActivity test = openWithMac(MAC);
        BluetoothGatt gatt = accept(MAC);
        test.findViewById(R.id.test_start_button).performClick();
        // The click writes the single byte 2, and it lands on the control characteristic.
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(new byte[]{2}, gatt.getService(uuid(0x1802)).getCharacteristic(uuid(0x2A06)).getValue());
    }

    @Test
    public void disconnectReconnectsKnownDeviceAndFailedConnectScansAgain() {
        TestActivity test = open(new Intent(app, TestActivity.class));
        choose(0);
        Intent scan = shadowOf(test).getNextStartedActivityForResult().intent;
        // The scan result comes back directly under the scan_result extra, without going through
        // the camera.
        shadowOf(test).receiveResult(scan, 2048, new Intent().putExtra("scan_result", "https://x.example/?mac=" + MAC));
        // When a known device disconnects, the app closes the old connection and opens a new one
        // to the same device.
        shadowOf(accept(MAC)).notifyDisconnection(MAC);
        idle();
        assertEquals(2, gatts(MAC).size());
        assertTrue(shadowOf(gatts(MAC).get(0)).isClosed());

        open(new Intent(app, TestActivity.class));
        choose(1);
        advertise(OTHER, "MonitorPad");
        BluetoothGatt failing = gatts(OTHER).get(0);
        // Status 133 with a disconnected state fails the first connect. The app shows the failure
        // toast and scans again, so the next advertisement opens a second connection.
        shadowOf(failing).getGattCallback().onConnectionStateChange(failing, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.test_device_reconnect_failed)));
        advertise(OTHER, "MonitorPad");
        assertEquals(2, gatts(OTHER).size());
    }

    @Test
    public void serialFrameAfterMacLaunchLogsInWithDerivedDeviceId() throws Exception {
        TestActivity test = openWithMac(MAC);
        BluetoothGatt gatt = accept(MAC);
        // Frame type 0x51. Bytes 0xD2 and 0x04, read low byte first, make 1234, the last four
        // digits of the expected device id.
        send(gatt, 0xFFA3, 0x00, 0x51, 0x0D, 0, 0, 0, 0, 0xD2, 0x04);
        // The login result arrives later, so the looper keeps running until the login-failed toast
        // appears.
        JobSupport.waitFor(() -> app.getString(R.string.test_auto_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        LaunchState saved = new LaunchState();
        LaunchStateStore.load(test, saved);
        assertEquals("KLW2116061234", saved.deviceId);
        // A password of exactly six digits is saved alongside the device id.
        assertTrue(saved.password, saved.password.matches("\\d{6}"));
    }
}
