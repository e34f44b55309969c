/*
 * Stand-in for the afinal library (net.tsz.afinal), which is not served anywhere: written from
 * the app's calls. Stores plain objects in SQLite (one file, afinal.db): one table per class,
 * named after the class's full name with '.' replaced by '_', created when first used, with a
 * column per non-static, non-transient field of a simple type (numbers, boolean, String). The key
 * is the field marked @Id, else the field named "id"; an integer key of 0 is assigned by SQLite
 * on save and written back into the object.
 */
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FinalDb {

	private static Context sAppContext;
	private static SQLiteOpenHelper sHelper;

	private final SQLiteOpenHelper helper;

	private FinalDb(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/** The database of the context's application (one helper per application). */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		if (sHelper == null || sAppContext != app) {
			sAppContext = app;
			sHelper = new SQLiteOpenHelper(app, "afinal.db", null, 1) {

				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return new FinalDb(sHelper);
	}

	/** Inserts a row for the object; an integer key of 0 is assigned and set on the object. */
	public void save(Object entity) {
		Table t = new Table(entity.getClass());
		Object key = t.key == null ? null : get(entity, t.key);
		boolean auto = key == null || key instanceof Number && ((Number) key).longValue() == 0;
		auto = auto && t.key != null && t.integral(t.key.getType());
		long rowId = db(t).insertOrThrow(t.name, null, t.values(entity, !auto));
		if (auto) {
			set(entity, t.key, t.key.getType() == int.class || t.key.getType() == Integer.class
					? (Object) Integer.valueOf((int) rowId) : Long.valueOf(rowId));
		}
	}

	/** Updates the row with the object's key. */
	public void update(Object entity) {
		Table t = new Table(entity.getClass());
		String id = String.valueOf(get(entity, t.requireKey()));
		db(t).update(t.name, t.values(entity, false), t.keyWhere(), new String[] { id });
	}

	/** Every row of the class's table, as an ArrayList. */
	public <T> List<T> findAll(Class<T> clazz) {
		return query(new Table(clazz), clazz, null, null);
	}

	/** The row with the key, or null. */
	public <T> T findById(Object id, Class<T> clazz) {
		Table t = new Table(clazz);
		t.requireKey();
		List<T> list = query(t, clazz, t.keyWhere(), new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Deletes every row of the class's table. */
	public void deleteAll(Class<?> clazz) {
		Table t = new Table(clazz);
		db(t).delete(t.name, null, null);
	}

	/** Drops the class's table (it is made again when next used). */
	public void dropTable(Class<?> clazz) {
		String name = new Table(clazz).name;
		helper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
	}

	private SQLiteDatabase db(Table t) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(t.createSql());
		return db;
	}

	private <T> List<T> query(Table t, Class<T> clazz, String where, String[] args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db(t).query(t.name, null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				T entity = newInstance(clazz);
				for (Field f : t.fields) {
					int i = c.getColumnIndex(t.column(f));
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> type = f.getType();
					Object v;
					if (type == String.class) {
						v = c.getString(i);
					} else if (type == int.class || type == Integer.class) {
						v = Integer.valueOf(c.getInt(i));
					} else if (type == long.class || type == Long.class) {
						v = Long.valueOf(c.getLong(i));
					} else if (type == float.class || type == Float.class) {
						v = Float.valueOf(c.getFloat(i));
					} else if (type == double.class || type == Double.class) {
						v = Double.valueOf(c.getDouble(i));
					} else {
						v = Boolean.valueOf(c.getInt(i) != 0);
					}
					set(entity, f, v);
				}
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot make a " + clazz.getName(), e);
		}
	}

	private static Object get(Object entity, Field f) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void set(Object entity, Field f, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** How a class maps to its table. */
	private static class Table {

		final String name;
		final List<Field> fields = new ArrayList<Field>();
		Field key;
		String keyColumn;

		Table(Class<?> clazz) {
			name = clazz.getName().replace('.', '_');
			Field named = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| !(f.getType() == String.class || integral(f.getType()) || real(f.getType())
									|| f.getType() == boolean.class || f.getType() == Boolean.class)) {
						continue;
					}
					f.setAccessible(true);
					fields.add(f);
					Id id = f.getAnnotation(Id.class);
					if (id != null && key == null) {
						key = f;
						keyColumn = id.column().length() > 0 ? id.column() : f.getName();
					} else if (f.getName().equals("id") && named == null) {
						named = f;
					}
				}
			}
			if (key == null && named != null) {
				key = named;
				keyColumn = named.getName();
			}
		}

		boolean real(Class<?> t) {
			return t == float.class || t == Float.class || t == double.class || t == Double.class;
		}

		boolean integral(Class<?> t) {
			return t == int.class || t == Integer.class || t == long.class || t == Long.class;
		}

		String column(Field f) {
			return f == key ? keyColumn : f.getName();
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
					.append("\" (");
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				Class<?> t = f.getType();
				sb.append(i > 0 ? ", \"" : "\"").append(column(f)).append("\" ");
				if (f == key) {
					sb.append(integral(t) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
				} else {
					sb.append(t == String.class ? "TEXT" : real(t) ? "REAL" : "INTEGER");
				}
			}
			return sb.append(")").toString();
		}

		Field requireKey() {
			if (key == null) {
				throw new IllegalArgumentException(name + " has no @Id field and no field named id");
			}
			return key;
		}

		String keyWhere() {
			return "\"" + keyColumn + "\" = ?";
		}

		ContentValues values(Object entity, boolean withKey) {
			ContentValues cv = new ContentValues();
			for (Field f : fields) {
				Object v = get(entity, f);
				String col = "\"" + column(f) + "\"";
				if (f == key && !withKey) {
					continue;
				} else if (v == null) {
					cv.putNull(col);
				} else if (v instanceof Boolean) {
					cv.put(col, Integer.valueOf((Boolean) v ? 1 : 0));
				} else if (real(f.getType())) {
					cv.put(col, Double.valueOf(((Number) v).doubleValue()));
				} else if (v instanceof Number) {
					cv.put(col, Long.valueOf(((Number) v).longValue()));
				} else {
					cv.put(col, (String) v);
				}
			}
			return cv;
		}
	}
}
