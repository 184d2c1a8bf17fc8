/*
 * Lists history records taken from the shared DatabaseManager and lets a radio group switch
 * between lists filtered by interval and the full list. The adapter is made once in initViews.
 * Each tab change then swaps the record list it holds and notifies it, so the same ListView
 * redraws with the new data.
 */
package com.rallavia.jp2011.act;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.db.DatabaseManager;
import com.rallavia.jp2011.ble.HistoryRecord;

import java.util.ArrayList;


public class HistroyActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup
        .OnCheckedChangeListener {
    private RadioGroup tabGroup = null;
    private ListView dataListView = null;
    private ArrayList<HistoryRecord> records = null;
    private HistoryAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_histroy);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.histroy_title);

        initViews();
    }


    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        tabGroup = (RadioGroup)findViewById(R.id.histroy_tab_radio_group);
        tabGroup.setOnCheckedChangeListener(this);

        // The first fill uses getOtherRecords, the same query the blood tab runs, so the screen
        // opens on that list before any tab is checked.
        records = DatabaseManager.getInstance().getOtherRecords();
        adapter = new HistoryAdapter(HistroyActivity.this);
        adapter.setRecords(records);

        dataListView = (ListView)findViewById(R.id.histroy_data_listview);
        dataListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the back button id finishes the screen, and views with any other id are ignored.
        switch(view.getId()) {
            case R.id.histroy_main_back_button:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The 15, 5 and 1 minute tabs each pass their number to filterByMinutes, the blood tab
        // reloads the full list, and an unknown id changes nothing.
        switch(checkedId) {
            case R.id.histroy_tab_15min_radio:
                filterByMinutes(15);
                break;
            case R.id.histroy_tab_5min_radio:
                filterByMinutes(5);
                break;
            case R.id.histroy_tab_1min_radio:
                filterByMinutes(1);
                break;
            case R.id.histroy_tab_blood_radio:
                reloadAll();
                break;
            default:
         }
    }

    private void reloadAll() {
        records = DatabaseManager.getInstance().getOtherRecords();
        adapter.setRecords(records);
        // Replacing the list is not enough on its own, because notifyDataSetChanged is what makes
        // the ListView ask the adapter for its rows again.
        adapter.notifyDataSetChanged();
    }

    private void filterByMinutes(int minutes) {
        // The minutes value goes straight to getRecordsByInterval, so the 5 min tab asks for
        // records at a 5 minute interval.
        records = DatabaseManager.getInstance().getRecordsByInterval(minutes);
        adapter.setRecords(records);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean eaten;

        // The Up arrow finishes the screen, and other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            eaten = true;
        } else {
            eaten = super.onOptionsItemSelected(item);
        }

        return eaten;
    }

}
