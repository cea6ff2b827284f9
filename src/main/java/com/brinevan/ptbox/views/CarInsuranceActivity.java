/*
 * Lets the user pick an insurer and contact it by phone or by message about a car. updateData
 * resolves the current insurer, carInsure, from the user's InsureCacheData, or requests it from
 * the server with InsureProcess when nothing is cached. Requests run through execProcess, and each
 * reply comes back as a main-thread event handled by an onEventMainThread overload that first
 * passes checkEvent, which closes the wait dialog and shows any error. Picking from the insurer
 * list stores the choice in the cache and then sends CarServiceProcess; that reply saves the
 * insurer into the login record. The complaint, help and report buttons each offer a call or a
 * message that carries the car's id.
 */
package com.brinevan.ptbox.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.beans.requestBeans.CarServiceReqBean;
import com.brinevan.ptbox.beans.requestBeans.InsureHelpReqBean;
import com.brinevan.ptbox.beans.requestBeans.InsureListReqBean;
import com.brinevan.ptbox.beans.requestBeans.InsureMessageReqBean;
import com.brinevan.ptbox.beans.requestBeans.InsureReportReqBean;
import com.brinevan.ptbox.beans.requestBeans.InsureReqBean;
import com.brinevan.ptbox.beans.responseBeans.InsureListResBean;
import com.brinevan.ptbox.beans.responseBeans.InsureResBean;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.CarInsureEvent;
import com.brinevan.ptbox.events.CarServiceEvent;
import com.brinevan.ptbox.events.InsureHelpEvent;
import com.brinevan.ptbox.events.InsureListEvent;
import com.brinevan.ptbox.events.InsureMessageEvent;
import com.brinevan.ptbox.events.InsureReportEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.pojo.Insure;
import com.brinevan.ptbox.pojo.InsureCacheData;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.process.CarServiceProcess;
import com.brinevan.ptbox.process.InsureHelpProcess;
import com.brinevan.ptbox.process.InsureListProcess;
import com.brinevan.ptbox.process.InsureMessageProcess;
import com.brinevan.ptbox.process.InsureProcess;
import com.brinevan.ptbox.process.InsureReportProcess;
import com.brinevan.ptbox.views.base.BaseActivity;
import com.brinevan.ptbox.views.widget.PTButtonList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_insurance)
public class CarInsuranceActivity extends BaseActivity {

    @ViewInject(R.id.root)
    private View root;

    /**
     * Car passed in the intent; its id is sent as vid with every message.
     */
    private CarCacheData carCacheData;

    /**
     * The contact buttons refuse to act while this is null.
     */
    private Insure carInsure; //当前车辆保险公司

    /**
     * Set once the insurer list has arrived in this activity instance, so later opens of the list
     * reuse the cache instead of asking the server again.
     */
    private boolean isLoadData;

    /**
     * Receives the text the user confirmed in the edit dialog; only non-blank text reaches it.
     */
    private interface OnEditTextListener {
        void onOK(String content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                // Read before init, so the car is set before any message can be sent.
                carCacheData = (CarCacheData) getIntent().getSerializableExtra(CarCacheData.class.getSimpleName());
                init();
            }
        });
    }

    private void init() {
        setActionBarTitle(R.string.car_insurance_title);
        updateData();
    }

    private final void updateData() {
        LoginInfo loginInfo = new LoginInfoDao().getLastLoginInfo();
        // Only a still-null carInsure with a stored insurer id looks that id up in the cache;
        // otherwise, including when carInsure is already set, carInsure is replaced by the cache's
        // def.
        if (carInsure == null && loginInfo.bxid != null && loginInfo.bxid.length() > 0) {
            carInsure = InsureCacheData.load(loginInfo.id).getBean(loginInfo.bxid);
        } else {
            carInsure = InsureCacheData.load(loginInfo.id).def;
        }

        // With nothing cached, the stored name is shown, and a known id triggers a fetch of the
        // insurer's details; the reply lands in the CarInsureEvent handler, which stores the
        // details and calls back here.
        if (carInsure == null) {
            checkAndFill(R.id.tv_car_insure_name, loginInfo.bxname);
            if (loginInfo.bxid != null && loginInfo.bxid.length() > 0) {
                showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
                InsureReqBean reqBean = new InsureReqBean();
                reqBean.id = loginInfo.id;
                reqBean.sid = loginInfo.bxid;
                execProcess(InsureProcess.class, reqBean);
            }
        } else {
            checkAndFill(R.id.tv_car_insure_name, carInsure.name);
            checkAndFill(R.id.tv_car_insure_call, carInsure.phone);
            checkAndFill(R.id.tv_car_insure_help, carInsure.help);
            checkAndFill(R.id.tv_car_insure_complaint, carInsure.complaint);
        }
    }

    /**
     * A refused or failed request shows its error. carInsure must be non-null; showInsures sets it
     * before sending the request.
     */
    public void onEventMainThread(CarServiceEvent event) {
        if (!checkEvent(event)) return;
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = new LoginInfoDao().getLastLoginInfo();
                // Stored, so the next start shows this insurer.
                loginInfo.bxid = carInsure.id;
                loginInfo.bxname = carInsure.name;
                try {
                    new LoginInfoDao().saveLoginInfo(loginInfo);
                } catch (DbException e) {
                    // A database failure is rethrown unchecked, so it propagates instead of being
                    // shown in a dialog.
                    throw new RuntimeException(e);
                }
                checkAndFill(R.id.tv_car_insure_name, carInsure.name);
                checkAndFill(R.id.tv_car_insure_call, carInsure.phone);
                checkAndFill(R.id.tv_car_insure_help, carInsure.help);
                checkAndFill(R.id.tv_car_insure_complaint, carInsure.complaint);
            }
        });
    }

    public void onEventMainThread(InsureListEvent event) {
        if (checkEvent(event)) {
            LoginInfo loginInfo = new LoginInfoDao().getLastLoginInfo();
            InsureListResBean bean = (InsureListResBean) event.getData();
            // Marks the list as fetched so doClickMyInsurance reuses it; the cached list is
            // replaced, not merged.
            isLoadData = true;

            InsureCacheData.load(loginInfo.id).caches = bean.d;
            showInsures();
        }
    }

    public void onEventMainThread(CarInsureEvent event) {
        if (checkEvent(event)) {
            InsureResBean bean = (InsureResBean) event.getData();
            // A fresh Insure built from the response becomes current in the cache and is saved
            // under the user id before updateData reads the cache again.
            carInsure = new Insure();
            carInsure.id = bean.id;
            carInsure.complaint = bean.complaint;
            carInsure.help = bean.help;
            carInsure.name = bean.name;
            carInsure.phone = bean.phone;
            LoginInfo loginInfo = new LoginInfoDao().getLastLoginInfo();
            InsureCacheData.load(loginInfo.id).setCurrent(carInsure).save(loginInfo.id);
            updateData();
        }
    }

    public void onEventMainThread(InsureReportEvent event) {
        if (checkEvent(event)) {
            // The report, help and complaint-message replies each only confirm delivery.
            showAlertDialog(AlertDialogType.Success, R.string.network_message_send_succeed);
        }
    }

    public void onEventMainThread(InsureHelpEvent event) {
        if (checkEvent(event)) {
            showAlertDialog(AlertDialogType.Success, R.string.network_message_send_succeed);
        }
    }

    public void onEventMainThread(InsureMessageEvent event) {
        if (checkEvent(event)) {
            showAlertDialog(AlertDialogType.Success, R.string.network_message_send_succeed);
        }
    }

    @Event(R.id.btn_car_insurance_market)
    private void doClickInsuranceMarket(View view) {
        // The news screen needs an insurer id as well as an insurer; the Insure goes over as an
        // extra keyed by its simple class name.
        if (carInsure == null || carInsure.id == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.car_insurance_select_insure_first);
        } else {
            Intent intent = new Intent(this, CarInsuranceNewsActivity.class);
            intent.putExtra(Insure.class.getSimpleName(), carInsure);
            checkAndRun(intent);
        }
    }

    @Event(R.id.btn_car_insurance_complain)
    private void doClickComplaint(View view) {
        if (carInsure == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.car_insurance_select_insure_first);
        } else {
            List<PTButtonList.ButtonPack> posPackList = new ArrayList<>();
            posPackList.add(new PTButtonList.ButtonPack(
                    R.mipmap.ic_phone, getString(R.string.car_insurance_call_complaint_hot_line)));
            posPackList.add(new PTButtonList.ButtonPack(
                    R.mipmap.ic_mail, getString(R.string.car_insurance_send_complaint_message)));

            showListDialog(posPackList, new PTButtonList.OnClickButtonListener() {
                @Override
                public void onClick(PTButtonList.ButtonPack buttonPack, int position) {
                    // Position 0 is the phone entry and 1 the message entry, matching the order
                    // the packs were added; the list is closed before either action.
                    onCancel();
                    if (position == 0) {
                        call(carInsure.complaint);
                    } else if (position == 1) {
                        showEditDialog(getString(R.string.car_insurance_send_complaint_message),
                                R.string.car_insurance_send_complaint_message_hint, new OnEditTextListener() {
                                    @Override
                                    public void onOK(String content) {
                                        // Complaints are sent as InsureMessageReqBean, which
                                        // sendMessage routes to InsureMessageProcess.
                                        sendMessage(new InsureMessageReqBean(), content);
                                    }
                                });
                    }
                }

                @Override
                public void onCancel() {
                    dismissAlertDialog();
                }
            });
        }
    }

    @Event(R.id.btn_car_insurance_help)
    private void doClickHelp(View view) {
        if (carInsure == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.car_insurance_select_insure_first);
        } else {
            List<PTButtonList.ButtonPack> posPackList = new ArrayList<>();
            posPackList.add(new PTButtonList.ButtonPack(
                    R.mipmap.ic_phone, getString(R.string.car_insurance_call_help_hot_line)));
            posPackList.add(new PTButtonList.ButtonPack(
                    R.mipmap.ic_mail, getString(R.string.car_insurance_send_help_message)));

            showListDialog(posPackList, new PTButtonList.OnClickButtonListener() {
                @Override
                public void onClick(PTButtonList.ButtonPack buttonPack, int position) {
                    onCancel();
                    if (position == 0) {
                        // Help calls use the help number, and messages go out as
                        // InsureHelpReqBean.
                        call(carInsure.help);
                    } else if (position == 1) {
                        showEditDialog(getString(R.string.car_insurance_send_help_message),
                                new OnEditTextListener() {
                                    @Override
                                    public void onOK(String content) {
                                        sendMessage(new InsureHelpReqBean(), content);
                                    }
                                });
                    }
                }

                @Override
                public void onCancel() {
                    dismissAlertDialog();
                }
            });
        }
    }


    @Event(R.id.btn_car_insurance_report)
    private void doClickReportCase(View view) {
        if (carInsure == null) {
            showAlertDialog(AlertDialogType.Warning, R.string.car_insurance_select_insure_first);
        } else {
            List<PTButtonList.ButtonPack> posPackList = new ArrayList<>();
            posPackList.add(new PTButtonList.ButtonPack(
                    R.mipmap.ic_phone, getString(R.string.car_insurance_call_report_hot_line)));
            posPackList.add(new PTButtonList.ButtonPack(
                    R.mipmap.ic_mail, getString(R.string.car_insurance_sen_report_message)));

            showListDialog(posPackList, new PTButtonList.OnClickButtonListener() {
                @Override
                public void onClick(PTButtonList.ButtonPack buttonPack, int position) {
                    onCancel();
                    if (position == 0) {
                        // Reporting a case calls the insurer's main phone number.
                        call(carInsure.phone);
                    } else if (position == 1) {
                        showEditDialog(getString(R.string.car_insurance_sen_report_message),
                                new OnEditTextListener() {
                                    @Override
                                    public void onOK(String content) {
                                        sendMessage(new InsureReportReqBean(), content);
                                    }
                                });
                    }
                }

                @Override
                public void onCancel() {
                    dismissAlertDialog();
                }
            });
        }
    }

    @Event(R.id.btn_car_insurance_my)
    private void doClickMyInsurance(View view) {
        LoginInfo loginInfo = new LoginInfoDao().getLastLoginInfo();
        // The server is asked when the list was not fetched in this instance or the cache is
        // empty; the reply goes to the InsureListEvent handler, which then shows the list.
        if (!isLoadData || !InsureCacheData.load(loginInfo.id).hasData()) {
            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            InsureListReqBean reqBean = new InsureListReqBean();
            reqBean.id = new LoginInfoDao().getCurrentLoginInfo().id;
            execProcess(InsureListProcess.class, reqBean);
        } else {
            showInsures();
        }
    }

    private final void showInsures() {
        LoginInfo loginInfo = new LoginInfoDao().getLastLoginInfo();
        if (!InsureCacheData.load(loginInfo.id).hasData()) {
            // Also reached after a fetch, so an empty reply ends in this warning.
            showAlertDialog(AlertDialogType.Warning, R.string.error_no_data_exception);
        } else {
            List<PTButtonList.ButtonPack> packList = new ArrayList<>();
            for (Insure insure : InsureCacheData.load(loginInfo.id).caches) {
                // Each button carries its Insure as source, so the click handler gets the object
                // back and not just the name.
                packList.add(new PTButtonList.ButtonPack(insure.name).setSource(insure));
            }
            showListDialog(packList, new PTButtonList.OnClickButtonListener() {
                @Override
                public void onClick(PTButtonList.ButtonPack buttonPack, int position) {
                    onCancel();
                    carInsure = buttonPack.getSource(Insure.class);
                    // This loginInfo is the outer one captured from showInsures; the one declared
                    // below shadows it only from that point on.
                    InsureCacheData.load(loginInfo.id).setCurrent(carInsure).save(loginInfo.id);
                    updateData();

                    // The binding request goes out after the local cache is updated; only its
                    // reply, in the CarServiceEvent handler, writes bxid and bxname to the login
                    // record.
                    LoginInfo loginInfo = new LoginInfoDao().getCurrentLoginInfo();
                    CarServiceReqBean reqBean = new CarServiceReqBean();
                    reqBean.id = loginInfo.id;
                    reqBean.sid = carInsure.id;
                    execProcess(CarServiceProcess.class, reqBean);
                }

                @Override
                public void onCancel() {
                    dismissAlertDialog();
                }
            });
        }
    }


    private final void sendMessage(InsureReportReqBean reqBean, String content) {
        // Blank text is rejected here as well as in the edit dialog.
        if (content == null || content.trim().length() == 0) {
            showAlertDialog(AlertDialogType.Warning, R.string.error_can_not_send_empty_msg);
        } else {
            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            // Ids sent are the current user, the chosen insurer and the car from the intent.
            reqBean.id = new LoginInfoDao().getCurrentLoginInfo().id;
            reqBean.sid = carInsure.id;
            reqBean.vid = carCacheData.id;
            reqBean.content = content;
            // The process is chosen by exact class; InsureHelpReqBean and InsureMessageReqBean,
            // which must extend InsureReportReqBean to be passed here, route to their own
            // processes, and any other subclass matches no branch.
            if (reqBean.getClass().equals(InsureReportReqBean.class)) {
                execProcess(InsureReportProcess.class, reqBean);
            } else if (reqBean.getClass().equals(InsureHelpReqBean.class)) {
                execProcess(InsureHelpProcess.class, reqBean);
            } else if (reqBean.getClass().equals(InsureMessageReqBean.class)) {
                execProcess(InsureMessageProcess.class, reqBean);
            }

        }
    }

    private final void showEditDialog(String title, final OnEditTextListener listener) {
        showEditDialog(title, 0, listener);
    }

    private final void showEditDialog(String title, int hintStrId, final OnEditTextListener listener) {

        View editView = getLayoutInflater().inflate(R.layout.dialog_edit, null);
        TextView tv = (TextView) editView.findViewById(R.id.tv_title);
        tv.setText(title);
        final EditText inputEditText = (EditText) editView.findViewById(R.id.et_edit);

        // A LinkedHashMap keeps Send ahead of Cancel, in the order the buttons are added.
        HashMap<String, View.OnClickListener> buttons = new LinkedHashMap<>();
        buttons.put(getString(R.string.common_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEditText.getText().toString();
                // Whitespace-only input counts as empty and keeps the listener from running.
                if (TextUtils.isEmpty(content.trim())) {
                    showAlertDialog(AlertDialogType.Warning, getString(R.string.error_can_not_send_empty_msg));
                } else {
                    listener.onOK(content);
                    dismissAlertDialog();
                }
            }
        });
        buttons.put(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
        showInputAlertDialog(editView, buttons);
    }

    private final void showListDialog(List<PTButtonList.ButtonPack> packList, PTButtonList.OnClickButtonListener listener) {
        // Builds the button list with the root view's context and shows it as a bottom dialog.
        View view = PTButtonList.create(root.getContext(), packList, listener);
        showAlertDialogBottom(view);
    }

    private final void checkAndFill(int id, String text) {
        TextView textView = getView(id, TextView.class);
        // Null or empty text clears the view, so values from an earlier insurer do not remain.
        if (text != null && text.length() > 0) {
            textView.setText(text);
        } else {
            textView.setText(null);
        }
    }

    private final <T extends View> T getView(int id, Class<T> type) {
        // Unchecked cast: type only fixes the return type, so a mismatched view fails with
        // ClassCastException where the result is used.
        return (T) root.findViewById(id);
    }

    protected boolean checkEvent(ResponseEvent event) {
        // Closes the current dialog first, which ends the wait dialog shown when the request was
        // sent.
        dismissAlertDialog();
        // Success needs errorCode 0 and a response whose r flag is true. A refusal shows the
        // server's e text and a transport error shows the event's msg, and both return false.
        if (event != null && event.errorCode == 0) {
            ResponseBean bean = (ResponseBean) event.getData();
            if (bean.r) { //操作成功
                return true;
            } else { //操作失败，显示服务器发送的异常消息
                showAlertDialog(AlertDialogType.Warning, bean.e);
            }

        } else { //出现异常，显示错误消息
            showAlertDialog(AlertDialogType.Warning, event.msg);
        }
        return false;
    }
}
