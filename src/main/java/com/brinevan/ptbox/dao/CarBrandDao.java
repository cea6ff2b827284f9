/*
 * Reads rows of the CAR_VEHICLE table from the car database and maps each row onto a new instance
 * of a caller-given class by reflection. Every query method ends in either query, which returns
 * the first row that maps, or the four-argument queryList, which returns all rows. Both collect
 * the target's fields with getFields and fill them through the private parser, which matches
 * columns to fields by name. SQLiteWhere builds the equality WHERE text these methods accept. The
 * public query methods are synchronized, so calls on one instance run one at a time.
 */
package com.brinevan.ptbox.dao;

import android.database.Cursor;

import com.brinevan.ptbox.dao.base.BaseDao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.xutils.DbManager;

public class CarBrandDao extends BaseDao {

	private DbManager manager;

	public CarBrandDao() {
		super();
		// The DbManager comes from the inherited getCarDb and is used for every query on this
		// instance.
		this.manager = getCarDb();
	}

	public final synchronized <T> List<T> queryList(Class<T> clazz,
			SQLiteWhere whereCase) {
		return queryList(clazz, false, null, whereCase);
	}

	public final synchronized <T> List<T> queryList(Class<T> clazz,
			boolean distinct, String[] columns) {
		return queryList(clazz, distinct, columns, (String) null);
	}

	public final synchronized <T> List<T> queryList(Class<T> clazz,
			boolean distinct, String[] columns, SQLiteWhere whereCase) {
		return queryList(clazz, distinct, columns, whereCase.toString());
	}

	public final synchronized <T> T query(Class<T> clazz, SQLiteWhere where) {
		return query(clazz, where.toString());
	}

	public final synchronized <T> T query(Class<T> clazz, String whereCase) {
		List<Field> fields = getFields(clazz);

		// Selects all columns; whereCase is passed in as the raw selection text, with no bound
		// arguments.
		Cursor cursor = manager.getDatabase().query(table, new String[] { "*" }, whereCase, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					try {
						// The first row that maps is returned after the cursor is closed. A row
						// whose mapping throws is logged and skipped, and the next row is tried,
						// so null means no row matched or none could be mapped.
						T t = parser(clazz, fields, cursor);
						cursor.close();
						return t;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		return null;
	}

	public final synchronized <T> List<T> queryList(Class<T> clazz,
			boolean distinct, String[] columns, String whereCase) {
		List<Field> fields = getFields(clazz);

		// When column names are given, the field list is cut down to the fields named by those
		// columns, in column order. A requested column with no field of that name is still
		// selected but never copied into the object.
		if (columns == null) {
			columns = new String[] { "*" };
		} else {
			List<Field> newFields = new ArrayList<Field>(columns.length);
			for (String column : columns) {
				for (Field field : fields) {
					if (field.getName().equals(column)) {
						newFields.add(field);
					}
				}
			}
			fields = newFields;
		}
		Cursor cursor = manager.getDatabase().query(distinct, table, columns,
				whereCase, null, null, null, null, null);

		List<T> list = new ArrayList<T>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					try {
						T t = parser(clazz, fields, cursor);
						list.add(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		return list;
	}

	private static final <T> T parser(Class<T> clazz, List<Field> fields,
			Cursor cursor) throws Exception {
		// newInstance needs a no-argument constructor the caller can reach; otherwise it throws
		// and the calling loop skips that row.
		T t = clazz.newInstance();

		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);

			int index = cursor.getColumnIndex(field.getName());
			// Fields with no column of the same name, and columns holding SQL NULL, keep the value
			// the constructor gave them.
			if (index != -1) {
				// getString also returns numeric columns as text; for example, an INTEGER 7
				// becomes "7", which parser then turns back into the field's type.
				String str = cursor.getString(index);
				if (str != null) {
					field.setAccessible(true);
					field.set(t, parser(str, field.getType()));
				}
			}
		}
		return t;
	}

	public static final List<Field> getFields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		while (clazz != null && !clazz.equals(Object.class)) {
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				if (checkLegal(field)) {
					field.setAccessible(true);
					list.add(field);
				}
			}
			clazz = clazz.getSuperclass();
		}
		return list;
	}

	/**
	 * 基本类型的class集合
	 */
	private static final Set<Class<?>> BASE_CLASS_SET = new HashSet<Class<?>>();
	/**
	 * Every query reads this one table, whatever class it maps to.
	 */
	private static final String table = "CAR_VEHICLE";

	static {
		BASE_CLASS_SET.add(String.class);
		BASE_CLASS_SET.add(CharSequence.class);
		BASE_CLASS_SET.add(Byte.class);
		BASE_CLASS_SET.add(Short.class);
		BASE_CLASS_SET.add(Integer.class);
		BASE_CLASS_SET.add(Float.class);
		BASE_CLASS_SET.add(Long.class);
		BASE_CLASS_SET.add(Double.class);
		BASE_CLASS_SET.add(Boolean.class);
	}

	protected static final boolean isBaseType(Class<?> clazz) {
		return (clazz != null)
				&& (clazz.isPrimitive() || BASE_CLASS_SET.contains(clazz));
	}

	/**
	 * Follows the same rules as FieldUtil.parser: String, char and non-simple targets get the
	 * string back unchanged.
	 */
	protected static final Object parser(String s, Class<?> clazz) {
		Object o = s;
		if (isBaseType(clazz)) {// 基本数据类型
			if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {// bool
				o = Boolean.parseBoolean(s);
			} else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {// int
				o = Integer.parseInt(s);
			} else if (clazz.equals(long.class) || clazz.equals(Long.class)) {// long
				o = Long.parseLong(s);
			} else if (clazz.equals(float.class) || clazz.equals(Float.class)) {// float
				o = Float.parseFloat(s);
			} else if (clazz.equals(double.class) || clazz.equals(Double.class)) {// double
				o = Double.parseDouble(s);
			} else if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {// byte
				o = Byte.parseByte(s);
			} else if (clazz.equals(short.class) || clazz.equals(Short.class)) {// short
				o = Short.parseShort(s);
			}
		}
		return o;
	}

	private static final boolean checkLegal(Field field) {
		int _modefiers = field.getModifiers();
		// Final fields, static final included, and names starting with '$' are skipped. Static
		// fields that are not final still pass.
		return !Modifier.isFinal(_modefiers)
				&& field.getName().charAt(0) != '$';
	}

	public static class SQLiteWhere {
		private static final String AND = " AND ";

		public SQLiteWhere(String key, Object value) {
			this();
			append(key, value);
		}

		public SQLiteWhere() {
		}

		private Hashtable<String, String> table = new Hashtable<String, String>();

		public final SQLiteWhere append(String key, Object value) {
			// Keys are unique, so appending an existing key replaces its value. A null value is
			// stored as the text "null", and a null key makes Hashtable throw.
			table.put(key, String.valueOf(value));
			return this;
		}

		public boolean isEmpty() {
			return table.isEmpty();
		}

		@Override
		public String toString() {
			StringBuffer _sb = new StringBuffer();
			Enumeration<String> keies = table.keys();
			Enumeration<String> values = table.elements();
			// keys() and elements() walk the same table in step, pairing each key with its value.
			// The pairs come out in hashtable order, not in the order they were appended.
			while (values.hasMoreElements()) {
				String key = keies.nextElement();
				String value = values.nextElement();
				// 转义单引号，防止SQL注入
				_sb.append(key).append("='").append(value.replace("'", "''")).append("'")
						.append(AND);
			}

			// The trailing " AND " is cut off. For example, append("a", 1).append("b", "x'y")
			// gives a='1' AND b='x''y' (pair order may differ), and a where with nothing appended
			// gives an empty string.
			if (_sb.length() > 0) {
				_sb.delete(_sb.length() - AND.length(), _sb.length());
			}
			return _sb.toString();
		}
	}
}
