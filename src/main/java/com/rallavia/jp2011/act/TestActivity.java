package com.rallavia.jp2011.act;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallavia.jp2011.R;
import com.rallavia.jp2011.ble.BleListener;
import com.rallavia.jp2011.ble.BleManager;
import com.rallavia.jp2011.ble.BloodPressureRecord;
import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.ble.MeasureParser;
import com.rallavia.jp2011.ble.WaveListener;
import com.rallavia.jp2011.ble.WaveProcessor;
import com.rallavia.jp2011.charts.CardiogramView;
import com.rallavia.jp2011.data.JPApplication;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.db.DatabaseManager;
import com.rallavia.jp2011.dialog.ChoiceDialog;
import com.rallavia.jp2011.entity.HotFixInfo;
import com.rallavia.jp2011.net.Credentials;
import com.rallavia.jp2011.task.LoginTask;
import com.rallavia.jp2011.util.AppUtils;
import com.rallavia.jp2011.util.IntPrefs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.permissions.rx.PermissionRequester;
import com.taobao.sophix.SophixManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import rx.functions.Action1;

public class TestActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private static Boolean isExitPending = false;
    public static boolean autoLoginSuccess = false;

    private static TestActivity instance = null;
    private BleManager bluetooth;
    private ChoiceDialog dialog;
    private PermissionRequester permissions;
    private final String hotfixUrl = "http://hotfix.example/hotfix/hotfix.php?app=YOUR_APP_ID&version=";
    private long lastTestTime;

    private TextView hrView = null;
    private TextView nibpSysView = null;
    private TextView nibpDiaView = null;
    private TextView nibpMapView = null;
    private TextView spo2View = null;
    private TextView pulseView = null;
    private TextView respView = null;
    private CardiogramView cardiogram1View = null;
    private CardiogramView cardiogram2View = null;
    private CheckBox startCheck = null;
    private RadioButton histroyRadio = null;
    private RadioButton trendRadio = null;
    private RadioButton shareRadio = null;
    private RadioButton useRadio = null;
    private ImageView loadingImage = null;
    private Animation loadingAnim = null;

    private boolean waitingConnect = false;

    private JPApplication app = null;
    private String deviceAddress = null;
    private boolean connected = false;
    private boolean scanned = false;
    private long lastSaveTime = 0;
    private boolean sendPending = false;
    private BloodPressureRecord testResult = null;
    private ReadWriteLock resultLock = new ReentrantReadWriteLock();

    private boolean autoLogin = false;
    private boolean fromMac = false;
    private boolean isMyMonitor = false;
    private boolean autoLoginDone = false;

    private int scanRequestCode = 1024;
    private int loginRequestCode = 1026;

    private LaunchState session = new LaunchState();

    private ReadWriteLock waveLock1 = new ReentrantReadWriteLock();
    private ArrayList<Float> waveData1 = new ArrayList<Float>();
    private ReadWriteLock waveLock2 = new ReentrantReadWriteLock();
    private ArrayList<Float> waveData2 = new ArrayList<Float>();
    private boolean drawing = false;
    private DrawThread drawThread1 = null;
    private DrawThread drawThread2 = null;

    private BleListener bluetoothCallback = new BleListener() {
        @Override
        public void onServicesReady()
        {
            setLoading(false);
            connected = true;
            drawing = true;
            if (null == drawThread1) {
                drawThread1 = new DrawThread(cardiogram1View, waveData1, waveLock1);
                drawThread1.start();
            }
            if (null == drawThread2) {
                drawThread2 = new DrawThread(cardiogram2View, waveData2, waveLock2);
                drawThread2.start();
            }
            Toast.makeText(TestActivity.this, getString(R.string.test_device_connected), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi)
        {
            String type = device.getName();

            if (!TextUtils.isEmpty(type)
                    && (type.equals("MyMonitor") || type.startsWith("MonitorSgL") || type.startsWith("Monitor12L") || type.startsWith("MonitorPad"))) {
                if (waitingConnect) {
                   waitingConnect = false;

                   isMyMonitor = type.compareToIgnoreCase("MyMonitor") != 0;
                   deviceAddress = device.getAddress();
                   bluetooth.connect(deviceAddress);

                   Toast.makeText(TestActivity.this, getString(R.string.test_device_connecting), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onDisconnected()
        {
            connected = false;
            if (drawing) {
                drawing = false;
                try {
                    drawThread1.join();
                    drawThread1 = null;
                    drawThread2.join();
                    drawThread2 = null;
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    waveData1.clear();
                    waveData2.clear();
                }
            }

            if (scanned) {
                bluetooth.connect(deviceAddress);
            }
            else {
                waitingConnect = true;
                bluetooth.startScan();
                setLoading(true);
            }
            Toast.makeText(TestActivity.this, getString(R.string.test_device_reconnect), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onConnectFailed()
        {
            waitingConnect = true;
            bluetooth.startScan();
            setLoading(true);
            Toast.makeText(TestActivity.this, getString(R.string.test_device_reconnect_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueChanged(byte[] data, String uuid)
        {
            handleData(uuid, data);
        }
    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            startCheck.setChecked(false);

            sendPending = false;

            try {
                resultLock.readLock().lock();

                String data1 = "";
                String data2 = "";

                try {
                    waveLock1.readLock().lock();
                    if (!waveData1.isEmpty()) {
                        int pad1 = (waveData1.size() >= 2000) ? 2000 : waveData1.size();
                        for (int i = (waveData1.size() - pad1), sz = waveData1.size(); i < sz; i++) {
                            data1 += toHex2((int)(float)waveData1.get(i));
                        }
                        for (int i = 0; i < (2000 - pad1); i++) {
                            data1 += "00";
                        }
                    }
                    else {
                        for (int i = 0; i < 2000; i++) {
                            data1 += "00";
                        }
                    }
                }
                finally {
                    waveLock1.readLock().unlock();
                }

                try {
                    waveLock2.readLock().lock();
                    if (!waveData2.isEmpty()) {
                        int pad2 = (waveData2.size() >= 2000) ? 2000 : waveData2.size();
                        for (int i = (waveData2.size() - pad2), sz = waveData2.size(); i < sz; i++) {
                            data2 += toHex2((int)(float)waveData2.get(i));
                        }
                        for (int i = 0; i < (2000 - pad2); i++) {
                            data2 += "00";
                        }
                    }
                    else {
                        for (int i = 0; i < 2000; i++) {
                            data2 += "00";
                        }
                    }
                }
                finally {
                    waveLock2.readLock().unlock();
                }

                DatabaseManager.getInstance().insertOtherRecord(testResult, data1, data2);
            }
            finally {
                resultLock.readLock().unlock();
            }
        }
    };

    private class DrawThread extends Thread
    {
        private CardiogramView cardiogram = null;
        private ArrayList<Float> samples = null;
        private ReadWriteLock sampleLock = null;
        private int sampleIndex = 0;

        public DrawThread(CardiogramView view, ArrayList<Float> buffer, ReadWriteLock lock)
        {
            cardiogram = view;
            samples = buffer;
            sampleLock = lock;
        }

        @Override
        public void run()
        {
            try {
                while (drawing) {
                    sampleLock.readLock().lock();
                    if (samples.size() >= (sampleIndex + 2)) {
                        float[] data = new float[2];
                        for (int i = 0, ix = sampleIndex, ex = sampleIndex + 2; ix < ex; ix++) {
                            data[i] = samples.get(ix);
                            sampleIndex++;
                            i++;
                        }
                        cardiogram.addSamples(data);
                        sampleLock.readLock().unlock();
                        Thread.sleep(9);
                    }
                    else {
                        sampleLock.readLock().unlock();
                        Thread.sleep(1);
                    }
                }
            }
            catch (InterruptedException e) {

            }
        }
    }

    private WaveProcessor decoder1 = new WaveProcessor(new WaveListener() {
        @Override
        public void onWaveData(float[] data)
        {
            try {
                waveLock1.writeLock().lock();
                for (int i = 0; i < data.length; i++) {
                    waveData1.add(data[i]);
                }
            }
            finally {
                waveLock1.writeLock().unlock();
            }
        }
    });

    private WaveProcessor decoder2 = new WaveProcessor(new WaveListener() {
        @Override
        public void onWaveData(float[] data)
        {
            try {
                waveLock2.writeLock().lock();
                for (int i = 0; i < data.length; i++) {
                    waveData2.add(data[i]);
                }
            }
            finally {
                waveLock2.writeLock().unlock();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        instance = this;

        bluetooth = new BleManager(this);
        bluetooth.setListener(bluetoothCallback);

        permissions = new PermissionRequester(this);

        autoLogin = this.getIntent().getBooleanExtra("auto_login", false);
        if (!autoLogin) {
            String mac = this.getIntent().getStringExtra("mac");

            if (!TextUtils.isEmpty(mac)) {
                autoLogin = true;
                fromMac = true;
                isMyMonitor = true;

                deviceAddress = mac;
                bluetooth.connect(deviceAddress);

                Toast.makeText(this, getString(R.string.test_device_connecting), Toast.LENGTH_SHORT).show();
            }
            else {
                autoLoginSuccess = this.getIntent().getBooleanExtra("result", false);
                if (!autoLoginSuccess) {
                    Toast.makeText(this, getString(R.string.login_login_failure_text), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this, getString(R.string.login_login_successful_text), Toast.LENGTH_SHORT).show();
                }
            }
        }

        initViews();

        checkHotfix();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        histroyRadio.setChecked(false);
        trendRadio.setChecked(false);
        shareRadio.setChecked(false);
        useRadio.setChecked(false);

        if ((null != dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (!connected
                && !scanned
                && !fromMac
                && !waitingConnect) {
            dialog = new ChoiceDialog(this);
            dialog.setButtonListeners(new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                             switch (TestActivity.this.dialog.getSelectedIndex())
                             {
                                 case 0://扫描二维码
                                 {
                                     permissions.request(Manifest.permission.CAMERA).subscribe(new Action1() {
                                         @Override
                                         public void call(Object o) {
                                             onResult((Boolean)o);
                                         }
                                         public void onResult(Boolean granted) {
                                             if (granted) {
                                                 Intent intent = new Intent(TestActivity.this, QRCodeScanActivity.class);
                                                 startActivityForResult(intent, scanRequestCode);
                                             }
                                             else {
                                                 AppUtils.showToast(TestActivity.this, getString(R.string.permission_request_fail));
                                             }
                                         }
                                     });
                                     break;
                                 }
                                 case 1://蓝牙扫描
                                 {
                                     TestActivity.this.dialog.dismiss();

                                     bluetooth.startScan();
                                     waitingConnect = true;
                                     setLoading(true);

                                     break;
                                 }
                                 default:
                                 {
                                     break;
                                 }
                             }
                         }
                     }, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                             TestActivity.this.dialog.dismiss();

                             LoginActivity.destroyInstance();
                             finish();
                             System.exit(0);
                         }
                     }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == scanRequestCode) && data != null) {
            scanned = true;

            String scanResult = data.getStringExtra("scan_result");
            Uri uri = Uri.parse(scanResult);
            String mac = uri.getQueryParameter("mac");
            if (TextUtils.isEmpty(mac)) {
                AppUtils.showToast(this, getString(R.string.test_qrcode_scan_error));
            }
            else {
                isMyMonitor = true;
                deviceAddress = mac;
                bluetooth.connect(deviceAddress);

                Toast.makeText(this, getString(R.string.test_device_connecting), Toast.LENGTH_SHORT).show();
            }
        }
        else if ((requestCode == loginRequestCode) && data != null) {
            String scanResult = data.getStringExtra("scan_result");

            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, scanResult, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response)
                {
                    AppUtils.showToast(TestActivity.this, getString(R.string.test_qrcode_scan_login_successful));
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    AppUtils.showToast(TestActivity.this, getString(R.string.network_error));
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (connected) {
            if (drawing) {
                drawing = false;
                try {
                    drawThread1.join();
                    drawThread1 = null;
                    drawThread2.join();
                    drawThread2 = null;
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    waveData1.clear();
                    waveData2.clear();
                }
            }

            bluetooth.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_scan: {
                Intent intent = new Intent(this, QRCodeScanActivity.class);
                startActivityForResult(intent, loginRequestCode);
                break;
            }
            default:{
                break;
            }
        }

        return true;
    }

    private void checkHotfix()
    {
        if (AppUtils.isNetworkConnected(this)) {
            final String version = AppUtils.getVersionName(this);

            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET, hotfixUrl + version, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response)
                {
                    HotFixInfo hotFixInfo = new Gson().fromJson(response.result, HotFixInfo.class);

                    // An empty answer gives null and loads no patch.
                    if ((null != hotFixInfo)
                            && (0 == hotFixInfo.getError())
                            && (IntPrefs.getInt(version) < hotFixInfo.getVersion())) {
                        IntPrefs.putInt(version, hotFixInfo.getVersion());
                        SophixManager.getInstance().queryAndLoadNewPatch();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    AppUtils.logError("热修复检测失败：" + msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.test_back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked) {
            Intent intent = new Intent();

            switch (buttonView.getId())
            {
                case R.id.home_tab_histroy_radio:
                    intent.setClass(this, HistroyActivity.class);
                    break;
                case R.id.home_tab_trend_radio:
                    intent.setClass(this, TrendActivity.class);
                    break;
                case R.id.home_tab_share_radio:
                    intent.setClass(this, ShareActivity.class);
                    break;
                case R.id.home_tab_use_radio:
                    intent.setClass(this, ManualActivity.class);
                    break;
                case R.id.test_start_button:
                    bluetooth.sendStartCommand();
                    return;
                default:
                    break;
            }

            startActivity(intent);
        }
    }

    private void initViews()
    {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        hrView = (TextView)findViewById(R.id.test_show_hr_content);
        hrView.setText("--");

        nibpSysView = (TextView)findViewById(R.id.test_show_nibp_upLeft_text);
        nibpSysView.setText("---");

        nibpDiaView = (TextView)findViewById(R.id.test_show_nibp_upRight_text);
        nibpDiaView.setText("---");

        nibpMapView = (TextView)findViewById(R.id.test_show_nibp_down_text);
        nibpMapView.setText("(---)");

        spo2View = (TextView)findViewById(R.id.test_show_spo2_content);
        spo2View.setText("--");

        pulseView = (TextView)findViewById(R.id.test_show_pulse_content);
        pulseView.setText("--");

        respView = (TextView)findViewById(R.id.test_show_resp_content);
        respView.setText("--");

        loadingImage = (ImageView)findViewById(R.id.test_show_loading_image);
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.show_loading_anim);
        loadingAnim.setInterpolator(new LinearInterpolator());
        loadingAnim.setFillAfter(true);

        histroyRadio = (RadioButton)findViewById(R.id.home_tab_histroy_radio);
        histroyRadio.setOnCheckedChangeListener(this);

        trendRadio = (RadioButton)findViewById(R.id.home_tab_trend_radio);
        trendRadio.setOnCheckedChangeListener(this);

        shareRadio = (RadioButton)findViewById(R.id.home_tab_share_radio);
        shareRadio.setOnCheckedChangeListener(this);

        useRadio = (RadioButton)findViewById(R.id.home_tab_use_radio);
        useRadio.setOnCheckedChangeListener(this);

        startCheck = (CheckBox)findViewById(R.id.test_start_button);
        startCheck.setOnCheckedChangeListener(this);

        cardiogram1View = (CardiogramView)findViewById(R.id.cardiogram1);

        cardiogram2View = (CardiogramView)findViewById(R.id.cardiogram2);
        cardiogram2View.setLineColor(Color.YELLOW);
    }

    private void handleData(String uuid, byte[] data)
    {
        String key = uuid.toUpperCase();
        if (key.compareTo("0000FFA3-0000-1000-8000-00805F9B34FB") == 0) {//实时数据
            if (20 <= data.length) {
                int flag1 = data[0] & 0xFF;
                int flag2 = data[1] & 0xFF;
                int flag3 = data[2] & 0xFF;

                if (autoLogin
                        && isMyMonitor
                        && !autoLoginDone
                        && (flag2 == 0x51)
                        && (flag3 == 0x0D)) {
                    AppUtils.logError("Auto_Login");
                    autoLoginDone = true;
                    String snStr = new DecimalFormat("0000").format((data[7] & 0xFF) + ((data[8] & 0xFF) << 8));
                    String devNo = "KLW2116" + "06" + snStr.substring(snStr.length() - 4, snStr.length());
                    String pwStr = AppUtils.md5(devNo);

                    // collect up to 6 digits from the end of the hash
                    String numStr = "";
                    for (int i = (pwStr.length() - 1); i >= 0; i--) {
                        if (Character.isDigit(pwStr.charAt(i)) && (numStr.length() < 6)) {
                            numStr += pwStr.charAt(i);
                        }
                        else if (numStr.length() > 6) {
                            break;
                        }
                    }
                    String padded = numStr;
                    for (int i = 0; i < (6 - numStr.length()); i++) {
                        padded += "0";
                    }

                    int delta = Integer.parseInt("06" + snStr.substring(snStr.length() - 4, snStr.length()));
                    String newPw = String.valueOf(delta + Integer.parseInt(padded));
                    if (newPw.length() == 5) {
                        newPw = "0" + newPw;
                    }
                    else if (newPw.length() == 7) {
                        newPw =  newPw.substring(1, 7);
                    }

                    AppUtils.logError(devNo);

                    session.deviceId = devNo;
                    session.password = newPw;
                    session.firstLaunch = false;
                    session.agreed = false;

                    Credentials cd = new Credentials(devNo, newPw);

                    LoginTask login = new LoginTask(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                    if (msg.arg1 < 0) {
                                        session.agreed = false;
                                        AppUtils.showToast(TestActivity.this, getString(R.string.test_auto_login_failed));
                                    }
                                    else {
                                        autoLoginSuccess = true;
                                        AppUtils.showToast(TestActivity.this, getString(R.string.test_auto_login_successful));
                                    }
                                    LaunchStateStore.save(TestActivity.this, session);
                            }
                        }
                    }, null);
                    login.execute(cd);
                }
                else if (flag1 == 0xAA && flag2 == 0x52) {
                    HistoryRecord result = MeasureParser.parseMeasure(data);
                    if (null != result) {
                        Date now = new Date();
                        if ((0 == lastSaveTime) || ((now.getTime() - lastSaveTime) >= 60 * 1000)) {
                            lastSaveTime = now.getTime();
                            result.timestamp = now.getTime();
                            DatabaseManager.getInstance().insertRecord(result);
                        }
                        hrView.setText((0 == result.rhythm) ? "--" : String.valueOf(result.rhythm));//心率
                        nibpSysView.setText((0 == result.sys) ? "--" : String.valueOf(result.sys));//收缩压
                        nibpDiaView.setText((0 == result.dias) ? "--" : String.valueOf(result.dias));//舒张压
                        int spo2 = (result.oxygen > 99) ? (result.oxygen - 128) : result.oxygen;//血氧
                        spo2View.setText(String.valueOf(spo2));
                        nibpMapView.setText("(" + result.mean + ")");//平均压
                        pulseView.setText(String.valueOf(result.pulse));//脉率
                        respView.setText(String.valueOf(result.resp));//呼吸率
                    }
                }
                else if (flag1 == 0xAA && flag2 == 0x53) {
                    if ((System.currentTimeMillis() - lastTestTime) >= 5000) {
                        lastTestTime = System.currentTimeMillis();
                        showTestComplete();

                        try {
                            resultLock.writeLock().lock();
                            testResult = MeasureParser.parseExtendedMeasure(data);
                            Date now = new Date();
                            testResult.timestamp = now.getTime();
                        }
                        finally {
                            resultLock.writeLock().unlock();
                        }

                        uiHandler.sendEmptyMessage(0);

                        hrView.setText(String.valueOf(testResult.rhythm));//心率

                        nibpSysView.setText(String.valueOf(testResult.sys));//收缩压

                        nibpDiaView.setText(String.valueOf(testResult.dias));//舒张压

                        nibpMapView.setText("(" + testResult.mean + ")");//平均压

                        spo2View.setText(String.valueOf((testResult.oxygen > 99) ? (testResult.oxygen - 128) : testResult.oxygen));//血氧

                        pulseView.setText(String.valueOf(testResult.pulse));//脉率

                        respView.setText(String.valueOf(testResult.resp));//呼吸率
                    }
                }
            }
        }
        else if (key.compareTo("0000FFA4-0000-1000-8000-00805F9B34FB") == 0) {
            decoder1.feed(data);
        }
        else if (key.compareTo("0000FFA5-0000-1000-8000-00805F9B34FB") == 0) {
            decoder2.feed(data);
        }
    }

    public static void destroyInstance()
    {
        if (null != instance) {
            instance.finish();
        }
    }

    private void showTestComplete()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.test_test_complete));
        alert.setPositiveButton(getString(R.string.app_ok), null);
        alert.show();
    }

    private void setLoading(boolean show)
    {
        if (show) {
            loadingImage.startAnimation(loadingAnim);
            loadingImage.setVisibility(View.VISIBLE);
        }
        else {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
        loadingImage.invalidate();
    }

    private String toHex2(int num)
    {
        String hex = Integer.toHexString(num);
        int len = hex.length();
        if (len == 1) {
            hex = "0" + hex;
        }
        else {
            hex = hex.substring(len - 2, len);
        }

        return hex;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    private void handleBackPress()
    {
        if (!isExitPending) {
            isExitPending = true;
            Toast.makeText(this, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    isExitPending = false;
                    timer.cancel();
                }
            }, 2000);
        }
        else {
            DatabaseManager.getInstance().close();
            LoginActivity.destroyInstance();
            finish();
            System.exit(0);
        }
    }
}
