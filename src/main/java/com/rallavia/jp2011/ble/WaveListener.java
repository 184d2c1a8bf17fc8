/*
 * Receives each segment WaveProcessor emits, after fillGaps has run.
 */
package com.rallavia.jp2011.ble;

public interface WaveListener {
  void onWaveData(float[] wave);
}
