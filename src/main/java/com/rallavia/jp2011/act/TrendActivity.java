/*
 * Builds a vertical layout holding a heart-rate line chart above a blood-pressure range-bar chart.
 * It reads records from DatabaseManager once in onCreate. It feeds the two charts lists kept in
 * the same order, so each record lands at the same step on both charts.
 */
package com.rallavia.jp2011.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.ble.HistoryRecord;
import com.rallavia.jp2011.charts.LineChartView;
import com.rallavia.jp2011.charts.RangeBarChartView;
import com.rallavia.jp2011.db.DatabaseManager;

import java.util.ArrayList;
import java.util.LinkedList;

import org.xclcharts.chart.RangeBarData;


/**
 * Draws the stored records as trends: heart rate as a line, and each diastolic to systolic range
 * as a bar.
 */
public class TrendActivity extends AppCompatActivity {
    private LineChartView heartRateChart = null;
    private RangeBarChartView pressureChart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.trend_title);

        heartRateChart = new LineChartView(this);
        pressureChart = new RangeBarChartView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 on both charts splits the screen height evenly between them.
        layout.addView(heartRateChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(pressureChart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        showRecords();
    }

    private void showRecords() {
        ArrayList<HistoryRecord> records = DatabaseManager.getInstance().getRecordsByInterval(1);
        // With no list, neither chart gets data and both stay empty.
        if (records == null) {
            return;
        }
        LinkedList<Double> heartRates = new LinkedList<Double>();
        LinkedList<RangeBarData> pressures = new LinkedList<RangeBarData>();
        // The list comes newest first; the charts run oldest to newest, one category step apart.
        for (int i = records.size() - 1; i >= 0; i--) {
            HistoryRecord record = records.get(i);
            heartRates.add((double) record.rhythm);
            // The x value grows by 10 per step from the oldest record. With three records, i = 2
            // gives 10, i = 1 gives 20 and i = 0 gives 30. Each bar spans from the diastolic to
            // the systolic value.
            pressures.add(new RangeBarData(10 * (records.size() - i), record.dias, record.sys));
        }
        heartRateChart.setData(heartRates);
        pressureChart.setData(pressures);
    }
}
