// Stand-in for the zxing camera manager. There is no camera: the host hands frames in through
// takeFrame and each one is decoded with zxing core.
package com.google.zxing.client.android.camera;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CameraManager {
    private final BaseCaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding = true;

    public CameraManager(BaseCaptureActivity activity) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Decodes one frame. If a code is found the activity gets dealDecode(result, frame, 1f) on this
     * thread, and later frames are ignored; a frame without a readable code is dropped.
     */
    public void takeFrame(Bitmap frame) {
        if (!decoding || frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = reader.decodeWithState(image);
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        decoding = false;
        activity.dealDecode(result, frame, 1f);
    }
}
