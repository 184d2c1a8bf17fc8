/*
 * Static helpers shared across the app: a reusable toast, error logging under one tag, chunked
 * logging for long text, package version lookups, an MD5 hex digest and a connectivity check. The
 * version lookups fall back to 0 or an empty string rather than throwing.
 */
package com.rallavia.jp2011.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {
    private static final String TAG = "Lumen";

    public static Toast toast = null;

    /**
     * One Toast built on the application context is kept and reused, so a new message replaces the
     * text of the current toast instead of creating another.
     */
    public static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    public static void logError(String text) {
        Log.e(TAG, text);
    }

    /**
     * Splits the trimmed text into pieces of at most 4000 characters, each trimmed again before
     * logging; 9000 characters become pieces of 4000, 4000 and 1000, and empty or blank text logs
     * nothing.
     */
    public static void logChunked(String text) {
        final int MAX_CHUNK = 4000;
        String sample = text.trim();
        int begin = 0;
        while (begin < sample.length()) {
            String chunk;
            if (sample.length() <= begin + MAX_CHUNK) {
                chunk = sample.substring(begin);
            } else {
                int end = begin + MAX_CHUNK;
                chunk = sample.substring(begin, end);
            }
            begin += MAX_CHUNK;
            Log.e(TAG, chunk.trim());
        }
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versioncode = 0;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * Returns 32 lowercase hex characters for the digest of the UTF-8 bytes; bytes below 0x10 get
     * a leading zero, so 0x0a becomes "0a" rather than "a".
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(in.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * True once any listed network reports CONNECTED; a missing service or an empty list gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] nets = cm.getAllNetworkInfo();
            if (nets != null && nets.length > 0) {
                for (int i = 0; i < nets.length; i++) {
                    if (nets[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                }
            }
        }
        return connected;
    }

    /**
     * Returns an empty string when the package lookup fails; JPApplication passes this value to
     * the patch library.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return versionName;
    }
}
