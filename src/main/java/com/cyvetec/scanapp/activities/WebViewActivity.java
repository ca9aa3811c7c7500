/*
 * All the work happens in onCreate. The toolbar becomes the action bar with a back arrow, and the
 * WebView gets its own client before the page loads, so the page and what it navigates to stay in
 * this screen until the up arrow finishes it.
 */
package com.cyvetec.scanapp.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvetec.scanapp.R;

/**
 * @desc
 * Shows the web page of the extra "link" under the title of the extra "title"
 * */
public class WebViewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleTv;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        toolbar = findViewById(R.id.toolbar);
        titleTv = toolbar.findViewById(R.id.title);
        titleTv.setText(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_black);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.web_view);
        // Links followed from the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loaded only after the client is set, so the client already applies to this first load.
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen and returns to the caller.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
