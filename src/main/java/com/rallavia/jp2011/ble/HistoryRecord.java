/*
 * Holds one parsed measurement, with every field starting at zero; MeasureParser fills every field
 * except timestamp from the raw bytes.
 */
package com.rallavia.jp2011.ble;

public class HistoryRecord {

  public HistoryRecord() {
    this.timestamp = 0;
    this.rhythm = 0;
    this.pulse = 0;
    this.sysDif = 0;
    this.sys = 0;
    this.dias = 0;
    this.mean = 0;
    this.oxygen = 0;
    this.resp = 0;
    this.st1 = 0;
  }

  public long timestamp;
  public int rhythm;
  public int pulse;
  public int sysDif;
  public int sys;
  public int dias;
  public int mean;
  public int oxygen;
  public int resp;
  public float st1;
}
