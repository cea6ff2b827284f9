/*
 * Shows how close a car is to its next service, both by mileage and by a service date that the
 * user picks and that is kept per car. On start, init reads the car passed in the intent and loads
 * that car's saved date into the date view. showCareMsg then compares the car's mileage fields and
 * checks that date. The date view's text is the state shared by the load, the picker, the save and
 * the check, and a due date takes priority over the mileage warning. Picking a new date saves it
 * and runs the same check again.
 */
package com.brinevan.ptbox.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.events.CarCareResultEvent;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.views.base.BaseActivity;
import com.brinevan.ptbox.views.widget.PTCalendar;

import java.util.Calendar;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 爱车保养
 */
@ContentView(R.layout.activity_car_care)
public class CarCareActivity extends BaseActivity {

    /**
     * Base of the per-car preference key; CommonUtil.getKeyWithCarId combines it with the car id
     * so each car keeps its own date.
     */
    public final static String CARE_DATE_KEY = "SelectedCareDate";

    @ViewInject(R.id.tv_car_care_mile)
    private TextView mileageEt;

    @ViewInject(R.id.tv_car_care_date)
    private TextView careDate;

    @ViewInject(R.id.car_care_warning_row)
    private LinearLayout carCareWarningRow;

    @ViewInject(R.id.tv_car_care_warning)
    private TextView careWarningMsg;

    @ViewInject(R.id.tv_car_care_mils_title)
    private TextView careMilsTitle;

    @ViewInject(R.id.root)
    private View root;

    /**
     * Last date chosen in the picker; when set, it is the picker's start date instead of the shown
     * text.
     */
    private PTCalendar.DatePack selectedDate;

    private CarCacheData carCacheData;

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

    /**
     * 初始化参数
     */
    private void init() {
        setActionBarTitle(R.string.car_manage_car_care);
        // The car arrives as a Serializable extra keyed by the simple name of CarCacheData.
        carCacheData = (CarCacheData) getIntent().getSerializableExtra(CarCacheData.class.getSimpleName());
        if (carCacheData == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.not_found_car_info);
        } else {
            // The load must come first, because showCareMsg parses the date back out of the
            // careDate view.
            loadCarCareDate(carCacheData.id);
            showCareMsg();
        }
    }

    private void showCareMsg() {

        // An empty m or mtm counts as 0; a non-numeric string makes parseFloat throw.
        float carMillage = 0f;
        float careMillage = 0f;

        if (!TextUtils.isEmpty(carCacheData.m)) {
            carMillage = Float.parseFloat(carCacheData.m);
        }
        if (!TextUtils.isEmpty(carCacheData.mtm)) {
            careMillage = Float.parseFloat(carCacheData.mtm);
        }
        // A positive difference means the current mileage is past the service mileage. Example: m
        // 10030 and mtm 10000 give 30, an overrun; m 9970 gives -30, which is within 50 and shows
        // the near warning.
        showCareMsg(carMillage - careMillage, CommonUtil.str2Date(careDate.getText().toString(), "yyyy-MM-dd"));
    }

    /**
     * 显示保养信息
     *
     * @param mils 当前里程与保养里程之差
     */
    private void showCareMsg(float mils, Date date) {
        // The shown figure is the absolute difference truncated to an int, so -30.7 displays as 30
        // while the sign still picks the message.
        mileageEt.setText(getString(R.string.car_care_mils, (int) Math.abs(mils)));
        // Mileage is checked only when the date is not yet due, so the due-date message is not
        // overwritten.
        if (!showCareMsgByDate(date)) {
            showCareMsgByMils((int) mils);
        }
    }

    /**
     * Returns false only when the service is more than 50 units away and the warning row is
     * hidden; every other case shows a message.
     */
    private boolean showCareMsgByMils(int mils) {
        boolean rt = true;
        if (mils < 0) { //本次保养前
            // Example: -100 hides the row, while -50 or -1 shows the near-mileage message.
            if (Math.abs(mils) > 50) {
                carCareWarningRow.setVisibility(View.GONE);
                rt = false;
            } else {
                carCareWarningRow.setVisibility(View.VISIBLE);
                careWarningMsg.setText(R.string.car_care_near_mileage);
            }
        } else if (mils == 0) { //已经达到保养里程标准
            carCareWarningRow.setVisibility(View.VISIBLE);
            careWarningMsg.setText(R.string.car_care_need_mileage);
        } else { //超过保养里程
            carCareWarningRow.setVisibility(View.VISIBLE);
            careWarningMsg.setText(R.string.car_care_exceed_mileage);
            // An overrun also switches the title and paints the mileage in the overrun colour; the
            // two getColor forms cover API levels from M onward and before M.
            careMilsTitle.setText(R.string.car_care_exceed_mileage_title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mileageEt.setTextColor(getResources().getColor(R.color.car_care_exceed, null));
            } else {
                mileageEt.setTextColor(getResources().getColor(R.color.car_care_exceed));
            }
        }

        return rt;
    }

    /**
     * @return true：已超过保养时间
     */
    private boolean showCareMsgByDate(Date date) {
        boolean show = false;

        Date now = new Date();
        // The >= makes a date equal to now count as due; when the date is not due, the row is left
        // for the mileage check to set.
        if (now.compareTo(date) >= 0) { //now 大于等于 date
            carCareWarningRow.setVisibility(View.VISIBLE);
            careWarningMsg.setText(R.string.car_care_exceed_date);
            show = true;
        }

        return show;
    }

    /**
     * 爱车保养包
     */
    public void onEventMainThread(CarCareResultEvent bean) {
    }

    /**
     * 修改保养时间
     */
    @Event(R.id.btn_car_care_edit)
    private void doEditClick(View view) {
        // Any failure while building or showing the picker is logged and shown as a generic
        // warning.
        try {
            PTCalendar.OnCalendarListener calendarListener = new PTCalendar.OnCalendarListener() {
                @Override
                public void onClick(PTCalendar.DatePack datePack) {
                    dismissAlertDialog();
                    if (datePack != null) {
                        // Remembered so that reopening the picker starts on this day rather than
                        // re-parsing the text.
                        selectedDate = datePack;
                        // Calendar.MONTH is zero-based, the same convention the picker is given
                        // below through calendar.get(Calendar.MONTH); the date-only format drops
                        // the current time of day.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, datePack.year);
                        calendar.set(Calendar.MONTH, datePack.month);
                        calendar.set(Calendar.DAY_OF_MONTH, datePack.dayOfMonth);
                        careDate.setText(CommonUtil.getDateStr(calendar.getTime(), "yyyy-MM-dd"));
                        // Saving before showCareMsg keeps the stored date and the checked date the
                        // same text.
                        saveCarCareDate(carCacheData.id);
                        showCareMsg();
                    }
                }
            };


            PTCalendar.Builder builder = new PTCalendar.Builder();
            builder.setListener(calendarListener)
                    .setButtonText(getString(R.string.common_confirm));
            if (selectedDate != null) {
                builder.setMonth(selectedDate.year, selectedDate.month)
                        .setDate(selectedDate.dayOfMonth);
            } else {
                // With no earlier pick, the picker opens on the shown date, or on today if that
                // text cannot be parsed.
                Date date = CommonUtil.str2Date(careDate.getText().toString(), "yyyy-MM-dd");
                if (date == null) {
                    date = new Date();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                builder.setMonth(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH))
                        .setDate(calendar.get(Calendar.DAY_OF_MONTH));
            }

            View calendarView = builder.build(this);
            showAlertDialogBottom(calendarView);

        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".doEditClick", ex);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    /**
     * 保存保养时间
     */
    private void saveCarCareDate(String carId) {
        // Preferences file named after this class; apply writes in the background.
        SharedPreferences sp = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CommonUtil.getKeyWithCarId(CARE_DATE_KEY, carId), careDate.getText().toString());
        editor.apply();
    }

    /**
     * 加载保养时间数据
     */
    private void loadCarCareDate(String carId) {
        SharedPreferences sp = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        // When nothing is stored for this car, today's date string is shown and checked.
        String careDateStr = sp.getString(
                CommonUtil.getKeyWithCarId(CARE_DATE_KEY, carId),
                CommonUtil.getCurrentDateStr("yyyy-MM-dd"));
        careDate.setText(careDateStr);
    }
}
