package com.rallavia.jp2011.ble;

/**
 * wave1 and wave2 start null, and parseExtendedMeasure never sets them.
 */
public class BloodPressureRecord extends HistoryRecord  {
  public int event;
  public String wave1;
  public String wave2;

  public BloodPressureRecord() {
    super();
    event = 0;
    wave1 = null;
    wave2 = null;
  }

}
