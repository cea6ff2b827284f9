/*
 * Serializable response whose only field of its own is the string id.
 */
package com.brinevan.ptbox.beans.responseBeans;

import com.brinevan.ptbox.beans.base.ResponseBean;

import java.io.Serializable;

// ====================================== 保险助手 ====================================
public class InsureHelpResBean extends ResponseBean implements Serializable {

    public String id;

}
