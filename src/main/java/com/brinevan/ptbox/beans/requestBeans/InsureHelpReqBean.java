/*
 * Rescue request that reuses all of the report fields; only the action changes, to savehelp.
 */
package com.brinevan.ptbox.beans.requestBeans;

/**
 * 保险救援
 */
public class InsureHelpReqBean extends InsureReportReqBean {

    @Override
    public String getAction() {
        return "savehelp";
    }
}
