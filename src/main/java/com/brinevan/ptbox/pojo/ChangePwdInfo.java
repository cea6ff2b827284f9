/*
 * Holds old and new password as package-private fields.
 */
package com.brinevan.ptbox.pojo;

public class ChangePwdInfo {
    /** 原密码 */
    String oldPwd;
    /** 新密码 */
    String newPwd;
}
