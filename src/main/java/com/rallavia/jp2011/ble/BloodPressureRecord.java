package com.rallavia.jp2011.ble;

/**
 * label and unit start null, and parseExtendedMeasure never sets them.
 */
public class BloodPressureRecord extends HistoryRecord  {
  public int bodyType;
  public String label;
  public String unit;

  public BloodPressureRecord() {
    super();
    bodyType = 0;
    label = null;
    unit = null;
  }

}
