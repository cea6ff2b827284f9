/*
 * Lets the user pick a maintenance shop, call its hotline and book a service slot from a calendar
 * popup. On creation it reads the car passed in the intent, resolves the shop from the per-user
 * cache or asks the server for it, and then loads the last booked date. Each request goes out
 * through execProcess, and its reply comes back in the onEventMainThread overload for that event
 * type, each gated by checkEvent. The selected shop (car4s), the month caches, dateTable and the
 * reference day (year, month, dateOfMonth) are shared between the button handlers, the reply
 * handlers and the calendar listener.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.beans.requestBeans.Car4sListReqBean;
import com.brinevan.ptbox.beans.requestBeans.Car4sOrderDateQueryReqBean;
import com.brinevan.ptbox.beans.requestBeans.Car4sOrderReqBean;
import com.brinevan.ptbox.beans.requestBeans.Car4sReqBean;
import com.brinevan.ptbox.beans.requestBeans.CarServiceReqBean;
import com.brinevan.ptbox.beans.requestBeans.UserOrderReqBean;
import com.brinevan.ptbox.beans.responseBeans.Car4sListResBean;
import com.brinevan.ptbox.beans.responseBeans.Car4sOrderDateQueryResBean;
import com.brinevan.ptbox.beans.responseBeans.Car4sResBean;
import com.brinevan.ptbox.beans.responseBeans.UserOrderResBean;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.Car4sEvent;
import com.brinevan.ptbox.events.Car4sListEvent;
import com.brinevan.ptbox.events.Car4sOrderDateListEvent;
import com.brinevan.ptbox.events.Car4sOrderEvent;
import com.brinevan.ptbox.events.CarServiceEvent;
import com.brinevan.ptbox.events.UserOrderEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.Car4SCacheData;
import com.brinevan.ptbox.pojo.Car4s;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.pojo.OrderDate;
import com.brinevan.ptbox.process.Car4sListProcess;
import com.brinevan.ptbox.process.Car4sOrderDateQueryProcess;
import com.brinevan.ptbox.process.Car4sOrderProcess;
import com.brinevan.ptbox.process.Car4sProcess;
import com.brinevan.ptbox.process.CarServiceProcess;
import com.brinevan.ptbox.process.UserOrderProcess;
import com.brinevan.ptbox.views.base.BaseActivity;
import com.brinevan.ptbox.views.widget.PTButtonList;
import com.brinevan.ptbox.views.widget.PTCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_4s)
public class Car4sActivity extends BaseActivity {
    /**
     * Every text view lookup and every popup context goes through this injected root view.
     */
    @ViewInject(R.id.root)
    private View           root;

    /**
     * Set to true only when a shop list reply arrives, so doSelect4SShop reuses the cached list
     * only after a list was fetched on this screen.
     */
    private boolean        isLoadData;
    /**
     * The selected shop stays null until it is loaded from the cache, built from a server reply or
     * picked from the list. The hotline and booking buttons warn while it is null, and
     * updateOrderDate does nothing.
     */
    private Car4s          car4s;
    /**
     * Car passed in the intent, which may be null. updateOrderDate then skips the date query, and
     * a booking is sent without a car id.
     */
    private CarCacheData   carCacheData;
    /**
     * Used only to run the order date query 200 ms after the shop display is refreshed.
     */
    private Handler        handler         = new Handler();

    // 当前显示的年
    private int            year;
    /**
     * Month is 0-based, as in Calendar. Together with year and dateOfMonth it is the reference day
     * that isControllable compares against; dateOfMonth is 0 when the shown month is not the
     * current month.
     */
    private int            month;
    private int            dateOfMonth;

    /**
     * Month whose booking dates were last requested. saveOrderCache keys the reply on these two
     * fields, so they must still name the requested month when the reply arrives.
     */
    private int            _year;
    private int            _month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            public void run() {
                // The intent extra is read before init so that the later date query and booking
                // can see the car.
                carCacheData = (CarCacheData) getIntent().getSerializableExtra(CarCacheData.class.getSimpleName());
                init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the calendar popup before the activity is torn down.
        PTCalendar.release();
        super.onDestroy();
    }

    private void init() {
        setActionBarTitle(R.string.car_4s_title);
        update4SData();
    }

    /**
     * 更新数据
     */
    private void update4SData() {
        checkAndRun(new Runnable() {
            public void run() {
                LoginInfo user = new LoginInfoDao().getLastLoginInfo();
                // When no shop is held yet and the user has a shop id, the entry with that id is
                // taken from the user's cache. Otherwise the shop is re-read from the cache's def
                // field, so a choice made in the list is reloaded from what was saved.
                if (car4s == null && user._4sid != null && user._4sid.length() > 0) {
                    Car4SCacheData cache = Car4SCacheData.load(user.id);
                    car4s = cache.getBean(user._4sid);
                } else {
                    Car4SCacheData cache = Car4SCacheData.load(user.id);
                    car4s = cache.def;
                }

                // 本地没有4s店信息时从服务器获取
                if (car4s == null) {
                    // The server is asked for shop details only when the user has a shop id. Until
                    // the Car4sEvent reply fills the hotline, the name stored in the login info is
                    // shown.
                    if (user._4sid != null && user._4sid.length() > 0) {
                        Car4sReqBean reqBean = new Car4sReqBean();
                        reqBean.id = user.id;
                        reqBean.sid = user._4sid;
                        execProcess(Car4sProcess.class, reqBean);
                    }
                    checkAndFill(R.id.tv_4s, user._4sname);
                } else {
                    checkAndFill(R.id.tv_4s, car4s.name);
                    checkAndFill(R.id.tv_hot_line, car4s.phone);
                }

                // 更新最后一次预约时间
                handler.postDelayed(new Runnable() {
                    public void run() {
                        updateOrderDate();
                    }
                }, 200);
            }
        });
    }

    /**
     * 获取最后一次预约时间
     */
    protected final void updateOrderDate() {
        // The request needs both a shop id and a car id, so it is skipped if either is missing.
        if (car4s == null) return;
        if (car4s.id == null) return;
        if (carCacheData == null) return;
        if (carCacheData.id == null) return;

        checkAndRun(new Runnable() {
            public void run() {
                UserOrderReqBean reqBean = new UserOrderReqBean();
                reqBean.id = new LoginInfoDao().getCurrentLoginInfo().id;
                reqBean.sid = car4s.id;
                reqBean.vid = carCacheData.id;
                execProcess(UserOrderProcess.class, reqBean);
            }
        });
    }

    public void onEventMainThread(final UserOrderEvent event) {
        // Passing false keeps any open dialog. An empty date shows the selection prompt instead of
        // a blank.
        if (checkEvent(event, false)) {
            checkAndRun(new Runnable() {
                @Override
                public void run() {
                    UserOrderResBean bean = (UserOrderResBean) event.getData();
                    checkAndFill(R.id.tv_order_date, bean.date, R.string.car_4s_select);
                }
            });
        }
    }

    public void onEventMainThread(final Car4sListEvent event) {
        if (checkEvent(event)) {
            // The cached shop list is replaced by the reply's entries and saved for this user.
            // show4SList then loads it back from that cache.
            isLoadData = true;
            LoginInfo user = new LoginInfoDao().getLastLoginInfo();
            Car4sListResBean bean = (Car4sListResBean) event.getData();

            Car4SCacheData cache = Car4SCacheData.load(user.id);
            cache.setCaches(bean.d).save(user.id);
            show4SList();
        }
    }

    public void onEventMainThread(final Car4sEvent event) {
        if (checkEvent(event)) {
            Car4sResBean bean = (Car4sResBean) event.data;
            // Only the fields copied here are kept from the reply.
            car4s = new Car4s();
            car4s.id = bean.id;
            car4s.name = bean.name;
            car4s.phone = bean.phone;
            car4s.addr = bean.addr;
            car4s.lat = bean.lat;
            car4s.lng = bean.lng;

            // 4s维护信息
            LoginInfo user = new LoginInfoDao().getLastLoginInfo();
            Car4SCacheData cache = Car4SCacheData.load(user.id);
            cache.setCurrent(car4s);
            // The fetched shop becomes the only cached entry, replacing any list cached before.
            cache.caches = new Car4s[1];
            cache.caches[0] = car4s;
            cache.save(user.id);

            // 更新数据
            checkAndFill(R.id.tv_hot_line, car4s.phone);
        }
    }

    public void onEventMainThread(final Car4sOrderDateListEvent event) {
        if (checkEvent(event, false)) {
            Car4sOrderDateQueryResBean bean = (Car4sOrderDateQueryResBean) event.getData();
            // The reply is stored under the pending _year/_month before the calendar is drawn.
            saveOrderCache(bean);
            showCalendar(bean);
        }
    }

    public void onEventMainThread(final Car4sOrderEvent event) {
        if (checkEvent(event)) {
            super.showAlertDialog(AlertDialogType.Success, getString(R.string.car_4s_succeed));
            // After a booking succeeds, the last booked date is re-queried so the screen shows the
            // new one.
            updateOrderDate();
        }
    }

    public void onEventMainThread(final CarServiceEvent event) {
        // The user's shop fields are updated and stored only when the server took the choice.
        if (!checkEvent(event, false)) return;
        // The chosen shop is written into the login info and persisted, and a database failure is
        // rethrown unchecked. The displayed order date is then re-queried for the new shop.
        checkAndRun(new Runnable() {
            public void run() {
                LoginInfo user = new LoginInfoDao().getLastLoginInfo();
                user._4sid = car4s.id;
                user._4sname = car4s.name;
                try {
                    new LoginInfoDao().saveLoginInfo(user);
                } catch (DbException e) {
                    throw new RuntimeException(e);
                }
                updateOrderDate();
            }
        });
    }

    /** 预约服务 */

    // 缓存月份
    private HashMap<String, Car4sOrderDateQueryResBean> orderDateCaches = new HashMap<String, Car4sOrderDateQueryResBean>();

    /**
     * On a cache hit the progress dialog is closed and the month is drawn at once. On a miss, the
     * month is recorded in _year/_month and the server is queried with a 1-based month, so month
     * index 4 is sent as "-5".
     */
    private final void showCalendar(int year, int month) {
        Car4sOrderDateQueryResBean bean = getOrderCache(year, month);
        if (bean != null) {
            dismissProgressDialog();
            showCalendar(bean);
        } else {
            _year = year;
            _month = month;
            checkAndRun(new Runnable() {
                public void run() {
                    Car4sOrderDateQueryReqBean queryReqBean = new Car4sOrderDateQueryReqBean();
                    queryReqBean.id = new LoginInfoDao().getCurrentLoginInfo().id;
                    queryReqBean.sid = car4s.id;
                    queryReqBean.yearmonth = _year + "-" + (_month + 1);
                    execProcess(Car4sOrderDateQueryProcess.class, queryReqBean);
                }
            });
        }
    }

    private final void showCalendar(Car4sOrderDateQueryResBean currentBean) {
        if (currentBean != null && currentBean.d != null) {
            int showYear = -1;
            int showMonth = -1;

            // Entries that are null, have no remaining capacity (rest <= 0) or lack parsed
            // start/end times are skipped. Kept entries go into dateTable by date string, and the
            // first kept entry's date chooses the month to show.
            for (OrderDate od : currentBean.d) {
                if (od == null) continue;
                if (od.rest <= 0) continue;

                Date st = parserTime(od.st);
                Date et = parserTime(od.et);
                if (st == null || et == null) continue;

                dateTable.put(od.date, od);
                if (showYear == -1) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(parserDate(od.date));
                    showYear = calendar.get(Calendar.YEAR);
                    showMonth = calendar.get(Calendar.MONTH);
                }
            }

            // While the calendar is open (moving between months), the reference day moves to the
            // shown month. It is today's day for the current month and 0 otherwise. When no entry
            // was kept, showYear stays -1 and the calendar is not updated.
            if (PTCalendar.isShowing()) {
                if (showYear > 0) {
                    this.year = showYear;
                    this.month = showMonth;

                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    if (c.get(Calendar.YEAR) == this.year && c.get(Calendar.MONTH) == this.month) {
                        dateOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    } else {
                        dateOfMonth = 0;
                    }

                    PTCalendar.update(showYear, showMonth);
                }
            } else {
                // When the calendar is first opened, the reference day is today, and the popup is
                // created with the listener below and shown as a bottom dialog.
                Calendar c = Calendar.getInstance();
                this.year = c.get(Calendar.YEAR);
                this.month = c.get(Calendar.MONTH);
                this.dateOfMonth = c.get(Calendar.DAY_OF_MONTH);

                View popupView = PTCalendar.create(root.getContext(), new PTCalendar.OnCalendarListener() {
                    @Override
                    public boolean onCheckTime(PTCalendar.DatePack datePack, int hours, int minute) {
                        // 时间须在可预约的开始与结束时间之间
                        OrderDate bean = dateTable.get(datePack.toDateFormat());
                        // The time must fall within the slot's start and end, both ends included.
                        // With 08:30–17:00, 08:15 is false, 08:30 and 17:00 are true, and 17:01
                        // and 18:00 are false.
                        Date st = parserTime(bean.st);
                        Date et = parserTime(bean.et);
                        if (st != null && et != null) {
                            if (hours >= st.getHours() && hours <= et.getHours()) {
                                if (hours == st.getHours() && minute < st.getMinutes()) return false;
                                if (hours == et.getHours()) return minute <= et.getMinutes();
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onCheckDate(PTCalendar.DatePack _datePack, int _year, int _month) {
                        // Only the current month and the next one are accepted. With the current
                        // month index 10 in year Y, Y/11 gives a difference of 1 and is accepted,
                        // while Y+1/0 gives 12+0-10=2 and is rejected. A month earlier in the same
                        // year, or any earlier year, is rejected. An accepted month is drawn from
                        // the cache or fetched.
                        boolean check = false;
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        // 如果下个月份 大于当前
                        if (_year == year && _month < month) check = false;
                        else if (_year >= year && (_year - year) * 12 + _month - month < 2) {
                            // 获取缓存
                            Car4sOrderDateQueryResBean bean = getOrderCache(_year, _month);
                            if (bean == null) {
                                showCalendar(_year, _month);
                            } else {
                                showCalendar(bean);
                            }
                            check = true;
                        }
                        return check;
                    }

                    @Override
                    public boolean isControllable(PTCalendar.DatePack datePack) {
                        // Days before the reference day are disabled. A later day is enabled only
                        // if dateTable has an entry for it, which is then attached to the day,
                        // with the slot start as its default time.
                        if (datePack.isLess(year, month, dateOfMonth)) return false;

                        OrderDate od = dateTable.get(datePack.toDateFormat());
                        if (od != null && datePack.isMore(year, month, dateOfMonth)) {
                            datePack.setBean(od);

                            // 默认显示开始时间
                            Date t = parserTime(od.st);
                            if (t != null) {
                                datePack.hours = t.getHours();
                                datePack.minute = t.getMinutes();
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onClick(PTCalendar.DatePack datePack) {
                        doClickBookNow(datePack);
                    }
                });
                showAlertDialogBottom(popupView);
            }
        }
    }

    /**
     * 保存订单, 4s_id + year + month
     * 
     * @param bean
     */
    private final void saveOrderCache(Car4sOrderDateQueryResBean bean) {
        // The key is built from _year/_month rather than from the reply, so it relies on the
        // fields set when the request was made.
        orderDateCaches.put(car4s.id + "-" + _year + "-" + _month, bean);
    }

    /**
     * 获取订单
     */
    private final Car4sOrderDateQueryResBean getOrderCache(int year, int month) {
        return orderDateCaches.get(car4s.id + "-" + year + "-" + month);
    }

    /**
     * 显示4S列表
     */
    private final void show4SList() {
        LoginInfo user = new LoginInfoDao().getLastLoginInfo();
        Car4SCacheData cache = Car4SCacheData.load(user.id);

        if (cache.hasData()) {
            // One button is made for each cached shop, carrying the shop itself so that the click
            // handler can recover it.
            List<PTButtonList.ButtonPack> packs = new ArrayList<>(cache.caches.length);

            for (Car4s car4s : cache.caches) {
                packs.add(new PTButtonList.ButtonPack(car4s.name).setSource(car4s));
            }

            View popupView = PTButtonList.create(root.getContext(), packs, new PTButtonList.OnClickButtonListener() {
                public void onClick(PTButtonList.ButtonPack buttonPack, int index) {
                    // Picking a shop closes the list, makes the shop current in the cache,
                    // refreshes the display and resets the order date to the prompt. It then sends
                    // the choice to the server, whose CarServiceEvent reply stores it in the login
                    // info.
                    onCancel();

                    car4s = buttonPack.getSource(Car4s.class);
                    checkAndRun(new Runnable() {
                        public void run() {
                            LoginInfo _user = new LoginInfoDao().getLastLoginInfo();
                            Car4SCacheData cache = Car4SCacheData.load(_user.id);
                            cache.setCurrent(car4s);
                            cache.save(_user.id);
                            // 更新数据
                            update4SData();
                            // 将预约时间清空
                            checkAndFill(R.id.tv_order_date, null, R.string.car_4s_select);
                            // 将选择的4s店同步至服务器
                            CarServiceReqBean carServiceReqBean = new CarServiceReqBean();
                            carServiceReqBean.id = _user.id;
                            carServiceReqBean.sid = car4s.id;
                            execProcess(CarServiceProcess.class, carServiceReqBean);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    dismissAlertDialog();
                }
            });
            showAlertDialogBottom(popupView);
        } else {
            showAlertDialog(AlertDialogType.Warning, R.string.car_4s_no_data);
        }
    }

    /**
     * 拨打热线
     * 
     * @param view
     */
    @Event(R.id.btn_hot_line)
    private void doClickCallHotLine(View view) {
        if (car4s != null) {
            // An empty or missing phone number warns instead of dialling.
            if (car4s.phone == null || car4s.phone.length() == 0) {
                showAlertDialog(AlertDialogType.Warning, R.string.error_no_phone_call_exception);
            } else {
                super.call(car4s.phone);
            }
        } else {
            showAlertDialog(AlertDialogType.Warning, R.string.car_4s_select_shop_first);
        }
    }

    /**
     * 选择维护4S店铺
     * 
     * @param view
     */
    @Event(R.id.btn_select_4s_shop)
    private void doSelect4SShop(View view) {
        LoginInfo user = new LoginInfoDao().getLastLoginInfo();
        Car4SCacheData cache = Car4SCacheData.load(user.id);
        // Without a list fetched on this screen, a wait dialog is shown and the list is requested.
        // The Car4sListEvent handler closes the dialog through checkEvent's default.
        if (isLoadData && cache.hasData()) {
            show4SList();
        } else {
            super.showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            checkAndRun(new Runnable() {
                public void run() {
                    LoginInfo user = new LoginInfoDao().getCurrentLoginInfo();
                    Car4sListReqBean bean = new Car4sListReqBean();
                    bean.id = user.id;
                    execProcess(Car4sListProcess.class, bean);
                }
            });
        }
    }

    /**
     * 预约服务
     * 
     * @param view
     */
    @Event(R.id.btn_order_date)
    private void doClickBookService(View view) {
        // Booking needs a shop. The calendar always starts at the current month.
        if (car4s == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.car_4s_select_shop_first);
        } else {
            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            checkAndRun(new Runnable() {
                public void run() {
                    final Calendar c = Calendar.getInstance();
                    _year = c.get(Calendar.YEAR);
                    _month = c.get(Calendar.MONTH);
                    showCalendar(_year, _month);
                }
            });
        }
    }

    /**
     * 可预约的日期
     */
    private final Hashtable<String, OrderDate> dateTable = new Hashtable<>();

    /**
     * Only year and month are read. On a parse failure the error is logged and the current time is
     * returned.
     */
    private final Date parserDate(String target) {
        Date date = null;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM");
            date = format.parse(target);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Parses hour and minute only. On a parse failure the error is logged and the current time is
     * returned in place of null.
     */
    private final Date parserTime(String target) {
        Date date = null;
        try {
            DateFormat format = new SimpleDateFormat("HH:mm");
            date = format.parse(target);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    private final void doClickBookNow(final PTCalendar.DatePack datePack) {
        // A null day means nothing was chosen, so a warning is shown and no request is sent.
        if (datePack == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.car_4s_select_date_first);
            return;
        }
        showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        checkAndRun(new Runnable() {
            public void run() {
                Car4sOrderReqBean reqBean = new Car4sOrderReqBean();
                reqBean.id = new LoginInfoDao().getCurrentLoginInfo().id;
                reqBean.sid = car4s.id;
                // Opened without a car, as from the service screen, the booking names no car.
                reqBean.vid = carCacheData == null ? null : carCacheData.id;
                // The chosen day and its hour and minute are sent as one formatted date-time
                // string.
                reqBean.date = datePack.toDateTimeFormat();
                execProcess(Car4sOrderProcess.class, reqBean);
            }
        });
    }

    private final void checkAndFill(int textViewId, String src) {
        TextView textView = getView(textViewId, TextView.class);
        // A null or empty value clears the view.
        if (src != null && src.length() > 0) {
            textView.setText(src);
        } else {
            textView.setText(null);
        }
    }

    private final void checkAndFill(int textViewId, String src, int def) {
        TextView textView = getView(textViewId, TextView.class);
        // A null or empty value shows the given string resource instead.
        if (src != null && src.length() > 0) {
            textView.setText(src);
        } else {
            textView.setText(def);
        }
    }

    private final <T extends View> T getView(int id, Class<T> clazz) {
        // Searches only under root. The result type comes from the assignment, not from clazz.
        return root.findViewById(id);
    }

    protected boolean checkEvent(ResponseEvent event) {
        return checkEvent(event, true);
    }

    protected boolean checkEvent(ResponseEvent event, boolean dismissDialog) {
        // Failure is checked at two levels. A non-zero errorCode shows event.msg, and a reply
        // whose r is false shows its e text. True is returned only when both checks pass; a false
        // dismissDialog leaves any open dialog as it is.
        if (dismissDialog) dismissAlertDialog();
        if (event == null || event.errorCode != 0) {
            showAlertDialog(AlertDialogType.Warning, event.msg);
            return false;
        }

        ResponseBean responseBean = (ResponseBean) event.getData();
        if (responseBean.r == false) {
            showAlertDialog(AlertDialogType.Warning, responseBean.e);
        } else {
            return true;
        }
        return false;
    }
}
