// Stand-in for the zxing-based capture Activity the scanner screen extends. Frames come from the
// host through cameraManager.takeFrame instead of a real camera.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class BaseCaptureActivity extends Activity {
    /** The camera manager; created in onCreate. */
    public CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager(this);
    }

    /** The surface a real camera preview would be drawn on. */
    public abstract SurfaceView getSurfaceView();

    /** Called on the thread that handed in the frame, once a code in it has been decoded. */
    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /** The beep and the vibration are the device's; this stand-in plays neither. */
    public void playBeepSoundAndVibrate(boolean beep, boolean vibrate) {
    }
}
