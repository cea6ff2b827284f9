/*
 * Stores login records through the inherited database and keeps two in-memory copies under the
 * same key. The application's LRU cache backs getLastLoginInfo, and Session backs
 * getCurrentLoginInfo. saveLoginInfo writes the record, drops the LRU copy and puts the new record
 * in Session, while logout clears Session and records a flag.
 */
package com.brinevan.ptbox.dao;

import com.brinevan.ptbox.PTBoxApplication;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.common.utils.PTLog;
import com.brinevan.ptbox.common.utils.Session;
import com.brinevan.ptbox.dao.base.BaseDao;
import com.brinevan.ptbox.pojo.LoginInfo;

import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class LoginInfoDao extends BaseDao {
    /**
     * 缓存登录信息的key
     */
    private static final String LRU_KEY_LOGIN_INFO = "LoginInfoDao.LoginInfo";

    /**
     * 保存登录的信息
     */
    public void saveLoginInfo(LoginInfo loginInfo) throws DbException {
        if (loginInfo == null) {
            LogUtil.w("要保存的登录信息为空");
            return;
        }
        // The save time is stamped so that getLastLoginInfo, which orders by optTime descending,
        // returns the most recently saved login.
        loginInfo.optTime = System.currentTimeMillis();

        getDb().saveOrUpdate(loginInfo);

        // 设置session
        PTBoxApplication.getLruCache().remove(LRU_KEY_LOGIN_INFO);
        // The LRU entry is removed rather than replaced, so the next getLastLoginInfo reloads the
        // newest row from the database.
        Session.put(LRU_KEY_LOGIN_INFO, loginInfo);
    }

    /**
     * 获取最后一次登录的信息
     */
    public LoginInfo getLastLoginInfo() {
        LoginInfo loginInfo = null;
        try {
            // A cache hit skips the database. On a miss the newest row is loaded and cached only
            // if one exists. Any Throwable, a failed cast included, is logged and turns into null.
            loginInfo = (LoginInfo) PTBoxApplication.getLruCache().get(LRU_KEY_LOGIN_INFO);
            if (loginInfo == null) {
                loginInfo = getDb().selector(LoginInfo.class).orderBy("optTime", true).findFirst();
                if (loginInfo != null) {
                    PTBoxApplication.getLruCache().put(LRU_KEY_LOGIN_INFO, loginInfo);
                }
            }
        } catch (Throwable throwable) {
            PTLog.e("获取最后登录的信息异常", throwable);
            loginInfo = null;
        }

        return loginInfo;
    }

    /**
     * 从Session获取当前登陆信息
     */
    public LoginInfo getCurrentLoginInfo() {
        return Session.get(LRU_KEY_LOGIN_INFO);
    }

    /**
     * 根据用户ID获取登录的信息
     */
    public LoginInfo getLoginInfoByUserId(final String userId) {
        LoginInfo loginInfo = null;
        try {
            loginInfo = getDb().selector(LoginInfo.class).where(WhereBuilder.b("id", "=", userId)).findFirst();
        } catch (Throwable throwable) {
            PTLog.e("根据用户ID获取登录的信息异常", throwable);
        }
        return loginInfo;
    }

    /**
     * 根据用户ID更新密码
     */
    public boolean updateLoginInfoPwdByUserId(final String userId, final String pwd) {
        boolean rs = true;
        try {
            // getLoginInfoByUserId logs and swallows its own errors, so a failed lookup also ends
            // here as false. Only a DbException from the update is caught below.
            LoginInfo loginInfo = getLoginInfoByUserId(userId);
            if (loginInfo == null) {
                return false;
            }
            loginInfo.pwd = pwd;
            // Only the pwd column is written.
            getDb().update(loginInfo, "pwd");
        } catch (DbException throwable) {
            PTLog.e("更新取登录密码异常", throwable);
            rs = false;
        }

        return rs;
    }

    /**
     * 安全退出
     */
    public void logout() {
        //NOTE 刷新用户信息为空
        Session.clear();

        // Stores the class's simple name, LoginInfoDao, under the global key logoutFlag after the
        // session has been cleared.
        CommonUtil.saveGlobalKV("logoutFlag", getClass().getSimpleName());
    }
}
