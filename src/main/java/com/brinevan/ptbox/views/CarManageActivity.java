/*
 * Main screen for the user's cars. Car cards sit in a ViewPager, with a row of indicator dots, a
 * maintenance alert marker and buttons that open per-car screens. updateData builds one card per
 * CarCacheData in UserCacheData.load(), and on its first call also requests the car list through
 * CarListProcess. onEventMainThread(CarListEvent) copies the response into the cache, saves it and
 * calls updateData again, which now finds the flag cleared. If the cache is still empty after that
 * refresh, CarInfoActivity opens in create mode; onActivityResult rebuilds on RESULT_OK and
 * finishes on RESULT_FINISH.
 */
package com.brinevan.ptbox.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.beans.requestBeans.CarListReqBean;
import com.brinevan.ptbox.beans.responseBeans.CarListResBean;
import com.brinevan.ptbox.beans.responseBeans.CarSaveResBean;
import com.brinevan.ptbox.common.utils.BitmapUtil;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.CarListEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.pojo.UserCacheData;
import com.brinevan.ptbox.process.CarListProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_manage)
public class CarManageActivity extends BaseActivity
{

    @ViewInject(R.id.root)
    private View root;

    /**
     * Stays true until the first server refresh is requested. This stops the CarListEvent handler,
     * which calls updateData, from requesting again and looping.
     */
    private boolean updateData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        checkAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                // BitmapUtil is initialized before init because createCarCard calls
                // BitmapUtil.bind.
                BitmapUtil.init(CarManageActivity.this);
                showGuide(R.layout.guide_car_manage);
                init();
            }
        });
    }

    private void init()
    {
        setActionBarTitle(R.string.car_manage_title);
        updateData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-checks the alert marker each time the screen comes back, since another screen may
        // have changed the cached car data.
        updateCarCareState();
    }

    /**
     * Shows iv_car_care_alert when CommonUtil.isNeedMaintenance is true for the car at the current
     * page index. Page index matches cache array index because updateData builds one page per
     * array element, in order. Any exception, such as an index beyond the array, hides the marker.
     */
    private final void updateCarCareState()
    {
        View roundPoint = getView(R.id.iv_car_care_alert, View.class);
        try
        {
            UserCacheData userCacheData = UserCacheData.load();
            ViewPager viewPager = getView(R.id.vp_cars, ViewPager.class);

            int current = viewPager.getCurrentItem();
            // With no cached array, the marker keeps its current visibility.
            if (userCacheData.carCacheDataArray != null)
            {
                CarCacheData cacheData = userCacheData.carCacheDataArray[current];
                roundPoint.setVisibility(CommonUtil.isNeedMaintenance(cacheData) ? View.VISIBLE : View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            roundPoint.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateData()
    {
        try
        {
            UserCacheData userCacheData = UserCacheData.load();
            if (userCacheData.carCacheDataArray != null && userCacheData.carCacheDataArray.length > 0)
            {
                final List<View> views = new ArrayList<>();
                for (CarCacheData carCacheData : userCacheData.carCacheDataArray)
                {
                    views.add(createCarCard(carCacheData));
                }

                ViewPager viewPager = getView(R.id.vp_cars, ViewPager.class);
                // The page shown before the rebuild is saved here and restored below only when it
                // is still in range. For example, current 2 with only 2 cards is skipped. Page 0
                // needs no restore.
                int current = viewPager.getCurrentItem();

                viewPager.setAdapter(new PagerAdapter()
                {
                    @Override
                    public int getCount()
                    {
                        return views.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object)
                    {
                        // The page objects are the card views themselves, so a page matches its
                        // object by equality.
                        return view.equals(object);
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position)
                    {
                        // Adds the prebuilt card for this position and returns it as the page key.
                        // destroyItem removes the same card.
                        container.addView(views.get(position));
                        return views.get(position);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object)
                    {
                        container.removeView(views.get(position));
                    }
                });

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        // Selecting a page redraws the dots and re-checks the marker for the newly
                        // selected car.
                        updateIndicator();
                        updateCarCareState();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {
                    }
                });

                if (current > 0 && current < views.size())
                {
                    viewPager.setCurrentItem(current);
                }

                updateIndicator();
                updateCarCareState();

                // Even with cached cars, the first pass asks the server for a fresh list. The
                // response re-enters updateData with the flag already cleared.
                if (updateData)
                {
                    updateData = false;
                    loadUserCarInfo();
                }
            }
            else
            {
                // With no cars, the first pass asks the server. If there are still none
                // afterwards, CarInfoActivity opens with doCreateMethod true, and its result comes
                // back through onActivityResult.
                if (updateData)
                {
                    updateData = false;
                    loadUserCarInfo();
                }
                else
                {
                    Intent intent = new Intent(this, CarInfoActivity.class);
                    intent.putExtra("doCreateMethod", true);
                    startActivityForResult(intent, 0);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is only printed, so the pager keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    public void onEventMainThread(CarListEvent event)
    {
        if (checkEvent(event))
        {
            CarListResBean bean = (CarListResBean) event.getData();
            // Each CarSaveResBean is copied into a new CarCacheData at the same index, so cache
            // order follows response order.
            CarCacheData[] carCacheDataArray = new CarCacheData[bean.d.length];
            for (int i = 0; i < bean.d.length; i++)
            {
                CarSaveResBean carInfo = bean.d[i];
                CarCacheData carCacheData = new CarCacheData();
                carCacheData.copy(carInfo);
                carCacheDataArray[i] = carCacheData;
                // Logs each cached car as lowercased JSON.
                LogUtil.w(new Gson().toJson(carCacheData).toLowerCase());
            }

            UserCacheData userCacheData = UserCacheData.load();
            // Replaces the whole cached array and saves it before updateData reloads the cache, so
            // the rebuild sees the new list.
            userCacheData.setCarCacheDataArray(carCacheDataArray).save();

            updateData();
        }
    }

    //region Events
    private void loadUserCarInfo()
    {
        // The request carries only the current login id.
        CarListReqBean bean = new CarListReqBean();
        bean.id = new LoginInfoDao().getCurrentLoginInfo().id;
        execProcess(CarListProcess.class, bean);
    }

    @Event(R.id.btn_car_4s)
    private void doClickMy4S(View v)
    {
        checkAndRun(getIntent(Car4sActivity.class));
    }

    @Event(R.id.btn_car_insure)
    private void doClickMyInsurance(View v)
    {
        checkAndRun(getIntent(CarInsuranceActivity.class));
    }

    @Event(R.id.btn_car_care)
    private void doClickCarCare(View v)
    {
        checkAndRun(getIntent(CarCareActivity.class));
    }

    @Event(R.id.btn_my_car_info)
    private void doClickCarInfo(View v)
    {
        checkAndRunForResult(getIntent(CarInfoActivity.class), 0);
    }

    /**
     * Passes the CarCacheData of the current page under CarCacheData's simple class name.
     * isDeleteMode true is added only when more than one car is cached.
     */
    private final Intent getIntent(Class<? extends Activity> activityClass)
    {
        ViewPager viewPager = getView(R.id.vp_cars, ViewPager.class);
        UserCacheData userCacheData = UserCacheData.load();
        Intent intent = new Intent(this, activityClass);
        if (userCacheData.carCacheDataArray.length > 1)
        {
            intent.putExtra("isDeleteMode", true);
        }
        intent.putExtra(CarCacheData.class.getSimpleName(), userCacheData.carCacheDataArray[viewPager.getCurrentItem()]);
        return intent;
    }
    //endregion

    //region Main
    private final void initActionBar()
    {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_pt_logo);
    }

    private long lastClickBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Exit needs a double press. A press more than 1500 ms after the last recorded one
            // only records the time and shows a toast. Starting from 0, the first press always
            // toasts, and a second press 1000 ms later finishes. Both branches consume the back
            // key.
            if (System.currentTimeMillis() - lastClickBackTime > 1500)
            {
                lastClickBackTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.btn_click_again_to_exits, Toast.LENGTH_SHORT).show();
            }
            else
            {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Menu inflation and the action bar icon are done inside checkAndRun, while super's result
        // is returned either way.
        checkAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                initActionBar();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.page_car_manage_menu, menu);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        checkAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                if (item.getItemId() == R.id.menu_set_account)
                {
                    startActivityForResult(new Intent(CarManageActivity.this, SetActivity.class), 0);
                }
                else if (item.getItemId() == R.id.menu_add_car)
                {
                    Intent intent = new Intent(CarManageActivity.this, CarInfoActivity.class);
                    intent.putExtra("doCreateMethod", true);
                    checkAndRunForResult(intent, 0);
                }
            }
        });
        // Every selection is reported as handled, whichever item it was.
        return true;
    }
    //endregion

    private final void updateIndicator()
    {
        // Draws one dot per page: white for the current page, blue for the others, with a right
        // margin on all but the last. With 3 pages and current 1, that is blue, white, blue. With
        // one page or none, the row is hidden.
        ViewPager viewPager = getView(R.id.vp_cars, ViewPager.class);
        PagerAdapter adapter = viewPager.getAdapter();
        int current = viewPager.getCurrentItem();
        int total = adapter.getCount();
        LinearLayout layout = getView(R.id.layout_indicator, LinearLayout.class);
        if (total > 1)
        {
            // Old dots are removed first because every call rebuilds the whole row.
            layout.removeAllViews();
            int margin = (int) getResources().getDimension(R.dimen.car_manage_indicator_margin);
            for (int i = 0; i < total; i++)
            {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (i != total - 1)
                {
                    param.setMargins(0, 0, margin, 0);
                }

                ImageView imageView = new ImageView(root.getContext());
                if (i == current)
                {
                    imageView.setImageResource(R.mipmap.ic_viewpager_indicator_white);
                }
                else
                {
                    imageView.setImageResource(R.mipmap.ic_viewpager_indicator_blue);
                }

                layout.addView(imageView, param);
            }
            layout.requestLayout();
            layout.setVisibility(View.VISIBLE);
        }
        else
        {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * clazz is not read by any of these lookups; it only fixes T. The form taking a View searches
     * that view instead of root.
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

    private final <T extends View> T getView(View root, int id, Class<T> clazz)
    {
        return root.findViewById(id);
    }

    private final View createCarCard(CarCacheData carCacheData)
    {
        // The card is inflated without a parent, so its children are found by searching the card,
        // not root.
        View view = getLayoutInflater().inflate(R.layout.widget_car_card, null);
        TextView carNameView = getView(view, R.id.tv_car_name, TextView.class);
        carNameView.setText(carCacheData.carNumber);

        ImageView carPhotoView = getView(view, R.id.iv_car_photo, ImageView.class);
        // carPhotoPath is preferred over _carPhotoPath. If both are null, no image is bound.
        if (carCacheData.carPhotoPath != null)
        {
            BitmapUtil.bind(carPhotoView, carCacheData.carPhotoPath);
        }
        else if (carCacheData._carPhotoPath != null)
        {
            BitmapUtil.bind(carPhotoView, carCacheData._carPhotoPath);
        }

        carPhotoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the photo acts like the car info button, so it uses whatever page is
                // current.
                doClickCarInfo(v);
            }
        });

        return view;
    }

    /**
     * A child screen can return this result code to make this screen finish too.
     */
    public static final int RESULT_FINISH = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            updateData();
        }
        else if (resultCode == RESULT_FINISH)
        {
            finish();
        }
    }

    /**
     * Returns true only when the event exists, errorCode is 0 and the bean's r is set. Otherwise
     * it warns with msg or e. Unlike a request flow with a wait dialog, it dismisses nothing.
     */
    protected boolean checkEvent(ResponseEvent event)
    {
        if (event == null || event.errorCode != 0)
        {
            showAlertDialog(AlertDialogType.Warning, event.msg);
        }
        else
        {
            ResponseBean responseBean = (ResponseBean) event.getData();
            if (responseBean.r)
            {
                return true;
            }
            else
            {
                showAlertDialog(AlertDialogType.Warning, responseBean.e);
            }
        }

        return false;
    }
}
