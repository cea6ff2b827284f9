package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 修改密码 ====================================
public class ChangePwdResBean extends ResponseBean {

}
