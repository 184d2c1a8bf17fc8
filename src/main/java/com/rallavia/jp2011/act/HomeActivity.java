/*
 * Home screen that starts a test from its button and opens one of four screens when a tab radio
 * button becomes checked. onResume unchecks all four tabs, so returning here lets the same tab be
 * chosen again. Back is caught for a double-press exit: the first press sets a flag that a timer
 * clears after two seconds, and a second press inside that window finishes the login screen and
 * this one, closes the database and ends the process. A static instance reference lets
 * LoginActivity finish this screen from its own exit path.
 */
package com.rallavia.jp2011.act;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.db.DatabaseManager;

import java.util.Timer;
import java.util.TimerTask;


public class HomeActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Static reference so LoginActivity's exit path can finish this screen through destroyInstance(). It
     * is set in onCreate.
     */
    private static HomeActivity instance = null;
    /**
     * Static, so it is shared by every HomeActivity. It is true only during the two seconds after
     * a first Back press.
     */
    private static Boolean exitPending = false;

    private Button testStartButton = null;
    private RadioButton histroyRadio = null;
    private RadioButton trendRadio = null;
    private RadioButton shareRadio = null;
    private RadioButton useRadio = null;

    /**
     * Finishes the screen stored by the last onCreate, and does nothing if no HomeActivity has
     * been created yet.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        instance = this;

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unchecking calls onCheckedChanged with isChecked false, which starts nothing, so this
        // reset opens no screen.
        resetTabs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to handleBackPress, super.onKeyDown is not called for any key, and false is
        // returned in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }

        return false;
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        testStartButton = (Button)findViewById(R.id.test_start_button);
        testStartButton.setOnClickListener(this);

        histroyRadio = (RadioButton)findViewById(R.id.home_tab_histroy_radio);
        histroyRadio.setOnCheckedChangeListener(this);
        trendRadio = (RadioButton)findViewById(R.id.home_tab_trend_radio);
        trendRadio.setOnCheckedChangeListener(this);
        shareRadio = (RadioButton)findViewById(R.id.home_tab_share_radio);
        shareRadio.setOnCheckedChangeListener(this);
        useRadio = (RadioButton)findViewById(R.id.home_tab_use_radio);
        useRadio.setOnCheckedChangeListener(this);
    }

    private void resetTabs() {
        histroyRadio.setChecked(false);
        trendRadio.setChecked(false);
        shareRadio.setChecked(false);
        useRadio.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.test_start_button:
                startTest();
                break;
            default:
        }
    }

    private void startTest() {
        Intent intent = new Intent();
        intent.setClass(this, TestActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a change to checked starts a screen, so checking the trend tab opens TrendActivity
        // while the unchecks from resetTabs are ignored.
        if(isChecked) {
            Intent intent = new Intent();

            switch(compoundButton.getId()) {
                case R.id.home_tab_histroy_radio:
                    intent.setClass(HomeActivity.this, HistroyActivity.class);
                    break;
                case R.id.home_tab_trend_radio:
                    intent.setClass(HomeActivity.this, TrendActivity.class);
                    break;
                case R.id.home_tab_share_radio:
                    intent.setClass(HomeActivity.this, ShareActivity.class);
                    break;
                case R.id.home_tab_use_radio:
                    intent.setClass(HomeActivity.this, ManualActivity.class);
                    break;
                default:
            }

            startActivity(intent);
        }
    }

    // First back press shows a hint; a second one within two seconds exits the app.
    private void handleBackPress() {

        if (!exitPending) {
            exitPending = true;

            Toast.makeText(HomeActivity.this, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();

            // A timer thread clears the flag after 2000 ms, then ends. A second Back before then
            // takes the exit branch.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            // Order of exit: finish the login screen, finish this one, close the shared database,
            // then System.exit(0) ends the whole process, so nothing placed after it would run.
            LoginActivity.destroyInstance();

            finish();
            DatabaseManager.getInstance().close();
            System.exit(0);
        }

    }

}
