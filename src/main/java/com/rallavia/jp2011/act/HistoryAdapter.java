/*
 * Feeds a list view from the records handed to setRecords, one two-line row each: the first line
 * is the record's timestamp formatted to the minute, and the second is a string resource filled
 * with seven of its values. The adapter keeps the list reference it is given and builds each row
 * on demand in getView.
 */
package com.rallavia.jp2011.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.ble.HistoryRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per record: its time, then the values TestActivity shows. A null list shows no rows.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HistoryRecord> records = null;
    /**
     * Date reads the timestamp as milliseconds, and this pattern shows it as year-month-day, then
     * 24-hour time with no seconds.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(ArrayList<HistoryRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and never reaches getItem or
        // getView.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it names a row slot, not a record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row already holds both text views, so a new row is inflated only when the
            // list has none to hand over.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HistoryRecord record = records.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(timeFormat.format(new Date(record.timestamp)));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(context.getString(R.string.histroy_row,
                record.rhythm, record.sys, record.dias, record.mean, record.oxygen, record.pulse, record.resp));
        return convertView;
    }
}
