/*
 * Response with a single date field, held as a string rather than a date type.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

// ====================================== 用户点击时返回 ====================================
public class UserOrderResBean extends ResponseBean {

    public String date;

}
