/*
 * Shows a bundled instruction image in a WebView, scaled to fit the screen, and finishes the
 * screen when Up is pressed.
 */
package com.rallavia.jp2011.act;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallavia.jp2011.R;


public class ManualActivity extends AppCompatActivity {
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.manual_title);

        initViews();
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        webView = (WebView)findViewById(R.id.manual_image);
        WebSettings settings = webView.getSettings();
        // Wide viewport together with overview mode makes the WebView zoom out so the whole width
        // of the image fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // finish runs only if the loadUrl call itself throws. Problems that come up later while
        // the asset loads are not caught here.
        try {
            webView.loadUrl("file:///android_asset/instruction.png");
        } catch (Exception e) {
            finish();
        }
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
