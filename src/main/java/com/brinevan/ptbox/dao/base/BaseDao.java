/*
 * Base for data access classes, giving subclasses two xUtils databases: the app's own and a car
 * model database. The car database is filled lazily: the first getCarDb call in the process builds
 * the CAR_VEHICLE table from a CSV asset under a class-wide lock and sets a static flag so later
 * calls skip the work.
 */
package com.brinevan.ptbox.dao.base;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.brinevan.ptbox.PTBoxApplication;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Dao基类：提供应用自己的数据库和车型数据库
 */
public abstract class BaseDao {
    /**
     * 应用数据库（LoginInfo等表由xUtils在首次使用时创建）
     */
    private static final DbManager.DaoConfig DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("ptbox.db")
            .setDbVersion(1);

    /**
     * 车型数据库
     */
    private static final DbManager.DaoConfig CAR_DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("car_vehicle.db")
            .setDbVersion(1);

    /**
     * 车型数据文件（assets下，UTF-8，首行为列名，逗号分隔，不带引号）
     */
    private static final String CAR_CSV_ASSET = "car_vehicle.csv";

    /**
     * 车型表是否已经准备好
     */
    private static boolean carTableReady = false;

    /**
     * 获取应用数据库
     */
    protected DbManager getDb() throws DbException {
        return x.getDb(DAO_CONFIG);
    }

    /**
     * 获取车型数据库，第一次使用时准备车型表。出错时只记录日志，返回null。
     */
    protected DbManager getCarDb() {
        try {
            DbManager carDb = x.getDb(CAR_DAO_CONFIG);
            // The lock makes concurrent first callers load the table once; the flag is set only
            // after loadCarTable returns, so a failed load leaves it false and the next call tries
            // again.
            synchronized (BaseDao.class) {
                if (!carTableReady) {
                    loadCarTable(carDb.getDatabase());
                    carTableReady = true;
                }
            }
            return carDb;
        } catch (Exception e) {
            LogUtil.e("打开车型数据库异常", e);
            return null;
        }
    }

    /**
     * 建车型表CAR_VEHICLE（列名取自车型数据文件首行，均为TEXT），表为空时在一个事务中参数化导入数据文件
     */
    private static void loadCarTable(SQLiteDatabase db) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                PTBoxApplication.getAppContext().getAssets().open(CAR_CSV_ASSET), "UTF-8"));
        try {
            String columns = reader.readLine();
            // The header "a,b,c" becomes the column list "a TEXT, b TEXT, c TEXT".
            db.execSQL("CREATE TABLE IF NOT EXISTS CAR_VEHICLE (" + columns.replace(",", " TEXT, ") + " TEXT)");
            // A table that already holds rows, left over from an earlier process, is not imported
            // again.
            if (DatabaseUtils.queryNumEntries(db, "CAR_VEHICLE") > 0) {
                return;
            }
            SQLiteStatement statement = db.compileStatement(
                    "INSERT INTO CAR_VEHICLE (" + columns + ") VALUES (" + columns.replaceAll("[^,]+", "?") + ")");
            db.beginTransaction();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The limit -1 keeps trailing empty fields, so "x,," gives three values, "x",
                    // "" and "", matching the three placeholders.
                    statement.bindAllArgsAsStrings(line.split(",", -1));
                    statement.executeInsert();
                }
                // Without this call endTransaction rolls back every row, so an error partway
                // through leaves the table empty and the next attempt imports from the start.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            reader.close();
        }
    }
}
