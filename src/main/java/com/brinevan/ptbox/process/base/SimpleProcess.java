/*
 * Runs one request against the fixed server address. run() builds query or form parameters from
 * the RequestBean carried by the event, sends them synchronously through xUtils, parses the JSON
 * into the given bean class and posts a ResponseEvent on the event bus. The optional listener gets
 * onStart, then beforePostEvent, then onEnd, and onEnd is attempted even after a failure. Since
 * the HTTP calls block, run must execute off the main thread, as BaseService.executeProcess
 * arranges.
 */
package com.brinevan.ptbox.process.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptbox.annotations.Password;
import com.brinevan.ptbox.beans.base.RequestBean;
import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.common.utils.ErrorUtil;
import com.brinevan.ptbox.common.utils.FieldUtil;
import com.brinevan.ptbox.common.utils.WebApiUri;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 简单的接口处理过程，即请求URL为固定地址，根据参数区分不同接口。
 *
 */
public abstract class SimpleProcess extends BaseProcess {
    private boolean isGetAction;//是否GET请求，指所有请求参数放入到参数字符串中，而不是放入到form表单中。
    /**
     * Optional; when null, run skips every listener callback.
     */
    private SimpleProcessListener simpleProcessListener;
    private RequestEvent requestEvent;
    private Class<? extends ResponseEvent> responseEventClass;
    private Class<? extends ResponseBean> beanClass;

    /**
     * 构造函数
     *
     * @param requestEvent        请求事件
     * @param responseEventClass  预期的返回事件类型。如果是自定义处理，可以传入null
     * @param beanClass           预期的返回JSON类型
     */
    public SimpleProcess(RequestEvent requestEvent, Class<? extends ResponseEvent> responseEventClass, Class<? extends ResponseBean> beanClass) {
        this.requestEvent = requestEvent;
        this.responseEventClass = responseEventClass;
        this.beanClass = beanClass;
    }

    @Override
    public final void run() {
        try {
            if (simpleProcessListener != null) {
                simpleProcessListener.onStart(requestEvent);
            }
            // Needs a non-null class with an accessible no-argument constructor; otherwise the
            // outer catch only logs, no response is posted, and onEnd still runs.
            ResponseEvent responseEvent = getResponseEventClass(requestEvent).newInstance();
            // Copying the key lets the receiver match this reply to its request.
            responseEvent.eventKey = requestEvent.eventKey;
            String resultJson;
            // The event data must be a RequestBean; any other type fails here and also ends in the
            // outer catch.
            RequestBean requestBean = (RequestBean) requestEvent.data;
            RequestParams params;
            try {
                params = createRequestParams(requestBean);
                // isGetAction defaults to false, so requests are POSTed unless a subclass calls
                // setGetAction(true) before run.
                if (isGetAction) {
                    LogUtil.i(getResponseEventClass(requestEvent).getSimpleName() + ".doGet/" + requestBean.getAction());
                    resultJson = x.http().getSync(params, String.class);
                } else {
                    LogUtil.i(getResponseEventClass(requestEvent).getSimpleName() + ".doPost/" + requestBean.getAction());
                    resultJson = x.http().postSync(params, String.class);
                }
                LogUtil.i(getResponseEventClass(requestEvent).getSimpleName() + ".resultJson" + resultJson);
                ResponseBean responseBean = GSON.fromJson(resultJson, beanClass);
                // A null parse result, e.g. from a null body, is reported as error -1 with the
                // generic error text.
                if (responseBean == null) {
                    responseEvent.errorCode = -1;
                    responseEvent.msg = ErrorUtil.getError();
                } else {
                    responseEvent.data = responseBean;
                    responseEvent.msg = responseBean.e;
                    // errorCode is 0 only when the bean's r flag is true; for example r=false with
                    // e set yields -1 and e as the message.
                    responseEvent.errorCode = responseBean.r ? 0 : -1;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                responseEvent.errorCode = -1;
                responseEvent.msg = ErrorUtil.getError(throwable);
            }
            if (simpleProcessListener != null) {
                // Last chance for the listener to change the response before it is posted.
                simpleProcessListener.beforePostEvent(requestEvent, responseEvent);
            }
            EventBusUtil.postResponse(this, requestEvent, responseEvent);
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".run", ex);
        } finally {
            try {
                if (simpleProcessListener != null) {
                    simpleProcessListener.onEnd(requestEvent);
                }
            } catch (Throwable ex) {
                LogUtil.e(getClass().getSimpleName() + ".finally", ex);
            }
        }
    }

    /**
     * 将是否为Get请求放入本地变量里
     *
     * @param isGetAction true代表是get请求，将参数放入url参数里，否则放入form表单。
     */
    protected final SimpleProcess setGetAction(boolean isGetAction) {
        // Returns this so it can be chained.
        this.isGetAction = isGetAction;
        return this;
    }

    /**
     * 基于ReqestBean的子类创建RequestParams，所有非Transient的字段都会放在RequestParams中。
     */
    protected final RequestParams createRequestParams(RequestBean requestBean) {
        //服务端地址见WebApiUri.SERVER_URL
        RequestParams params = getRequestParams(WebApiUri.SERVER_URL + requestBean.requestApiUri);
        // The URL is the server base plus the bean's requestApiUri with the default 3000 ms
        // timeout; the action key is added only when non-null.
        if (requestBean.getAction() != null) {
            params.addParameter("action", requestBean.getAction());
        }
        List<Field> fields = FieldUtil.getFields(requestBean.getClass());
        for (Field field : fields) {
            try {
                // Marking a bean field transient keeps it out of the request.
                if (!Modifier.isTransient(field.getModifiers())) {
                    String keyName = field.getName();
                    // A non-empty @SerializedName replaces the field name; e.g.
                    // @SerializedName("user_id") on a field uid sends the key user_id.
                    if (field.getAnnotation(SerializedName.class) != null && !TextUtils.isEmpty(field.getAnnotation(SerializedName.class).value())) {
                        keyName = field.getAnnotation(SerializedName.class).value();
                    }
                    Object obj = field.get(requestBean);
                    // Null values are left out rather than sent empty.
                    if (obj != null) {
                        // Files are added as file parameters and skip the password and string
                        // handling below.
                        if (obj instanceof File) {
                            params.addParameter(keyName, (File) obj);
                            continue;
                        }
                        // Password fields send the value's string form passed through
                        // CommonUtil.md5Encryption instead of the plain value.
                        if (field.getAnnotation(Password.class) != null) {//密码字段，需要对其值进行加密
                            params.addParameter(keyName, CommonUtil.md5Encryption(FieldUtil.toString(obj)));
                            continue;
                        }
                        params.addParameter(keyName, FieldUtil.toString(obj));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return params;
    }

    public void setSimpleProcessListener(SimpleProcessListener simpleProcessListener) {
        this.simpleProcessListener = simpleProcessListener;
    }

    /**
     * Subclasses may override to choose the reply type from the request; run calls this several
     * times, so it should return the same class each time.
     */
    protected Class<? extends ResponseEvent> getResponseEventClass(RequestEvent requestEvent) {
        return responseEventClass;
    }

    /**
     * SimpleProcess处理过程监听器
     */
    public static interface SimpleProcessListener {
        public void onStart(RequestEvent e);

        public void beforePostEvent(RequestEvent requestEvent, ResponseEvent responseEvent);

        public void onEnd(RequestEvent e);
    }
}
