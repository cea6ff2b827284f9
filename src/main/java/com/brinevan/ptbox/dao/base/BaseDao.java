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
import java.util.Arrays;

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
     * 车型表名
     */
    private static final String CAR_TABLE = "CAR_VEHICLE";

    /**
     * 车型数据文件（assets下，UTF-8，首行为列名，逗号分隔，不带引号）
     */
    private static final String CAR_CSV_ASSET = "car_vehicle.csv";

    /**
     * 车型表的列，与CarBrand的字段同名，顺序与车型数据文件的首行一致
     */
    private static final String[] CAR_COLUMNS = {
            "CAR_ID", "CAR_BRAND", "CAR_BRAND_ENGLISH", "CAR_BRAND_LOGO", "CAR_SERIES", "CAR_TYPE",
            "CAR_YEAR", "CAR_COMPREHENSIVE_CONDITION", "CAR_SUBURBAN_CONDITION", "CAR_URBAN_CONDITION",
            "CAR_TIRES_FRONT", "CAR_TIRES_REAR", "CAR_GAS", "CAR_WEIGHT", "CAR_PL", "CAR_GEARBOXES",
            "CAR_GEARBOXES_TYPE", "CAR_OIL_VOLUME"};

    /**
     * 车型表的初始化锁
     */
    private static final Object CAR_DB_LOCK = new Object();

    /**
     * 车型表是否已经准备好（已建表且有数据）
     */
    private static volatile boolean carTableReady = false;

    /**
     * 获取应用数据库
     */
    protected DbManager getDb() throws DbException {
        return x.getDb(DAO_CONFIG);
    }

    /**
     * 获取车型数据库。第一次使用时建表，表为空时从assets的车型数据文件导入。
     * 出错时只记录日志，打开失败时返回null。
     */
    protected DbManager getCarDb() {
        DbManager carDb = null;
        try {
            carDb = x.getDb(CAR_DAO_CONFIG);
            synchronized (CAR_DB_LOCK) {
                if (!carTableReady) {
                    carDb.execNonQuery(createCarTableSql());
                    SQLiteDatabase db = carDb.getDatabase();
                    if (DatabaseUtils.queryNumEntries(db, CAR_TABLE) == 0) {
                        loadCarTable(db);
                    }
                    carTableReady = DatabaseUtils.queryNumEntries(db, CAR_TABLE) > 0;
                }
            }
        } catch (DbException e) {
            LogUtil.e("打开车型数据库异常", e);
        }
        return carDb;
    }

    /**
     * 车型表的建表语句，所有列均为TEXT
     */
    private static String createCarTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(CAR_TABLE).append(" (");
        for (int i = 0; i < CAR_COLUMNS.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(CAR_COLUMNS[i]).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    /**
     * 在一个事务中把车型数据文件逐行插入车型表（参数化插入，空值存为NULL）。
     * 首行列名不符时不导入；列数不符的行跳过；读取失败时整体回滚。
     */
    private static void loadCarTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(CAR_TABLE).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < CAR_COLUMNS.length; i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(CAR_COLUMNS[i]);
            marks.append("?");
        }
        sql.append(") VALUES (").append(marks).append(")");

        BufferedReader reader = null;
        int count = 0;
        db.beginTransaction();
        try {
            reader = new BufferedReader(new InputStreamReader(
                    PTBoxApplication.getAppContext().getAssets().open(CAR_CSV_ASSET), "UTF-8"));
            String header = reader.readLine();
            if (header != null && header.startsWith("\uFEFF")) {
                header = header.substring(1);
            }
            if (header == null || !Arrays.equals(CAR_COLUMNS, header.trim().split(","))) {
                LogUtil.e("车型数据文件的列名不正确: " + header);
                return;
            }

            SQLiteStatement statement = db.compileStatement(sql.toString());
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    String[] values = line.split(",", -1);
                    if (values.length != CAR_COLUMNS.length) {
                        LogUtil.w("车型数据列数不正确，跳过: " + line);
                        continue;
                    }
                    statement.clearBindings();
                    for (int i = 0; i < values.length; i++) {
                        String value = values[i].trim();
                        if (value.length() == 0) {
                            statement.bindNull(i + 1);
                        } else {
                            statement.bindString(i + 1, value);
                        }
                    }
                    statement.executeInsert();
                    count++;
                }
            } finally {
                statement.close();
            }
            db.setTransactionSuccessful();
            LogUtil.i("导入车型数据" + count + "条");
        } catch (IOException e) {
            LogUtil.e("读取车型数据文件异常", e);
        } finally {
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
