package com.rallavia.jp2011.ble;

public class MeasureParser {

  private static int toUnsigned( byte input ) {
    return input & 0xFF;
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
    measure.rhythm = toUnsigned( raw[ 3 ] );
    measure.pulse = toUnsigned( raw[ 4 ] );
    measure.sysDif = toUnsigned( raw[ 5 ] );
    measure.dias = toUnsigned( raw[ 6 ] );
    measure.mean = toUnsigned( raw[ 7 ] );
    measure.oxygen = toUnsigned( raw[ 8 ] );
    measure.resp = toUnsigned( raw[ 10 ] );
    // st1 is the byte in hundredths: 200 gives 2.0F, and the maximum, 255, gives 2.55F.
    measure.st1 = toUnsigned( raw[ 11 ] ) / 100.0F;

    // sys is dias plus sysDif
    measure.sys = measure.dias + measure.sysDif;

    return measure;
  }

  /**
   * Same layout as parseMeasure, plus event at byte 13, so it needs 14 bytes. Byte 12 is not
   * read.
   */
  public static BloodPressureRecord parseExtendedMeasure( byte raw[] ) {

    if ( raw == null || raw.length < 14 ) {
      return null;
    }

    BloodPressureRecord measure = new BloodPressureRecord();
    measure.rhythm = toUnsigned( raw[ 3 ] );
    measure.pulse = toUnsigned( raw[ 4 ] );
    measure.sysDif = toUnsigned( raw[ 5 ] );
    measure.dias = toUnsigned( raw[ 6 ] );
    measure.mean = toUnsigned( raw[ 7 ] );
    measure.oxygen = toUnsigned( raw[ 8 ] );
    measure.resp = toUnsigned( raw[ 10 ] );
    measure.st1 = toUnsigned( raw[ 11 ] ) / 100.0F;
    measure.event = toUnsigned( raw[ 13 ] );

    // sys is dias plus sysDif
    measure.sys = measure.dias + measure.sysDif;

    return measure;
  }
}
