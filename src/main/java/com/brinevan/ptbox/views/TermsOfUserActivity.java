/*
 * Shows the terms of use by loading a bundled asset HTML page into a WebView with JavaScript
 * enabled. Setup runs inside checkAndRun, so a failure shows a warning dialog.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.views.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_terms_of_user)
public class TermsOfUserActivity extends BaseActivity {

    @ViewInject(R.id.root)
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        setActionBarTitle(R.string.set_service);
        WebView webView = getView(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/terms_of_use.html");
    }

    public void onEventMainThread(ResponseEvent event) {
    }

    /**
     * The lookup is limited to the injected root view. The unchecked cast means a wrong view type
     * fails with ClassCastException at the caller's assignment.
     */
    private <T extends View> T getView(int id) {
        return (T)root.findViewById(id);
    }
}
