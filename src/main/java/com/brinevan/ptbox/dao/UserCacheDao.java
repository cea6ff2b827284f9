/*
 * Keeps one UserCacheData per user as a Gson JSON string in a file named account plus "@userCache"
 * under the app cache directory. save writes it with writeUTF and load reads it back with readUTF.
 * load finds the file by its id argument, so it must be given the same account value used when
 * saving.
 */
package com.brinevan.ptbox.dao;

import com.google.gson.Gson;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.base.BaseDao;
import com.brinevan.ptbox.pojo.UserCacheData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 用户特殊缓存
 */
public class UserCacheDao extends BaseDao {
	/**
	 * 缓存用户数据的key
	 */
	private static final String LRU_KEY_LOGIN_INFO = "UserCacheDao.UserCacheData";
	private static final String FILE_NAME = "@userCache";

	public void save(UserCacheData userCacheData) {
		File file = new File(CommonUtil.getAppCachePath(), userCacheData.account + FILE_NAME);
		try {
			// createNewFile returns false when the file already exists; the FileOutputStream below
			// truncates it either way.
			file.createNewFile();
			String json = new Gson().toJson(userCacheData);
			// writeUTF rejects JSON whose encoded form exceeds 65535 bytes. The exception is only
			// printed, and the file opened here is closed and left truncated.
			try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file))) {
				dos.writeUTF(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UserCacheData load(String id) {
		File file = new File(CommonUtil.getAppCachePath(), id + FILE_NAME);
		// A missing file, or any read or JSON error, yields null.
		if (file.exists()) {
			try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
				String json = dis.readUTF();
				return new Gson().fromJson(json, UserCacheData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 安全退出
	 */
	public void logout() {
	}
}
