// Stand-in for LitePal's DataSupport (org.litepal.crud): stores models in the app's SQLite database.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.async.FindMultiExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Each saved class has one table, named after the class, with a column for each field of a
 * number, boolean or String type that the class or its superclasses (up to this one) declare.
 * Conditions are a where clause with "?" placeholders followed by their values.
 */
public class DataSupport {
	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();

	static {
		for (Class<?> c : new Class<?>[] { int.class, Integer.class, long.class, Long.class, short.class,
				Short.class, byte.class, Byte.class, boolean.class, Boolean.class }) {
			TYPES.put(c, "INTEGER");
		}
		for (Class<?> c : new Class<?>[] { float.class, Float.class, double.class, Double.class }) {
			TYPES.put(c, "REAL");
		}
		TYPES.put(String.class, "TEXT");
	}

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object v = f.get(this);
				String name = f.getName();
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(name, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Always inserts a new row, while LitePal's save() updates the row of a model that was
		// already saved and stores the new id on the model.
		return table(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return table(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
	}

	public static Query where(String... conditions) {
		return new Query(conditions);
	}

	/** The rows of one class that match the conditions given to where(). */
	public static class Query {
		private final String[] mConditions;

		Query(String[] conditions) {
			mConditions = conditions;
		}

		public <T> FindMultiExecutor findAsync(final Class<T> modelClass) {
			return new FindMultiExecutor(new Callable<List<Object>>() {
				@Override
				public List<Object> call() throws Exception {
					return find(modelClass, mConditions);
				}
			});
		}
	}

	private static List<Object> find(Class<?> modelClass, String[] conditions) throws Exception {
		List<Field> fields = columns(modelClass);
		Constructor<?> constructor = modelClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		List<Object> rows = new ArrayList<Object>();
		Cursor c = table(modelClass).query(modelClass.getSimpleName(), null, clause(conditions),
				args(conditions), null, null, null);
		try {
			while (c.moveToNext()) {
				Object row = constructor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (i < 0 || (c.isNull(i) && !t.isPrimitive())) {
						continue;
					}
					if (t == String.class) {
						f.set(row, c.getString(i));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(row, c.getLong(i) != 0);
					} else if (t == int.class || t == Integer.class) {
						f.set(row, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(row, c.getLong(i));
					} else if (t == short.class || t == Short.class) {
						f.set(row, c.getShort(i));
					} else if (t == byte.class || t == Byte.class) {
						f.set(row, (byte) c.getInt(i));
					} else if (t == float.class || t == Float.class) {
						f.set(row, c.getFloat(i));
					} else {
						f.set(row, c.getDouble(i));
					}
				}
				rows.add(row);
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
						&& TYPES.containsKey(f.getType()) && names.add(f.getName().toLowerCase())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	/** The database, with the class's table made if it is not there yet. */
	private static SQLiteDatabase table(Class<?> modelClass) {
		// Makes the table on first use with no id column, while LitePal builds tables from the
		// mapping in litepal.xml and gives each one an autoincrement id primary key.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(modelClass.getSimpleName()).append(" (");
		String separator = "";
		for (Field f : columns(modelClass)) {
			sql.append(separator).append(f.getName()).append(' ').append(TYPES.get(f.getType()));
			separator = ", ";
		}
		SQLiteDatabase db = LitePal.getDatabase();
		db.execSQL(sql.append(')').toString());
		return db;
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] args(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}
}
