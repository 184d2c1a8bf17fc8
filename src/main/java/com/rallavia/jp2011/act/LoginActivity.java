/*
 * Login screen that takes an id and password, or a fixed trial account, and runs LoginTask with
 * them while a progress dialog is shown. A Handler passed to the task gets the result, saves the
 * launch state and opens TestActivity with the outcome. If both fields are left empty, the login
 * is skipped and TestActivity opens with an auto_login extra. Back uses the same two-second
 * double-press exit as HomeActivity and finishes that screen too before ending the process.
 * Cancelling the progress dialog cancels the running task.
 */
package com.rallavia.jp2011.act;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.net.Credentials;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.task.LoginTask;


public class LoginActivity extends AppCompatActivity implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    /**
     * Static reference so HomeActivity's exit path can finish this screen through destroyInstance().
     */
    private static LoginActivity instance = null;
    /**
     * Separate from HomeActivity's flag of the same name, so each screen keeps its own two-second
     * exit window.
     */
    private static Boolean exitPending = false;

    private AutoCompleteTextView idEdit = null;
    private EditText passwordEdit = null;
    private CheckBox autoLoginCheckBox = null;
    private Button loginButton = null;
    private TextView tryButton = null;

    private Handler mHandler = null;
    private LoginTask loginTask = null;
    private ProgressDialog progressDialog = null;

    /**
     * Filled in by onClick just before each login starts and written out by the handler once a
     * result arrives.
     */
    private LaunchState userData = new LaunchState();

    public static void destroyInstance() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        instance = this;

        // Only messages with what == 1 are handled. A negative arg1 counts as a failed login and
        // clears agreed; any other arg1 counts as success. For example, arg1 -1 sends result false
        // and saves agreed false, while arg1 0 sends result true.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                boolean loginResult = false;

                if (msg.what == 1) {
                    if (msg.arg1 < 0) {
                        userData.agreed = false;
                    } else {
                        loginResult = true;
                    }

                    // The state is saved before TestActivity starts, whether the login worked or
                    // not, and this screen stays open underneath.
                    LaunchStateStore.save(LoginActivity.this, userData);
                    Intent intent = new Intent();
                    intent.putExtra("result", loginResult);
                    intent.setClass(LoginActivity.this, TestActivity.class);
                    startActivity(intent);
                }
            }
        };

        initViews();
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        idEdit = (AutoCompleteTextView)findViewById(R.id.login_ble_id_edit);
        passwordEdit = (EditText)findViewById(R.id.login_password_edit);
        autoLoginCheckBox = (CheckBox)findViewById(R.id.cbAutoLogin);

        loginButton = (Button)findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(this);

        tryButton = (TextView)findViewById(R.id.login_try_button);
        tryButton.setOnClickListener(this);

        // One dialog is made here and handed to each LoginTask. Outside taps cannot dismiss it,
        // but cancelling it, for example with Back while it shows, reaches onCancel.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.app_logining_tip));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }

        return false;
    }

    @Override
    public void onClick(View v) {

        if (R.id.login_login_button == v.getId()) {
            String id = idEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            // Both fields empty skips the login entirely. Only when exactly one is filled does the
            // code below show a hint, checking the id before the password.
            if(TextUtils.isEmpty(id) && TextUtils.isEmpty(password)) {
                Intent intent = new Intent();
                intent.putExtra("auto_login", true);
                intent.setClass(LoginActivity.this, TestActivity.class);
                startActivity(intent);
            } else {
                if(null == id || id.isEmpty()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_id_hint), Toast.LENGTH_SHORT).show();
                } else if (null == password || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_password_hint),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The checkbox value becomes agreed, and MainActivity.autoLogin needs agreed
                    // to be true before it logs in by itself on a later launch.
                    final boolean autologin = autoLoginCheckBox.isChecked();

                    // The id is stored as deviceId. MainActivity.autoLogin reads both back as
                    // credentials.
                    userData.deviceId = id;
                    userData.password = password;
                    userData.firstLaunch = false;
                    userData.agreed = autologin;

                    Credentials uc = new Credentials(id, password);
                    loginTask = new LoginTask(LoginActivity.this, mHandler, progressDialog);
                    loginTask.execute(uc);
                }
            }
        } else if(R.id.login_try_button == v.getId()) {
            // The trial login uses fixed credentials, does no field checks, and sets agreed to
            // false, so a trial login never turns on automatic login.
            userData.deviceId = "KLW2115101234";
            userData.password = "TRIAL_PASSWORD";
            userData.firstLaunch = false;
            userData.agreed = false;

            Credentials uc = new Credentials("KLW2115101234", "TRIAL_PASSWORD");
            loginTask = new LoginTask(LoginActivity.this, mHandler, progressDialog);
            loginTask.execute(uc);
        }
    }

    // First back press shows a hint; a second one within two seconds exits the app.
    private void handleBackPress() {

        if (!exitPending) {
            exitPending = true;

            Toast.makeText(LoginActivity.this, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();

            final java.util.Timer timer = new java.util.Timer();
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            // The exit path finishes HomeActivity, then this screen, then System.exit(0) ends the
            // process.
            HomeActivity.destroyInstance();

            finish();
            System.exit(0);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the current task when the dialog is cancelled, and leaves a task that is already
        // cancelled, or was never started, alone.
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
        }
    }
}
