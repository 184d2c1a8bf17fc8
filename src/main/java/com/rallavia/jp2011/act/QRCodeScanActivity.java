/*
 * Full-screen camera scanner built on BaseCaptureActivity. It supplies the preview surface to the
 * base class, gives the scan overlay the inherited camera manager on each resume, and when a code
 * is decoded it plays the feedback, returns the text to the caller under scan_result and closes.
 */
package com.rallavia.jp2011.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.rallavia.jp2011.R;


public class QRCodeScanActivity extends BaseCaptureActivity {
    private SurfaceView previewView;
    private AutoScannerView scannerView;

    private TextView backButton = null;

    /**
     * Passed to setResult with every decoded result, so a caller's onActivityResult has to compare
     * against this same value rather than RESULT_OK.
     */
    private int resultCode = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which is why it comes before the
        // layout is inflated and set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        View view = LayoutInflater
                .from(this)
                .inflate(R.layout.activity_qrcode_scan, null);

        setContentView(view);

        // Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly
        // before they hide again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        scannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after super.onResume, so the overlay gets the cameraManager field inherited from
        // the base class after its resume work.
        scannerView.setCameraManager(cameraManager);
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Falls back to a fresh lookup if the base class asks for the surface before onCreate has
        // stored previewView.
        return previewView != null ? previewView : (SurfaceView)findViewById(R.id.preview_view);
    }

    @Override
    public void dealDecode(final Result rawResult, final Bitmap
            barcode, final float scaleFactor) {
        playBeepSoundAndVibrate(true, false);

        Intent intent = new Intent();
        // Only the decoded text goes back to the caller, under the key scan_result.
        intent.putExtra("scan_result", rawResult.getText());
        setResult(resultCode, intent);
        finish();
    }
}
