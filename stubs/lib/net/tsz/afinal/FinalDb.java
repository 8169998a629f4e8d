package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Stand-in for the afinal library's FinalDb: stores objects in SQLite by reflection, one table per
 * class (its name with '.' as '_'), a column per non-static field not marked @Transient of type
 * String, int, long, boolean, double or Date (as long millis), and the @Id field as primary key, so
 * save replaces a row with the same key. Tables are created when missing. Runs on the caller's
 * thread; the database is closed after each call.
 */
public class FinalDb {
	private final SQLiteOpenHelper helper;

	private FinalDb(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "afinal.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				String name = f.getName();
				if (v == null) values.putNull(name);
				else if (v instanceof Date) values.put(name, ((Date) v).getTime());
				else if (v instanceof Boolean) values.put(name, ((Boolean) v) ? 1 : 0);
				else if (v instanceof Double) values.put(name, (Double) v);
				else if (v instanceof Number) values.put(name, ((Number) v).longValue());
				else values.put(name, (String) v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = table(entity.getClass());
		try {
			db.insertWithOnConflict(tableName(entity.getClass()), null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor c = table(clazz).query(tableName(clazz), null, strWhere, null, null, null, null);
		try {
			List<Field> fields = columns(clazz);
			while (c.moveToNext()) {
				java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				T item = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) continue;
					Class<?> t = f.getType();
					if (t == String.class) f.set(item, c.getString(i));
					else if (t == int.class || t == Integer.class) f.set(item, c.getInt(i));
					else if (t == long.class || t == Long.class) f.set(item, c.getLong(i));
					else if (t == boolean.class || t == Boolean.class) f.set(item, c.getInt(i) != 0);
					else if (t == double.class || t == Double.class) f.set(item, c.getDouble(i));
					else f.set(item, new Date(c.getLong(i)));
				}
				list.add(item);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
			helper.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		try {
			table(clazz).delete(tableName(clazz), strWhere, null);
		} finally {
			helper.close();
		}
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
					|| f.isAnnotationPresent(Transient.class)) continue;
			if (t == String.class || t == int.class || t == Integer.class || t == long.class
					|| t == Long.class || t == boolean.class || t == Boolean.class || t == double.class
					|| t == Double.class || t == Date.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** The writable database, with clazz's table created if it is missing. */
	private SQLiteDatabase table(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(clazz) + " (");
		List<Field> fields = columns(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			Class<?> t = f.getType();
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(t == String.class ? " TEXT"
					: t == double.class || t == Double.class ? " REAL" : " INTEGER");
			if (f.isAnnotationPresent(Id.class)) sql.append(" PRIMARY KEY");
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sql.append(")").toString());
		return db;
	}
}
