package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 忘记密码 ====================================
public class ForgetPwdResBean extends ResponseBean {

}
