package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 发送验证码短信 ====================================
public class RegisterVerifyCodeSmsResBean extends ResponseBean {

}
