/*
 * Entry screen for each launch. A link with a mac query parameter goes straight to TestActivity
 * with that value. Otherwise it loads the saved launch state, asks for storage permission, then
 * asks an update server for its version. A newer version opens a dialog that downloads the
 * package, checks its package name and signatures against the installed app, and opens the
 * installer. No update, a cancelled dialog, a failed request or parse, a failed download or a
 * signature mismatch all lead to autoLogin. It logs in through LoginTask and the handler, or opens
 * LoginActivity, while a denied permission only shows a toast.
 */
package com.rallavia.jp2011.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.rallavia.jp2011.R;
import com.rallavia.jp2011.net.Credentials;
import com.rallavia.jp2011.data.LaunchState;
import com.rallavia.jp2011.data.LaunchStateStore;
import com.rallavia.jp2011.dialog.UpdateDialog;
import com.rallavia.jp2011.entity.UpdateInfo;
import com.rallavia.jp2011.task.LoginTask;
import com.rallavia.jp2011.util.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.permissions.rx.PermissionRequester;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import rx.functions.Action1;


public class MainActivity extends AppCompatActivity {

    /**
     * Loaded from LaunchStateStore in onCreate, read by autoLogin, then updated and saved again by
     * the handler.
     */
    private LaunchState userData = new LaunchState();
    private LoginTask loginTask = null;

    private final String url = "http://update-server.example/api/jp2011";

    /**
     * Two decimals, so a fraction of 0.4567 is shown as "45.67".
     */
    private DecimalFormat progressFormat = new DecimalFormat("0.00");

    /**
     * Same result handling as LoginActivity, but this screen also finishes so it does not stay
     * beneath TestActivity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean loginResult = false;

            if (msg.what == 1) {
                if (msg.arg1 < 0) {
                    // Saving agreed as false means the next launch fails the autoLogin check and
                    // opens LoginActivity instead of trying the same login again.
                    userData.agreed = false;
                } else {
                    loginResult = true;
                }

                LaunchStateStore.save(MainActivity.this, userData);
                Intent intent = new Intent();
                intent.putExtra("result", loginResult);
                intent.setClass(MainActivity.this, TestActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Uri uri = getIntent().getData();
        if (uri != null) {
            // getQueryParameter gives null when the link has no mac parameter, and that null is
            // passed on as the extra.
            String s = uri.getQueryParameter("mac");
            Intent intent = new Intent(this, TestActivity.class);
            intent.putExtra("mac", s);
            startActivity(intent);
            finish();
        } else {
            LaunchStateStore.load(this, userData);
            checkForUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops an automatic login still running when the screen goes away, for example after a
        // permission denial and Back.
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
        }
    }


    /**
     * Returns true only when the archive can be read, has at least one signature, has this app's
     * package name, and its set of signatures equals the installed app's set. Comparing HashSets
     * ignores order, but an archive with the matching certificate plus one extra gives different
     * sets and returns false. Any failure to read either side also returns false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Auto-login needs a non-first launch, agreed set to true, and a non-empty id and password.
     * Otherwise LoginActivity opens and this screen finishes.
     */
    private void autoLogin() {
        if (!userData.firstLaunch && userData.agreed && userData.deviceId != null
                && !userData.deviceId.isEmpty() && userData.password != null &&
                !userData.password.isEmpty()) {
            Credentials uc = new Credentials(userData.deviceId, userData.password);
            // The automatic login hands LoginTask null where LoginActivity passes its progress
            // dialog.
            loginTask = new LoginTask(MainActivity.this, mHandler, null);
            loginTask.execute(uc);
        } else {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            // Finishing here keeps this screen from staying beneath LoginActivity.
            finish();
        }
    }

    // Asks for storage access, then checks the server for a newer version before logging in.
    private void checkForUpdate() {

        PermissionRequester storagePermission = new PermissionRequester(this);
        storagePermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_EXTERNAL_STORAGE) .subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The requester emits an Object that is cast to Boolean and passed on to
                // onPermissionResult.
                onPermissionResult((Boolean)o);
            }

            public void onPermissionResult(Boolean permission) {
                // On denial only a toast is shown. No update check or login follows, and the
                // screen stays open.
                if(!permission) {
                    AppUtils.showToast(MainActivity.this, getString(R.string.permission_request_fail));
                } else {
                    // Downloads go to a folder under the external storage root, which is created
                    // with its parents when it does not exist.
                    final File updateDir = new File(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/iHealth/UpdatePackages");
                    if (!updateDir.exists()) {
                        updateDir.mkdirs();
                    }

                    final HttpUtils httpUtils = new HttpUtils();
                    // Caps the request at 2000 ms, so an unreachable server reaches onFailure and
                    // autoLogin after that delay.
                    httpUtils.configTimeout(2000);

                    httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            String result = stringResponseInfo.result;
                            AppUtils.logError(result);

                            Gson gson = new Gson();
                            final UpdateInfo info;
                            final long packageSize;
                            int serverVersion;
                            // Package size and version arrive as strings. An empty or malformed
                            // answer, or a missing or non-numeric value, counts as a failed check.
                            try {
                                info = gson.fromJson(result, UpdateInfo.class);
                                // packageSize is kept for the progress toast, which divides by
                                // this value rather than by the total the download reports.
                                packageSize = Long.parseLong(info.getPackagesize());

                                serverVersion = Integer.parseInt(info.getVersion());
                            } catch (RuntimeException e) {
                                autoLogin();
                                return;
                            }
                            int localVersion = AppUtils.getVersionCode(MainActivity.this);

                            // Only a strictly higher version offers the update. A server "12"
                            // against local 11 shows the dialog, while "11" goes straight to
                            // autoLogin.
                            if (serverVersion > localVersion) {
                                UpdateDialog updateDialog = new UpdateDialog();
                                updateDialog.show(MainActivity.this, info.getDescription(), new UpdateDialog
                                        .UpdateConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        httpUtils.download(info.getUrl(), updateDir.getAbsolutePath() +"/iHealthUpdate.apk",
                                                true, true, new RequestCallBack<File>() {

                                                    @Override
                                                    public void onStart() {
                                                        super.onStart();
                                                        AppUtils.showToast(MainActivity.this, getString(R.string.main_downloading));
                                                    }

                                                    @Override
                                                    public void onLoading(long total, long current, boolean isUploading) {
                                                        super.onLoading(total, current, isUploading);
                                                        // Percent of packageSize, so 2,500,000 bytes of
                                                        // 5,000,000 gives 0.5 and a toast reading "50.00%"
                                                        // on that progress callback.
                                                        float percent = (float)current / (float)packageSize;
                                                        String s = getString(R.string.main_download_progress) + progressFormat.format
                                                                (percent * 100) + "%";
                                                        AppUtils.showToast(MainActivity.this, s);
                                                    }

                                                    @Override
                                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        String path = responseInfo.result.getAbsoluteFile().getAbsolutePath();
                                                        // The downloaded file is installed only if its
                                                        // signatures match the installed app. A mismatch
                                                        // shows the failure toast and continues with login.
                                                        if (!isSignedLikeThisApp(path)) {
                                                            AppUtils.showToast(MainActivity.this, getString
                                                                    (R.string.main_download_failed));
                                                            autoLogin();
                                                            return;
                                                        }
                                                        // From Android N, file URIs cannot be passed to
                                                        // other apps, so a FileProvider content URI with
                                                        // read permission is used. Its authority has to
                                                        // match the provider's declared authority.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            Uri fileUri = FileProvider.getUriForFile(MainActivity.this,
                                                                    "com.rallavia.jp2011.provider", new File(path));
                                                            intent.setDataAndType(fileUri, "application/vnd" +
                                                                    ".android" +
                                                                    ".package-archive");
                                                        } else {
                                                            intent.setDataAndType(Uri.fromFile(new File(path))
                                                                    , "application/vnd.android" +
                                                                    ".package-archive");
                                                        }
                                                        // Once the installer opens, this screen finishes
                                                        // without logging in.
                                                        MainActivity.this.startActivity(intent);
                                                        MainActivity.this.finish();
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException httpException, String s) {
                                                        AppUtils.logError(s);
                                                        AppUtils.showToast(MainActivity.this, getString
                                                                (R.string.main_download_failed));

                                                        autoLogin();
                                                    }
                                                });
                                    }
                                }, new UpdateDialog.UpdateCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        autoLogin();
                                    }
                                });
                            } else {
                                autoLogin();
                            }
                        }

                        @Override
                        public void onFailure(HttpException httpException, String s) {
                            // Any request failure, including the timeout, goes on to login without
                            // checking for updates.
                            autoLogin();
                        }
                    });
                }
            }
        });

    }
}
