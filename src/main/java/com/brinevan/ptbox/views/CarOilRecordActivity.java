/*
 * Screen for the oil-record layout that only sets its action bar title, with init called directly
 * from onCreate. onEventMainThread accepts any ResponseEvent and does nothing with it. The
 * setListener and getView helpers search under the injected root, and the two-id forms find the
 * layoutId view first and then viewId inside it.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.view.View;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.views.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_oil_record)
public class CarOilRecordActivity extends BaseActivity
{
    @ViewInject(R.id.root)
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init()
    {
        setActionBarTitle(R.string.car_oil_record_title);
    }

    public void onEventMainThread(ResponseEvent event)
    {
    }

    private final void setListener(int layoutId, View.OnClickListener onClickListener)
    {
        View view = getView(layoutId, View.class);
        view.setOnClickListener(onClickListener);
    }

    private final void setListener(int layoutId, int viewId, View.OnClickListener onClickListener)
    {
        View view = getView(layoutId, viewId, View.class);
        view.setOnClickListener(onClickListener);
    }

    /**
     * clazz is never read; it only fixes the return type T.
     */
    private final <T extends View> T getView(int layoutId, int viewId, Class<T> clazz)
    {
        View view = root.findViewById(layoutId);
        return view.findViewById(viewId);
    }

    private final <T extends View> T getView(int id, Class<T> clazz)
    {
        return root.findViewById(id);
    }
}
