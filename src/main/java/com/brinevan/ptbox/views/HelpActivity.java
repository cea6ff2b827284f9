/*
 * Shows the help page in a WebView with JavaScript, DOM storage and app cache enabled. The URL is
 * the server base address followed by the path in the help_page string resource. Setup runs
 * through BaseActivity's checkAndRun.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.common.utils.WebApiUri;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.views.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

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
        setActionBarTitle(R.string.set_help);
        WebView webView =getView(R.id.webView, WebView.class);
        WebSettings wSet = webView.getSettings();
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);
        wSet.setAppCacheEnabled(true);
        // The resource holds only the path part, which is appended to WebApiUri.SERVER_URL.
        String url = WebApiUri.SERVER_URL + getResources().getString(R.string.help_page);
        webView.loadUrl(url);
    }

    public void onEventMainThread(ResponseEvent event) {

    }

    /**
     * Looks the view up under root; clazz only fixes the return type, and the cast is unchecked.
     */
    private final<T extends View> T getView(int id, Class<T> clazz) {
        return (T) root.findViewById(id);
    }
}
