/*
 * Sends the records the database manager returns as not uploaded, both history and blood pressure,
 * to the server in one JSON request off the main thread. upload turns each record into a device
 * header plus fixed-width hex strings and adds the token and username. Records are marked uploaded
 * only after the server accepts the data. The result code, 0 or -1, goes to the Handler as message
 * 2 once the dialog is dismissed.
 */
package com.rallavia.jp2011.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.ble.BloodPressureRecord;
import com.rallavia.jp2011.db.DatabaseManager;
import com.rallavia.jp2011.net.ServerClient;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext = null;
    private Handler mHandler = null;
    private ProgressDialog progressDialog = null;

    public UploadTask(Context context, Handler handler, ProgressDialog progressDialog) {
        mContext = context;
        mHandler = handler;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * A JSON error, a false upload reply or a thrown exception returns -1 before anything is
     * marked, so on any failure the database is left unchanged.
     */
    protected Integer upload(Void... params) {
        DatabaseManager db_manager = DatabaseManager.getInstance();
        ArrayList<HistoryRecord> records = db_manager.getRecordsSkipUploaded(true);
        ArrayList<BloodPressureRecord> blood_pressure_records = db_manager.getUnuploadedOtherRecords();

        JSONObject info = new JSONObject();
        String token = ServerClient.getInstance().getToken();

        try {
            // Token
            info.put("token", token);

            // User
            JSONObject userJson = new JSONObject();
            userJson.put("name", ServerClient.getInstance().getUsername());
            info.put("user", userJson);

            // Data:normal
            JSONArray arrayData = new JSONArray();
            if (records != null && !records.isEmpty()) {
                for (int i = 0; i < records.size(); i++) {
                    // Each normal entry is a three-element array of device header, hex record and
                    // time string; the time is the timestamp divided by 1000 with integer
                    // division, e.g. 1234567 gives "1234".
                    JSONArray array = new JSONArray();

                    // Header
                    array.put(buildDeviceHeader());

                    HistoryRecord record = records.get(i);
                    // Record
                    array.put(buildNormalRecord(record));

                    // Time
                    array.put(String.valueOf(record.timestamp / 1000));

                    arrayData.put(array);
                }
            }
            info.put("dataNormal", arrayData);

            // Data:blood pressure
            JSONArray arrayPressure = new JSONArray();
            if (blood_pressure_records != null && !blood_pressure_records.isEmpty()) {
                for (int i = 0; i < blood_pressure_records.size(); i++) {
                    // Blood pressure entries carry five elements in this order: header, hex
                    // record, wave1, wave2 and the time string.
                    JSONArray array = new JSONArray();

                    // Header
                    array.put(buildDeviceHeader());

                    BloodPressureRecord record = blood_pressure_records.get(i);
                    // Record
                    array.put(buildBloodPressureRecord(record));
                    array.put(record.wave1);
                    array.put(record.wave2);

                    // Time
                    array.put(String.valueOf(record.timestamp / 1000));

                    arrayPressure.put(array);
                }
            }
            info.put("dataBloodpressure", arrayPressure);

        } catch (JSONException e) {
            return -1;
        }

        // JSONObject.quote gives the token in the same quoted and escaped form that toString
        // writes, so the replace matches it as a JSON string value; a null or empty token leaves
        // the text unchanged.
        String data = info.toString();
        // Keep the auth token out of the log
        String logged = (token == null || token.isEmpty())
                ? data : data.replace(JSONObject.quote(token), "\"***\"");
        AppUtils.logChunked("upload:" + logged);
        boolean uploaded = false;
        try {
            uploaded = ServerClient.getInstance().uploadData(data);
            if (!uploaded) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        // Mark uploaded
        db_manager.markUploaded(records);
        db_manager.markOtherUploaded(blood_pressure_records);

        return 0;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return upload(params);
    }

    protected void sendResult(Integer code) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = code;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        sendResult(code);
    }

    /**
     * Reloads the launch state file on every call, so once per record, and fills the template with
     * the last six characters of the device id, e.g. "XY123456" gives "123456"; the saved id must
     * be non-null and at least six characters long.
     */
    private String buildDeviceHeader() {
        LaunchState state = new LaunchState();
        LaunchStateStore.load(mContext, state);
        String deviceId = state.deviceId;
        return String.format("aa5021%s4c5c62000a000000000000000000", deviceId.substring(deviceId.length() - 6, deviceId.length()));
    }

    /**
     * Each field is cut to two hex digits by toHexByte, st1 after truncation to int; a fixed 00
     * sits between oxygen and resp, and zero padding follows st1.
     */
    private String buildNormalRecord(HistoryRecord record) {
        return String.format("aa5200%s%s%s%s%s%s00%s%s0000000000000000",
                toHexByte(record.rhythm),
                toHexByte(record.pulse),
                toHexByte(record.sysDif),
                toHexByte(record.dias),
                toHexByte(record.mean),
                toHexByte(record.oxygen),
                toHexByte(record.resp),
                toHexByte((int) record.st1)
        );
    }

    /**
     * Same field order as buildNormalRecord under a different prefix, with event placed after a
     * further 00 that follows st1.
     */
    private String buildBloodPressureRecord(BloodPressureRecord record) {
        return String.format("aa5300%s%s%s%s%s%s00%s%s00%s000000000000",
                toHexByte(record.rhythm),
                toHexByte(record.pulse),
                toHexByte(record.sysDif),
                toHexByte(record.dias),
                toHexByte(record.mean),
                toHexByte(record.oxygen),
                toHexByte(record.resp),
                toHexByte((int) record.st1),
                toHexByte(record.event));
    }

    /**
     * Keeps only the low byte as two lowercase hex digits: 5 gives "05", 300 (12c) gives "2c", and
     * -1 (ffffffff) gives "ff".
     */
    private String toHexByte(int value) {
        String hex = Integer.toHexString(value);
        int len = hex.length();
        if (len == 1) {
            hex = "0" + hex;
        } else {
            hex = hex.substring(len - 2, len);
        }
        return hex;
    }

}
