/*
 * Rebuilds a continuous wave from numbered 20-byte frames. feed decodes each frame and keeps the
 * three frames before it in frameHistory1 to frameHistory3. It emits one 20-value segment per
 * frame by interleaving five values from each of the four frames, oldest first. A forward jump in
 * sequence of two to four emits a marker-filled segment for each skipped number before the normal
 * one. fillGaps replaces 255 markers, holding the end values and interpolating inner runs, before
 * the listener sees a segment.
 */
package com.rallavia.jp2011.ble;

/**
 * Turns raw BLE frames into 20-value wave segments; 255 marks a missing value.
 */
public class WaveProcessor {

    private FrameBuffer recentFrame = new FrameBuffer();
    /**
     * The previous frame, then two and three frames back. They start as all zeros, not markers,
     * until three frames have shifted in.
     */
    private FrameBuffer frameHistory1 = new FrameBuffer();
    private FrameBuffer frameHistory2 = new FrameBuffer();
    private FrameBuffer frameHistory3 = new FrameBuffer();
    /**
     * Stands in for the current frame's chunk when that frame was skipped, so position 4i+3 of a
     * gap segment is a marker.
     */
    private int[] fillValues = new int[]{255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255,
            255, 255, 255, 255, 255, 255};
    /**
     * Sequence of the last frame passed to feed, starting at 0; each new frame is compared with it
     * to spot skips and late arrivals.
     */
    private int lastSequence = 0;
    private int sequence = 0;
    private WaveListener listener = null;

    public WaveProcessor(WaveListener listener) {
        this.listener = listener;
    }

    public void feed(byte raw[]) {

        // Short frames are dropped without touching any state.
        if (raw == null || raw.length < 20) {
            InputChecks.checkNonEmptyAlt("Input wave data raw error.");
            return;
        }
        float[] values = new float[20];
        recentFrame.decode(raw);
        sequence = recentFrame.getSequenceNo();

        // Only forward jumps under 5 count as skips. Example: last 10 and now 13 passes the first
        // two tests below, so two gap segments go out before the normal one. A jump of 5 or more,
        // or a wrap such as 255 to 0, emits none.
        if (sequence > lastSequence && sequence - lastSequence < 5) {

            /**
             * Missed sequence: +1
             */
            if (sequence > lastSequence + 1) {
                // Built like the normal segment but with fillValues for the missing frame. The
                // history then shifts with a marker frame into frameHistory1, so the next segments
                // carry the gap too.
                for (int i = 0; 5 > i; i++) {
                    values[i * 4] = frameHistory3.getValues()[i];
                    values[i * 4 + 1] = frameHistory2.getValues()[i + 5];
                    values[i * 4 + 2] = frameHistory1.getValues()[i + 10];
                    values[i * 4 + 3] = fillValues[i + 15];
                }
                frameHistory3.copyFrom(frameHistory2);
                frameHistory2.copyFrom(frameHistory1);
                frameHistory1.fillWithMarkers();

                listener.onWaveData(fillGaps(values));
            }
            /**
             * Missed sequence: +2
             */
            if (sequence > lastSequence + 2) {
                for (int i = 0; 5 > i; i++) {
                    values[i * 4] = frameHistory3.getValues()[i];
                    values[i * 4 + 1] = frameHistory2.getValues()[i + 5];
                    values[i * 4 + 2] = frameHistory1.getValues()[i + 10];
                    values[i * 4 + 3] = fillValues[i + 15];
                }
                frameHistory3.copyFrom(frameHistory2);
                frameHistory2.copyFrom(frameHistory1);
                frameHistory1.fillWithMarkers();

                listener.onWaveData(fillGaps(values));
            }
            /**
             * Missed sequence: +3
             */
            if (sequence > lastSequence + 3) {
                for (int i = 0; 5 > i; i++) {
                    values[i * 4] = frameHistory3.getValues()[i];
                    values[i * 4 + 1] = frameHistory2.getValues()[i + 5];
                    values[i * 4 + 2] = frameHistory1.getValues()[i + 10];
                    values[i * 4 + 3] = fillValues[i + 15];
                }
                frameHistory3.copyFrom(frameHistory2);
                frameHistory2.copyFrom(frameHistory1);
                frameHistory1.fillWithMarkers();

                listener.onWaveData(fillGaps(values));
            }
        }

        // Sequence went back by one: overwrite the stored previous frame
        if (sequence == lastSequence - 1) {
            // The late frame belongs in the slot two back, which holds the frame for lastSequence
            // - 1, or a marker frame if it was skipped. It overwrites frameHistory2 in place;
            // nothing is emitted and the history does not shift.
            for (int i = 0; 5 > i; i++) {
                values[i * 4 + 2] = recentFrame.getValues()[i + 10];

            }
            for (int i = 0; 20 > i; i++) {
                frameHistory2.getValues()[i] = recentFrame.getValues()[i];
            }
        } else {
            // Normal path, also taken for a repeated sequence number. Chunk 0-4 of the frame three
            // back, 5-9 of two back, 10-14 of the previous frame and 15-19 of this frame fill
            // positions 4i to 4i+3. Index 2 of a decoded frame is 255, so position 8 is a marker
            // once frameHistory3 holds a decoded frame.
            for (int i = 0; 5 > i; i++) {
                values[i * 4] = frameHistory3.getValues()[i];
                values[i * 4 + 1] = frameHistory2.getValues()[i + 5];
                values[i * 4 + 2] = frameHistory1.getValues()[i + 10];
                values[i * 4 + 3] = recentFrame.getValues()[i + 15];
            }
            frameHistory3.copyFrom(frameHistory2);
            frameHistory2.copyFrom(frameHistory1);
            frameHistory1.copyFrom(recentFrame);

            listener.onWaveData(fillGaps(values));
        }
        // Updated for a late frame too, so the next frame is compared against it.
        lastSequence = sequence;
    }

    /**
     * Expects 20 values and truncates each to int. A real reading of 255 is treated as a marker.
     * If every value is 255, the segment comes back unchanged.
     */
    public float[] fillGaps(float[] wave) {

        int[] intWave = new int[20];

        for (int i = 0; i < wave.length; i++) {
            intWave[i] = (int) wave[i];
        }
        /**
         * Leading fill
         */
        boolean allEmpty = false;

        // A leading run of markers takes the first real value: 255, 255, 40 becomes 40, 40, 40.
        if (intWave[0] == 255) {

            int i = 1;
            while (i < intWave.length && intWave[i] == 255) {
                i++;
            }

            if (i == intWave.length) {
                allEmpty = true;
            } else {
                for (int j = 0; j < i; j++) {
                    intWave[j] = intWave[i];
                }
            }
        }

        /**
         *  Tail filling
         */
        if (!allEmpty && intWave[intWave.length - 1] == 255) {

            // Trailing markers copy the last real value. The leading pass has already made index 0
            // real, so i stops at 0 or above.
            int i = intWave.length - 2;
            while (i >= 0 && intWave[i] == 255) {
                i--;
            }
            int j = intWave.length - 1;
            while (j > i) {
                intWave[j] = intWave[i];
                j--;
            }
        }

        /**
         * Gap filling by linear interpolation
         */
        if (!allEmpty) {

            // Both ends are now real, so the k and j searches stay inside the array. Example: 100
            // at index 3 and 110 at index 6 give lCnt 3 and step 10 / 3 = 3, filling 103 and 106.
            // A falling run from 110 to 100 steps by -3, giving 107 and 104, since integer
            // division drops the remainder.
            for (int i = 0; i < intWave.length; i++) {
                if (intWave[i] == 255) {

                    int k = i - 1;
                    int j = i + 1;
                    while (intWave[k] == 255) {
                        k--;
                    }
                    while (intWave[j] == 255) {
                        j++;
                    }
                    int lCnt = j - k;
                    int lc = (intWave[j] - intWave[k]) / lCnt;

                    int addPt = intWave[k] + lc;
                    k++;

                    for (; k < j; k++) {
                        intWave[k] = addPt;
                        addPt += lc;
                    }
                }
            }
        }

        float[] result = new float[20];
        for (int i = 0; i < intWave.length; i++) {
            result[i] = intWave[i];
        }
        return result;
    }
}
