/*
 * Service menu screen with two buttons, one opening Car4sActivity and the other
 * CarInsuranceActivity. onCreate runs init through checkAndRun, and init sets the title and
 * attaches each click listener through setListener, which finds the button under the injected
 * root.
 */
package com.brinevan.ptbox.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.views.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_service)
public class CarServiceActivity extends BaseActivity
{
    @ViewInject(R.id.root)
    private View root;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        checkAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                init();
            }
        });
    }

    private void init()
    {
        setActionBarTitle(R.string.car_service_title);
        // The single-id setListener searches root directly, so both button ids must exist in
        // activity_car_service.
        setListener(R.id.btn_car_service_4s, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both buttons use plain startActivity, so this screen expects no result back.
                startActivity(new Intent(CarServiceActivity.this, Car4sActivity.class));
            }
        });
        setListener(R.id.btn_service_insurance, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(CarServiceActivity.this, CarInsuranceActivity.class));
            }
        });
    }

    /**
     * Accepts any ResponseEvent and ignores it.
     */
    public void onEventMainThread(ResponseEvent event)
    {
    }


    private final void setListener(int layoutId, View.OnClickListener onClickListener)
    {
        View view = getView(layoutId, View.class);
        view.setOnClickListener(onClickListener);
    }

    /**
     * This form finds the layoutId view first and then searches viewId inside it.
     */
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
