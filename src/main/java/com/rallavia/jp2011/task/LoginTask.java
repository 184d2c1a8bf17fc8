/*
 * Signs a user in on a background thread and reports to a Handler on the main thread. login checks
 * the credentials and asks the server client. On a zero response it opens the user's database
 * before returning. The optional dialog shows before the work and hides after, then sendResult
 * posts the outcome.
 */
package com.rallavia.jp2011.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rallavia.jp2011.net.Credentials;
import com.rallavia.jp2011.net.LoginResult;
import com.rallavia.jp2011.net.ServerClient;
import com.rallavia.jp2011.db.DatabaseManager;
import com.rallavia.jp2011.data.JPApplication;

public class LoginTask extends AsyncTask<Credentials, Integer, LoginResult> {
    private Context mContext = null;
    private Handler mHandler = null;
    private ProgressDialog progressDialog = null;

    public LoginTask(Context context, Handler handler, ProgressDialog progressDialog) {
        mContext = context;
        mHandler = handler;
        this.progressDialog = progressDialog;
    }

    /**
     * Returns null, later reported as -1, for a null first credential, a null or empty username or
     * password, a false server reply or any exception; params needs at least one element.
     */
    protected LoginResult login(Credentials... params) {
        Credentials credentials = params[0];
        if (credentials == null) {
            return null;
        }
        String username = credentials.getUsername();
        if (username == null || username.isEmpty()) {
            return null;
        }
        String password = credentials.getPassword();
        if (password == null || password.isEmpty()) {
            return null;
        }
        LoginResult result = new LoginResult();
        try {
            if (!ServerClient.getInstance().login(username, password, result)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // Only a zero response opens the database for this username, and it does so on the
        // background thread, so the database is already open when the handler hears of success.
        if (result.getResponse() == 0) {
            DatabaseManager manager = DatabaseManager.getInstance();
            JPApplication app = JPApplication.getInstance();
            manager.open(app, username, 3);
        }
        return result;
    }

    @Override
    protected LoginResult doInBackground(Credentials... params) {
        return login(params);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    protected void sendResult(LoginResult result) {
        if (progressDialog != null) {
            progressDialog.hide();
        }

        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 1;
            // On failure arg1 is -1 and no data is attached; otherwise arg1 is the response code
            // and the bundle key "rsp" holds the whole result.
            if (result == null) {
                // Failed
                msg.arg1 = -1;
            } else {
                msg.arg1 = result.getResponse();
                Bundle data = new Bundle();
                data.putSerializable("rsp", result);
                msg.setData(data);
            }
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        sendResult(result);
    }
}
