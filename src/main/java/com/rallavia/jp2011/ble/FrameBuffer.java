/*
 * Holds one 20-value frame. decode turns each byte into 0 to 255 and takes index 2 out as the
 * sequence number, leaving the 255 marker in its place.
 */
package com.rallavia.jp2011.ble;

import java.util.Arrays;

public class FrameBuffer {

    private int sequenceNo = 0;
    private int[] values = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public FrameBuffer decode(byte[] raw) {
        // Bytes past 20 are ignored. Example: -3 at index 2 gives sequence 253.
        int count = Math.min(raw.length, values.length);
        for (int i = 0; i < count; i++) {
            values[i] = raw[i] & 0xff;
        }
        sequenceNo = values[2];
        values[2] = 255;

        InputChecks.checkNonEmpty("Newraw decode ==> " + Arrays.toString(values) + "[" + sequenceNo + "]");
        return this;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public int[] getValues() {
        return values;
    }

    public void fillWithMarkers() {
        for (int i = 0; i < values.length; i++) {
            values[i] = 255;
        }
    }

    /**
     * Copies element by element, so each buffer keeps its own array.
     */
    public void copyFrom(FrameBuffer other) {

        sequenceNo = other.getSequenceNo();
        int[] values1 = other.getValues();
        for (int i = 0; i < values.length; i++) {
            values[i] = values1[i];
        }
    }
}
