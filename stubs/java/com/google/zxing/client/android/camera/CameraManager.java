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
import com.google.zxing.client.android.a_2;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CameraManager {
    private final a_2 activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding = true;

    public CameraManager(a_2 activity) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setDecoding(boolean decoding) {
        this.decoding = decoding;
    }

    public boolean isDecoding() {
        return decoding;
    }

    /**
     * Decodes one frame. If a code is found the activity gets b(result, frame, 1f) on this thread;
     * a frame without a readable code is dropped. Frames are ignored while decoding is off.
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
        activity.b(result, frame, 1f);
    }
}
