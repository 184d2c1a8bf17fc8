/*
 * Shows a bundled HTML about page in a WebView with JavaScript turned on, gives the page a bridge
 * to the phone dialer, and pushes the app version into the page each time a page finishes loading.
 * Back steps through the WebView's own history before it leaves the screen, and the Up arrow
 * finishes the activity.
 */
package com.rallavia.jp2011.act;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallavia.jp2011.R;
import com.rallavia.jp2011.util.AppUtils;


public class AboutActivity extends AppCompatActivity {
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The title and Up arrow go on the support action bar, while the framework bar fetched by
        // getActionBar is hidden only when one exists.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_title);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/about_us.html");
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered under the name "android", so page script reaches
        // PhoneInterface.tel as android.tel(number).
        webView.addJavascriptInterface(new PhoneInterface(), "android");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this same WebView rather than being handed to another
                // app, and returning true tells the WebView the URL has been handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached through links, and calls
                // the page's showAppVersion with the version name as a quoted string, e.g.
                // showAppVersion('1.2.0').
                webView.loadUrl("javascript:showAppVersion('"+AppUtils.getVersionName(AboutActivity.this)+"')");
            }

        });
    }

    @Override
    public void onBackPressed(){
        // History kept by the WebView is used up first, so after following two links Back returns
        // twice inside the page before the screen closes.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean eaten;

        if (item.getItemId() == android.R.id.home) {
            finish();
            eaten = true;
        } else {
            eaten = super.onOptionsItemSelected(item);
        }

        return eaten;
    }

    // Exposed to the page's JavaScript as "android"; the method name is called from the page.
    public class PhoneInterface {
        /**
         * ACTION_DIAL only fills the number into the dialer, and the user still has to place the
         * call.
         */
        @JavascriptInterface
        public void tel(String phoneNumber) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
