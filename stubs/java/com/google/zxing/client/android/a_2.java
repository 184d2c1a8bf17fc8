// Stand-in for the zxing-based capture Activity the scanner screen extends. Frames come from the
// host through Wy.takeFrame instead of a real camera.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public abstract class a_2 extends Activity {
    /** The camera manager; created in onCreate. */
    public CameraManager Wy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Wy = new CameraManager(this);
    }

    /** The surface a real camera preview would be drawn on. */
    public abstract SurfaceView mF();

    /** Called on the thread that handed in the frame, once a code in it has been decoded. */
    public abstract void b(Result rawResult, Bitmap barcode, float scaleFactor);

    /** stop makes the camera manager ignore further frames; resume lets it decode them again. */
    public void g(boolean stop, boolean resume) {
        if (Wy == null) {
            return;
        }
        if (resume) {
            Wy.setDecoding(true);
        } else if (stop) {
            Wy.setDecoding(false);
        }
    }
}
