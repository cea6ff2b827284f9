/*
 * Consultation request that inherits the report fields; only the action changes, to savemessage.
 */
package com.brinevan.ptbox.beans.requestBeans;

/**
 * 保险咨询
 */
public class InsureMessageReqBean extends InsureHelpReqBean {

    @Override
    public String getAction() {
        return "savemessage";
    }
}
