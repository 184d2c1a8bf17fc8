package com.rallavia.jp2011.ble;

public class MeasureParser {

  private static int toUnsigned( byte input ) {
    return ( (int) input ) & 0xFF;
  }

  /**
   * Needs at least 12 bytes, else returns null. Bytes 0 to 2 and 9 are not read. Each field is one
   * unsigned byte, 0 to 255.
   */
  public static HistoryRecord parseMeasure( byte raw[] ) {

    if ( raw == null || raw.length < 12 ) {
      return null;
    }

    HistoryRecord measure = new HistoryRecord();
    measure.sex = toUnsigned( raw[ 3 ] );
    measure.age = toUnsigned( raw[ 4 ] );
    measure.height = toUnsigned( raw[ 5 ] );
    measure.weight = toUnsigned( raw[ 6 ] );
    measure.fat = toUnsigned( raw[ 7 ] );
    measure.muscle = toUnsigned( raw[ 8 ] );
    measure.water = toUnsigned( raw[ 10 ] );
    // bmi is the byte in hundredths: 200 gives 2.0F, and the maximum, 255, gives 2.55F.
    measure.bmi = toUnsigned( raw[ 11 ] ) / 100.0F;

    // Convert combined value
    measure.combinedValue = measure.weight + measure.height;

    return measure;
  }

  /**
   * Same layout as parseMeasure, plus bodyType at byte 13, so it needs 14 bytes. Byte 12 is not
   * read.
   */
  public static BloodPressureRecord parseExtendedMeasure( byte raw[] ) {

    if ( raw == null || raw.length < 14 ) {
      return null;
    }

    BloodPressureRecord measure = new BloodPressureRecord();
    measure.sex = toUnsigned( raw[ 3 ] );
    measure.age = toUnsigned( raw[ 4 ] );
    measure.height = toUnsigned( raw[ 5 ] );
    measure.weight = toUnsigned( raw[ 6 ] );
    measure.fat = toUnsigned( raw[ 7 ] );
    measure.muscle = toUnsigned( raw[ 8 ] );
    measure.water = toUnsigned( raw[ 10 ] );
    measure.bmi = toUnsigned( raw[ 11 ] ) / 100.0F;
    measure.bodyType = toUnsigned( raw[ 13 ] );

    // Convert combined value
    measure.combinedValue = measure.weight + measure.height;

    return measure;
  }
}
