// Stand-in for an RxJava runtime-permission helper: emits whether the permissions are granted.
package com.permissions.rx;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class PermissionRequester {
    private static final int REQUEST_CODE = 0x5eed;

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * On subscribe emits true if every permission is already granted. Otherwise asks the system
     * for the missing ones and emits false; the caller can try again once the user has answered.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before Android 6 permissions are granted at install time.
                if (Build.VERSION.SDK_INT < 23) {
                    return true;
                }
                List<String> missing = new ArrayList<String>();
                for (String permission : permissions) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    return true;
                }
                activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
                return false;
            }
        });
    }
}
