/*
 * Serializable response carrying an array d of Insure entries together with an id string.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;
import com.brinevan.ptbox.pojo.Insure;

import java.io.Serializable;

// ====================================== 获取保险列表 ====================================
public class InsureListResBean extends ResponseBean  implements Serializable {

    public Insure[] d;

    public String id;

}
