package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 获取app最新版本信息 ====================================
public class AppVersionResBean extends ResponseBean{

    /**
     * Version is a string; compare it by its numeric parts, since as text "1.10" sorts before
     * "1.9".
     */
    public String aurl; // app url
    public boolean force; // 强制更新
    public String iurl; // 烧录包 url
    public String ver; // 最新版本号

}
