package com.brinevan.ptbox.common.utils;

/**
 * 服务端 API uri
 */
public interface WebApiUri {
    /**
     * 服务端地址，默认为正式服务器；系统属性ptbox.server可指向其它服务（如本机的替代服务）
     */
    String SERVER_URL = System.getProperty("ptbox.server", "http://203.0.113.10");

    /**
     * 调用后台，发送短信的URI
     */
    String VERIFY_CODE_SMS_BY_PHONE_NUMBER = "regsms";

    /**
     * 调用后台，重新发送各种操作的短信的URI
     */
    String VERIFY_CODE_SMS_BY_USER_ID = "sms";

    /**
     * 调用后台，注册信息的URI
     */
    String REGISTER_USER = "reg";

    /**
     * 调用后台，登录的URI
     */
    String LOGIN_ACTION = "login";

    /**
     * 忘记密码后重新设置密码的URI
     */
    String FORGET_PWD = "rpwd";

    /**
     * 重新绑定保险用户手机号的URI
     */
    String REBIND_USER_MOBILE = "rebind";

    /**
     * 修改密码的URI
     */
    String CHANGE_PWD_ACTION = "mpwd";

    /**
     * 从服务端获取购车信息
     */
    String CAR_ORDER = "getodates";
    /**
     * 保存车机提交购车信息到服务端
     */
    String CAR_ORDER_SAVE = "saveorder";
    /**
     * 保存车辆信息到服务端
     */
    String CAR_CREATE_ACTION = "carsave";
    /**
     * 从服务器返回车辆列表
     */
    String CAR_LIST_ACTION = "getcar";
    /**
     * 删除车辆URL
     */
    String CAR_DELETE_ACTION = "delcar";
    /**
     * 保存别人推荐数据
     */
    String CAR_SERVICE_ACTION = "saveserver";
    /**
     * 从服务器获取车辆售后服务信息
     */
    String GET_SERVER_ACTION = "getserver";
    /**
     * 获取车辆信息
     */
    String GET_CAR_INFO = "getcar";
    /**
     * 从服务器返回车保险列表
     */
    String CAR_INSURE_LIST_ACTION = "getinsure";
    /**
     * 从服务器返回车4S店列表
     */
    String GET4S_ACTION = "get4s";
    /**
     * 从服务器返回保险信息列表
     */
    String GET_INSURE_NEWS_LIST_ACTION = "getsales";
    /**
     * 保存数据上报数据
     */
    String CAR_INSURE_REPORT = "savereport";
    /**
     * 保存车保数据
     */
    String CAR_INSURE_MESSAGE = "savemessage";
    /**
     * 保存事故联系信息
     */
    String CAR_INSURE_HELP = "savehelp";
    /**
     * 加载车保工单
     */
    String USER_GET_ORDER = "getorder";
}
