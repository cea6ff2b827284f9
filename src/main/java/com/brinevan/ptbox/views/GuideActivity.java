/*
 * Shows a full-screen guide page: the caller passes a layout resource id in the GUIDE_LAYOUT_ID
 * extra, and that layout is inflated into guideContent with the action bar hidden. A tap on the
 * container closes the page, and a missing id closes it at once.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.views.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    /**
     * Intent extra key for the layout resource id to display.
     */
    public final static String GUIDE_LAYOUT_ID = "GuideLayoutId";

    @ViewInject(R.id.guide_content)
    private LinearLayout guideContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of -1 stands for a missing extra; any negative value finishes the activity
        // without showing anything.
        int layoutId = getIntent().getIntExtra(GUIDE_LAYOUT_ID, -1);
        if (layoutId < 0) {
            finish();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            // The two-argument inflate attaches the guide layout as a child of guideContent.
            getLayoutInflater().inflate(layoutId, guideContent);

            if (guideContent != null) {
                guideContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    public void onEventMainThread(ResponseEvent event) {

    }
}
