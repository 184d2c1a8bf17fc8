// Stand-in for xUtils 2 HttpUtils: HttpURLConnection on a background thread, callbacks posted to
// the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final int PROGRESS_STEPS = 10;
    private static final long UNKNOWN_SIZE_STEP = 256 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int timeoutMs = 15000;

    /** Sets both the connect and the read timeout, in milliseconds. */
    public void configTimeout(int timeoutMs) {
        // Unlike xUtils 2, whose configTimeout sets only the connect timeout (the read timeout has
        // configSoTimeout) and returns the HttpUtils for chaining, this stub sets both timeouts
        // and returns nothing.
        this.timeoutMs = timeoutMs;
    }

    /** Runs the request and hands the response body to onSuccess as a String. */
    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestCallBack<String> callBack) {
        // Each call starts its own daemon thread and returns nothing, whereas xUtils 2 runs
        // requests on a shared executor and returns an HttpHandler that can cancel them.
        startThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    postSuccess(callBack, body.toString("UTF-8"));
                } catch (HttpException e) {
                    postFailure(callBack, e);
                } catch (IOException e) {
                    postFailure(callBack, new HttpException(String.valueOf(e), e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Saves the body of a GET to target. autoResume and autoRename are accepted but the file is
     * always written from the start under the given name.
     */
    public void download(final String url, final String target, boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        startThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    conn = open(HttpRequest.HttpMethod.GET, url);
                    final long total = conn.getContentLength();
                    long step = total > 0 ? Math.max(total / PROGRESS_STEPS, 1) : UNKNOWN_SIZE_STEP;
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    long current = 0;
                    long reported = 0;
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (current - reported >= step) {
                                reported = current;
                                postLoading(callBack, total, current);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (current != reported) {
                        postLoading(callBack, total, current);
                    }
                    postSuccess(callBack, file);
                } catch (HttpException e) {
                    file.delete();
                    postFailure(callBack, e);
                } catch (IOException e) {
                    file.delete();
                    postFailure(callBack, new HttpException(String.valueOf(e), e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            // An empty body, so the request still carries Content-Length: 0.
            conn.setDoOutput(true);
            conn.getOutputStream().close();
        }
        int status = conn.getResponseCode();
        if (status < 200 || status > 299) {
            String message = "HTTP " + status + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(message, null);
        }
        return conn;
    }

    private static void startThread(Runnable task) {
        Thread thread = new Thread(task, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void postFailure(final RequestCallBack<?> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
