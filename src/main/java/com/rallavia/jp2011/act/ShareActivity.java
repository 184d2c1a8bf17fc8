/*
 * Opens no layout of its own: onCreate hands a non-cancelable progress dialog and a handler to
 * UploadTask and starts it. The handler waits for the task's message, shows a success or failure
 * toast and finishes the screen.
 */
package com.rallavia.jp2011.act;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.task.UploadTask;
import com.rallavia.jp2011.util.AppUtils;


/**
 * Uploads the records not yet sent, tells the result and closes.
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * UploadTask reports as message what 2, with arg1 0 on success and -1 on failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // Only arg1 0 counts as success; any other value shows the failure text.
                AppUtils.showToast(ShareActivity.this, getString(msg.arg1 == 0 ? R.string.share_success
                        : R.string.share_failure));
                // The screen closes after either outcome, so one upload runs for each start of
                // this activity.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.share_uploading));
        // With cancel off, back or an outside tap cannot dismiss the dialog while the upload runs.
        progressDialog.setCancelable(false);
        new UploadTask(this, mHandler, progressDialog).execute();
    }
}
