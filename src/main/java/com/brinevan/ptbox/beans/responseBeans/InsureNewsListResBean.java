/*
 * Serializable response holding an array d of InsureNews entries, plus id and sid strings.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.pojo.InsureNews;

import java.io.Serializable;

// ====================================== 保险资讯列表 ====================================
public class InsureNewsListResBean extends ResponseBean  implements Serializable {

    public String id;
    public String sid;
    public InsureNews[] d;

}
