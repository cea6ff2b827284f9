package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 重新绑定手机号 ====================================
public class RebindMobileResBean extends ResponseBean {

}
