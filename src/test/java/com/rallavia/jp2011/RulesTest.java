/*
 * Pins the rules that the app's storage, parsing, wave, preference, login and upload code keep,
 * with each test driving the real classes under Robolectric and checking exact values. The
 * database tests fill tables past their caps and check which rows survive and in what order. The
 * parser and wave tests feed hand-built byte frames. The server tests talk to the server
 * JobSupport starts and inspect what it stored on disk. The helper builders set only a timestamp
 * and, for history rows, oxygen, and leave every other field at its default.
 */
package com.rallavia.jp2011;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.rallavia.jp2011.ble.BloodPressureRecord;
import com.rallavia.jp2011.ble.FrameBuffer;
import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.ble.MeasureParser;
import com.rallavia.jp2011.ble.WaveProcessor;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.db.DatabaseManager;
import com.rallavia.jp2011.db.MeasurementDatabase;
import com.rallavia.jp2011.net.LoginResult;
import com.rallavia.jp2011.net.ServerClient;
import com.rallavia.jp2011.task.UploadTask;
import com.rallavia.jp2011.util.AppUtils;
import com.rallavia.jp2011.util.ConfigPrefs;
import com.rallavia.jp2011.util.IntPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the jobs rest on: database, parser, waves, launch state, prefs, login, upload, md5. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application context, used by every database, file and preference call below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static HistoryRecord record(long timestamp, int oxygen) {
        HistoryRecord r = new HistoryRecord();
        r.timestamp = timestamp;
        r.oxygen = oxygen;
        return r;
    }

    private static BloodPressureRecord pressure(long timestamp) {
        BloodPressureRecord r = new BloodPressureRecord();
        r.timestamp = timestamp;
        return r;
    }

    /**
     * Builds a timestamp on one fixed day at the given hour and minute, with seconds and
     * milliseconds at zero in the default time zone, so interval filters see exactly that minute.
     */
    private static long at(int hour, int minute) {
        return new GregorianCalendar(2020, 0, 1, hour, minute).getTimeInMillis();
    }

    @Test
    public void databaseCapsDropOldestAndFiltersByMinuteAndUploadState() {
        // The first 4999 rows go in through the raw handle inside one transaction, which is far
        // quicker than 4999 separate inserts; insertRecord is used only where the cap itself is
        // exercised.
        MeasurementDatabase caps = new MeasurementDatabase(app, "caps.db", null, 1);
        SQLiteDatabase raw = caps.getWritableDatabase();
        raw.beginTransaction();
        for (int i = 1; i <= 4999; i++) {
            ContentValues row = new ContentValues();
            row.put("timestamp", i);
            row.put("upload", 0);
            raw.insert("histroy", null, row);
        }
        raw.setTransactionSuccessful();
        raw.endTransaction();
        // Row 5000 reaches the cap exactly, so nothing is dropped yet.
        caps.insertRecord(record(5000, 0));
        assertEquals(5000, caps.getRecordsSkipUploaded(false).size());
        // The 5001st insert removes the oldest row, timestamp 1, so the count stays at 5000 and,
        // read newest first, the list runs from 5001 down to 2.
        caps.insertRecord(record(5001, 0));
        ArrayList<HistoryRecord> all = caps.getRecordsSkipUploaded(false);
        assertEquals(5000, all.size());
        assertEquals(5001, all.get(0).timestamp);
        assertEquals(2, all.get(4999).timestamp);
        // The other-records table holds at most 50 and accepts null wave names: after 51 inserts
        // timestamp 1 is gone and the list runs from 51 down to 2.
        for (int i = 1; i <= 51; i++) {
            caps.insertOtherRecord(pressure(i), null, null);
        }
        ArrayList<HistoryRecord> others = caps.getOtherRecords();
        assertEquals(50, others.size());
        assertEquals(51, others.get(0).timestamp);
        assertEquals(2, others.get(49).timestamp);
        caps.close();

        MeasurementDatabase db = new MeasurementDatabase(app, "rules.db", null, 1);
        // Oxygen 200 and 100 are both above 99 and read back as 72 and -28; 99 is stored as is.
        db.insertRecord(record(at(10, 30), 200));
        db.insertRecord(record(at(10, 31), 99));
        db.insertRecord(record(at(10, 31), 100));
        // A 15-minute interval keeps only rows whose minute is a multiple of 15: minute 30 passes,
        // and neither minute-31 row does.
        List<HistoryRecord> quarter = db.getRecordsByInterval(15);
        assertEquals(1, quarter.size());
        assertEquals(at(10, 30), quarter.get(0).timestamp);
        // oxygen above 99 is stored minus 128; 99 stays
        assertEquals(72, quarter.get(0).oxygen);
        // Intervals of 1, of 0 and below zero all return every row.
        assertEquals(3, db.getRecordsByInterval(1).size());
        assertEquals(3, db.getRecordsByInterval(0).size());
        List<HistoryRecord> every = db.getRecordsByInterval(-5);
        assertEquals(3, every.size());
        // Both 10:31 rows share a timestamp, and the one inserted last comes first.
        assertEquals(-28, every.get(0).oxygen);
        assertEquals(99, every.get(1).oxygen);

        // marking matches by timestamp: both 10:31 rows go
        db.markUploaded(new ArrayList<>(Arrays.asList(record(at(10, 31), 0))));
        List<HistoryRecord> pending = db.getRecordsSkipUploaded(true);
        assertEquals(1, pending.size());
        assertEquals(at(10, 30), pending.get(0).timestamp);
        // Passing false returns uploaded rows too, so all three are still present.
        assertEquals(3, db.getRecordsSkipUploaded(false).size());

        // Blood-pressure rows keep their two wave strings; marking timestamp 7 leaves only 8,
        // whose first wave reads back as "c".
        db.insertOtherRecord(pressure(7), "a", "b");
        db.insertOtherRecord(pressure(8), "c", "d");
        db.markOtherUploaded(new ArrayList<>(Arrays.asList(pressure(7))));
        List<BloodPressureRecord> bp = db.getUnuploadedOtherRecords();
        assertEquals(1, bp.size());
        assertEquals(8, bp.get(0).timestamp);
        assertEquals("c", bp.get(0).wave1);
        db.close();
    }

    @Test
    public void measureParserNeedsFullFramesAndReadsUnsignedBytes() {
        // An 11-byte frame and null both give null from parseMeasure, and a 13-byte frame gives
        // null from parseExtendedMeasure, rather than a partial record.
        assertNull(MeasureParser.parseMeasure(new byte[11]));
        assertNull(MeasureParser.parseMeasure(null));
        assertNull(MeasureParser.parseExtendedMeasure(new byte[13]));
        // Field bytes are read unsigned: 0xFF gives rhythm 255, and 170 and 200 stay 170 and 200
        // instead of turning negative.
        byte[] raw = {(byte) 0xAA, 0x53, 0, (byte) 0xFF, 45, (byte) 170, (byte) 200, 20, 98, 0, 55,
                (byte) 231, 0, (byte) 0x90};
        HistoryRecord m = MeasureParser.parseMeasure(Arrays.copyOf(raw, 12));
        assertNotNull(m);
        assertEquals(255, m.rhythm);
        assertEquals(45, m.pulse);
        assertEquals(170, m.sysDif);
        assertEquals(200, m.dias);
        assertEquals(20, m.mean);
        assertEquals(98, m.oxygen);
        assertEquals(55, m.resp);
        // st1 is the byte 231 divided by 100, and sys is derived as sysDif plus dias: 170 + 200 =
        // 370.
        assertEquals(2.31f, m.st1, 1e-6);
        assertEquals(370, m.sys);
        // The extended parser gives the same sys and st1 and reads event from the final byte, 0x90
        // = 144.
        BloodPressureRecord e = MeasureParser.parseExtendedMeasure(raw);
        assertEquals(144, e.event);
        assertEquals(370, e.sys);
        assertEquals(2.31f, e.st1, 1e-6);
    }

    /**
     * Builds a 20-byte frame filled with one value, with the sequence number written into byte 2.
     */
    private static byte[] frame(int sequence, int value) {
        byte[] raw = new byte[20];
        Arrays.fill(raw, (byte) value);
        raw[2] = (byte) sequence;
        return raw;
    }

    @Test
    public void waveGapsEmitOneSegmentPerMissedFrameAndStepBackOverwrites() {
        // Decoding reads the sequence from byte 2 and the samples as unsigned values: 200 stays
        // 200, while slot 2 reads 255.
        FrameBuffer buffer = new FrameBuffer().decode(frame(7, 200));
        assertEquals(7, buffer.getSequenceNo());
        assertEquals(255, buffer.getValues()[2]);
        assertEquals(200, buffer.getValues()[3]);

        List<float[]> out = new ArrayList<>();
        WaveProcessor wave = new WaveProcessor(out::add);
        // A 19-byte frame is ignored and emits no segment.
        wave.feed(new byte[19]);
        assertEquals(0, out.size());
        // Each pair is a sequence number and the segments it must emit. Going 1, 3, 6, 10 skips
        // one, two and three frames and emits two, three and four segments, but the jump from 10
        // to 15 skips four and emits just one.
        int[][] steps = {{1, 1}, {3, 2}, {6, 3}, {10, 4}, {15, 1}};
        for (int[] step : steps) {
            out.clear();
            wave.feed(frame(step[0], 50));
            assertEquals("segments for sequence " + step[0], step[1], out.size());
        }

        wave = new WaveProcessor(out::add);
        wave.feed(frame(1, 10));
        wave.feed(frame(2, 20));
        wave.feed(frame(3, 30));
        out.clear();
        // A step back to sequence 2 overwrites the stored frame for 2 and emits nothing; the next
        // 3 then emits a single segment.
        wave.feed(frame(2, 40));
        assertEquals(0, out.size());
        wave.feed(frame(3, 50));
        assertEquals(1, out.size());
        float[] s = out.get(0);
        // slots: history3, history2 (the re-sent frame), history1, newest
        assertArrayEquals(new float[]{10, 40, 30, 50}, Arrays.copyOf(s, 4), 0);

        // 255 marks a missing sample. Leading gaps take the first known value and trailing gaps
        // take the last. Inner gaps are interpolated and truncated: between 10 and 40 come 20 and
        // 30, and between 10 and 21 the midpoint 15.5 becomes 15.
        float m = 255;
        float[] gaps = {m, m, 10, m, m, 40, 10, m, 21, 50, 50, 50, 50, 50, 50, 50, 50, 50, 60, m};
        assertArrayEquals(new float[]{10, 10, 10, 20, 30, 40, 10, 15, 21, 50, 50, 50, 50, 50, 50, 50,
                50, 50, 60, 60}, wave.fillGaps(gaps), 0);
        // With no known sample at all, the array comes back unchanged.
        float[] empty = new float[20];
        Arrays.fill(empty, m);
        assertArrayEquals(empty.clone(), wave.fillGaps(empty), 0);
    }

    @Test
    public void launchStateRoundTripsAndPartialFilesKeepWhatWasRead() throws Exception {
        // The stored fields round-trip, and load overwrites what the target already held: agreed
        // was true before loading and false after.
        LaunchState saved = new LaunchState();
        saved.deviceId = "KLW2115101234";
        saved.password = "SERIAL";
        saved.firstLaunch = true;
        saved.agreed = false;
        LaunchStateStore.save(app, saved);
        LaunchState loaded = new LaunchState();
        loaded.agreed = true;
        LaunchStateStore.load(app, loaded);
        assertEquals("KLW2115101234", loaded.deviceId);
        assertEquals("SERIAL", loaded.password);
        assertTrue(loaded.firstLaunch);
        assertFalse(loaded.agreed);

        // With the file gone, load leaves the target's fields as they were.
        app.deleteFile("launcher.klw");
        LaunchStateStore.load(app, loaded);
        assertEquals("KLW2115101234", loaded.deviceId);
        assertTrue(loaded.firstLaunch);

        // A file holding only one UTF string updates deviceId and keeps every other field from
        // before, so a short file loses only the fields it lacks.
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("launcher.klw", 0))) {
            out.writeUTF("NEWDEVICE");
        }
        LaunchStateStore.load(app, loaded);
        assertEquals("NEWDEVICE", loaded.deviceId);
        assertEquals("SERIAL", loaded.password);
        assertTrue(loaded.firstLaunch);
    }

    @Test
    public void prefsStoreEachTypeDefaultMissingAndIgnoreOthers() {
        // ConfigPrefs needs the context set before any put or get.
        ConfigPrefs.setContext(app);
        ConfigPrefs.put("s", "text");
        ConfigPrefs.put("i", 7);
        ConfigPrefs.put("b", true);
        ConfigPrefs.put("f", 1.5f);
        ConfigPrefs.put("l", 1L << 40);
        assertEquals("text", ConfigPrefs.get("s", ""));
        assertEquals(7, ConfigPrefs.get("i", 0));
        assertEquals(true, ConfigPrefs.get("b", false));
        assertEquals(1.5f, ConfigPrefs.get("f", 0f));
        assertEquals(1L << 40, ConfigPrefs.get("l", 0L));
        // A missing key gives back the default that was passed in, and IntPrefs reports 0.
        assertEquals("none", ConfigPrefs.get("missing", "none"));
        assertEquals(9L, ConfigPrefs.get("missing", 9L));
        assertEquals(0, IntPrefs.getInt("missing"));
        IntPrefs.putInt("count", 12);
        assertEquals(12, IntPrefs.getInt("count"));
        // A double is not among the stored types: nothing lands in the "config" preferences, and
        // get returns null rather than the 2.5 default.
        ConfigPrefs.put("d", 2.5d);
        assertFalse(app.getSharedPreferences("config", 0).contains("d"));
        assertNull(ConfigPrefs.get("d", 2.5d));
    }

    @Test
    public void loginReplyParsesOnlyAcceptedCompleteJson() {
        // One LoginResult is reused. A refused reply (response 1) returns false, yet it records
        // the response code and leaves the token null.
        LoginResult rt = new LoginResult();
        assertFalse(rt.parse("{\"response\":\"1\"}"));
        assertEquals(1, rt.getResponse());
        assertNull(rt.getToken());
        // Response 0 is accepted only when both token and time are present; truncated, null,
        // empty, non-object and non-numeric replies all fail.
        assertFalse(new LoginResult().parse("{\"response\":\"0\",\"time\":\"t\"}"));
        assertFalse(new LoginResult().parse("{\"response\":\"0\",\"token\":\"k\"}"));
        assertFalse(new LoginResult().parse("{\"response\":"));
        assertFalse(new LoginResult().parse(null));
        assertFalse(new LoginResult().parse(""));
        assertFalse(new LoginResult().parse("[0]"));
        assertFalse(new LoginResult().parse("{\"response\":\"x\"}"));
        // The same object that refused the first reply parses a complete one and then holds its
        // token.
        assertTrue(rt.parse("{\"response\":\"0\",\"token\":\"k\",\"time\":\"t\"}"));
        assertEquals("k", rt.getToken());
    }

    @Test
    public void serverClientRefusesBadInputRejectedLoginAndNon200() throws Exception {
        JobSupport.startServer();
        ServerClient client = ServerClient.getInstance();
        // An empty id or a null password fails; only the right trial password succeeds and sets a
        // token.
        assertFalse(client.login("", "x", new LoginResult()));
        assertFalse(client.login("KLW2115101234", null, new LoginResult()));
        assertTrue(client.login("KLW2115101234", "TRIAL_PASSWORD", new LoginResult()));
        String token = client.getToken();
        LoginResult refused = new LoginResult();
        // A refused login reports response 1 and keeps the token from the earlier success.
        assertFalse(client.login("KLW2115101234", "WRONG", refused));
        assertEquals(1, refused.getResponse());
        assertEquals(token, client.getToken());
        // An empty upload body also fails.
        assertFalse(client.uploadData(""));
        // not a JSON object: the stand-in answers 400
        assertFalse(client.uploadData("plain"));
        // unknown token: answered with response 2
        assertFalse(client.uploadData("{\"token\":\"nope\"}"));
        // a name outside Latin-1 reaches the server intact
        Files.write(new File(JobSupport.SERVER_DATA, "users.txt").toPath(),
                "\u5c71\u7530 pw\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        assertTrue(client.login("\u5c71\u7530", "pw", new LoginResult()));
    }

    @Test
    public void uploadPayloadCarriesHeaderRecordHexAndSecondsWithTokenMasked() throws Exception {
        JobSupport.startServer();
        // Saving the launch state and logging in first gives the upload an account and a live
        // token; that token must later show up in the stored payload.
        LaunchState state = new LaunchState();
        state.deviceId = "KLW2115101234";
        state.password = "TRIAL_PASSWORD";
        LaunchStateStore.save(app, state);
        assertTrue(ServerClient.getInstance().login("KLW2115101234", "TRIAL_PASSWORD", new LoginResult()));
        String token = ServerClient.getInstance().getToken();
        DatabaseManager db = DatabaseManager.getInstance();
        // Opens the upload database at version 3 through the singleton manager.
        assertTrue(db.open(app, "upload_rules.db", 3));
        // The history row sets each field the payload encodes; oxygen 98 is below 100, so it is
        // stored unchanged.
        HistoryRecord r = record(1600000000123L, 98);
        r.rhythm = 1;
        r.pulse = 30;
        r.sysDif = 170;
        r.dias = 65;
        r.mean = 20;
        r.resp = 55;
        r.st1 = 2.31f;
        db.insertRecord(r);
        BloodPressureRecord p = pressure(1600000060999L);
        p.dias = 0x1a3;
        p.event = 9;
        db.insertOtherRecord(p, "w1.hex", "w2.hex");

        // The new upload is found by comparing the uploads directory with the listing taken before
        // the call.
        File dir = new File(JobSupport.SERVER_DATA, "uploads");
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<>();
        ShadowLog.clear();
        // The anonymous subclass only exposes upload() so the test can call it directly, and the
        // test expects it to return 0.
        int code = new UploadTask(app, null, null) {
            int run() {
                return upload();
            }
        }.run();
        assertEquals(0, code);
        File sent = null;
        for (File f : dir.listFiles()) {
            if (!before.contains(f.getName())) sent = f;
        }
        assertNotNull(sent);
        String json = new String(Files.readAllBytes(sent.toPath()), "UTF-8");
        // The header holds the device id's last six digits, 101234. Each record row ends with its
        // timestamp in whole seconds, truncated: 1600000000123 ms gives 1600000000 and
        // 1600000060999 ms gives 1600000060. The pressure row also carries its two wave names.
        String header = "\"aa5021" + "101234" + "4c5c62000a000000000000000000\"";
        assertTrue(json, json.contains("[" + header + ",\"aa5200" + "011eaa411462" + "00" + "3702" + "0000000000000000\",\"1600000000\"]"));
        assertTrue(json, json.contains("[" + header + ",\"aa5300" + "000000a30000" + "00" + "0000" + "00" + "09" + "000000000000\",\"w1.hex\",\"w2.hex\",\"1600000060\"]"));
        assertTrue(json, json.contains(token));

        String logged = "";
        // Only the log lines tagged Lumen since the clear are joined. The upload is logged with
        // its token replaced by ***, and the real token never appears.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lumen")) logged += item.msg;
        assertTrue(logged, logged.contains("upload:") && logged.contains("\"token\":\"***\""));
        assertFalse(logged.contains(token));
    }

    @Test
    public void md5PadsSmallBytesToTwoDigits() {
        // The digest of "a" starts with 0c, so a byte below 16 must print as two hex digits, not
        // one.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppUtils.md5("a"));
    }
}
