package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 发送验证码 ====================================
public class VerifyCodeSmsResBean extends ResponseBean {

}
