/*
 * Registration response returning the id and vid strings together with an ip and port, all kept as
 * strings.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 用户注册 ====================================
public class RegisterResBean extends ResponseBean {

    public String id; // 回调ID
    public String vid; // 回调ID
    public String ip;
    public String port;

}
