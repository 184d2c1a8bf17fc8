package com.rallavia.jp2011.ble;

/**
 * Plain mutable holder with every field starting at zero. The parsers never set timestamp.
 */
public class HistoryRecord {

  public HistoryRecord() {
    this.timestamp = 0;
    this.sex = 0;
    this.age = 0;
    this.height = 0;
    this.combinedValue = 0;
    this.weight = 0;
    this.fat = 0;
    this.muscle = 0;
    this.water = 0;
    this.bmi = 0;
  }

  public long timestamp;
  public int sex;
  public int age;
  public int height;
  public int combinedValue;
  public int weight;
  public int fat;
  public int muscle;
  public int water;
  public float bmi;
}
