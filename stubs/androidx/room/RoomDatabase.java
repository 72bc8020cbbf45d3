// Stand-in for AndroidX room: a SQLite database whose DAOs are made at run time from their
// annotations (@Query SQL with :name parameters bound as arguments, @Insert of @Entity rows), in
// place of the code Room's annotation processor would generate. The database class's generated
// subclass (<Database>_Impl) hands out its DAOs through createDao.
package androidx.room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RoomDatabase {
    private static final Pattern PARAM = Pattern.compile(":(\\w+)");
    private SQLiteDatabase db;
    private final Map<Class<?>, Object> daos = new HashMap<>();

    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        /** Queries run on the caller's coroutine here; the executor is taken and not needed. */
        public Builder<T> setQueryExecutor(Executor executor) {
            return this;
        }

        /** Transactions run on the caller's coroutine here; the executor is taken and not needed. */
        public Builder<T> setTransactionExecutor(Executor executor) {
            return this;
        }

        public T build() {
            T database;
            try {
                database = klass.cast(Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot find implementation for " + klass.getName(), e);
            }
            File file = name.startsWith("/") ? new File(name) : context.getDatabasePath(name);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            ((RoomDatabase) database).db = SQLiteDatabase.openOrCreateDatabase(file, null);
            return database;
        }
    }

    public void close() {
        if (db != null) db.close();
    }

    /** The DAO of the given interface, made once from its annotations. */
    protected synchronized <D> D createDao(Class<D> daoClass) {
        Object dao = daos.get(daoClass);
        if (dao == null) {
            for (Method m : daoClass.getMethods()) {
                for (Type t : m.getGenericParameterTypes()) createTable(entityOf(t));
                createTable(entityOf(m.getGenericReturnType()));
            }
            dao = Proxy.newProxyInstance(daoClass.getClassLoader(), new Class<?>[] {daoClass}, (proxy, m, args) -> {
                if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
                return call(m, args == null ? new Object[0] : args);
            });
            daos.put(daoClass, dao);
        }
        return daoClass.cast(dao);
    }

    // ---- entities ------------------------------------------------------------------------------

    private static Class<?> entityOf(Type t) {
        if (t instanceof ParameterizedType) {
            for (Type a : ((ParameterizedType) t).getActualTypeArguments()) {
                Class<?> e = entityOf(a);
                if (e != null) return e;
            }
        } else if (t instanceof WildcardType) {
            Type[] b = ((WildcardType) t).getLowerBounds();
            return entityOf(b.length > 0 ? b[0] : ((WildcardType) t).getUpperBounds()[0]);
        } else if (t instanceof Class && ((Class<?>) t).isAnnotationPresent(Entity.class)) {
            return (Class<?>) t;
        }
        return null;
    }

    private static String tableOf(Class<?> entity) {
        String name = entity.getAnnotation(Entity.class).tableName();
        return name.isEmpty() ? entity.getSimpleName() : name;
    }

    private static List<Field> columnsOf(Class<?> entity) {
        List<Field> out = new ArrayList<>();
        for (Field f : entity.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
            f.setAccessible(true);
            out.add(f);
        }
        return out;
    }

    private static String sqlType(Class<?> c) {
        if (c == String.class) return "TEXT";
        if (c == byte[].class) return "BLOB";
        if (c == float.class || c == double.class || c == Float.class || c == Double.class) return "REAL";
        return "INTEGER";
    }

    private void createTable(Class<?> entity) {
        if (entity == null) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableOf(entity)).append("` (");
        String key = null;
        for (Field f : columnsOf(entity)) {
            sql.append('`').append(f.getName()).append("` ").append(sqlType(f.getType()));
            if (f.getType().isPrimitive() || f.isAnnotationPresent(PrimaryKey.class)) sql.append(" NOT NULL");
            sql.append(", ");
            if (f.isAnnotationPresent(PrimaryKey.class)) key = f.getName();
        }
        sql.append("PRIMARY KEY(`").append(key).append("`))");
        db.execSQL(sql.toString());
    }

    // ---- calls ---------------------------------------------------------------------------------

    private Object call(Method m, Object[] args) throws Exception {
        Type result = m.getGenericReturnType();
        int n = args.length;
        boolean suspend = n > 0 && m.getParameterTypes()[n - 1].getName().equals("kotlin.coroutines.Continuation");
        if (suspend) {
            Type c = m.getGenericParameterTypes()[n - 1];
            result = c instanceof ParameterizedType ? ((ParameterizedType) c).getActualTypeArguments()[0] : Object.class;
            if (result instanceof WildcardType) result = ((WildcardType) result).getLowerBounds()[0];
            n--;
        }
        Object value;
        Query query = m.getAnnotation(Query.class);
        Insert insert = m.getAnnotation(Insert.class);
        if (query != null) {
            value = query(query.value(), args, result);
        } else if (insert != null) {
            value = insert(args[0], insert.onConflict());
        } else {
            throw new UnsupportedOperationException("No Room annotation on " + m);
        }
        boolean unit = result == void.class || result == Void.class || "kotlin.Unit".equals(result.getTypeName());
        if (unit && suspend) return Class.forName("kotlin.Unit").getField("INSTANCE").get(null);
        return unit ? null : value;
    }

    private Object query(String sql, Object[] args, Type result) {
        List<String> names = new ArrayList<>();
        Matcher mt = PARAM.matcher(sql);
        while (mt.find()) if (!names.contains(mt.group(1))) names.add(mt.group(1));
        List<String> bind = new ArrayList<>();
        mt = PARAM.matcher(sql);
        while (mt.find()) {
            Object a = args[names.indexOf(mt.group(1))];
            bind.add(a == null ? null : String.valueOf(a instanceof Boolean ? ((Boolean) a ? 1 : 0) : a));
        }
        String plain = mt.replaceAll("?");
        if (!plain.trim().toUpperCase().startsWith("SELECT")) {
            db.execSQL(plain, bind.toArray());
            return null;
        }
        Class<?> raw = result instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) result).getRawType() : (Class<?>) result;
        Class<?> element = entityOf(result);
        try (Cursor c = db.rawQuery(plain, bind.toArray(new String[0]))) {
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                while (c.moveToNext()) list.add(element != null ? row(c, element) : value(c, 0, Object.class));
                return list;
            }
            if (!c.moveToFirst()) return null;
            return element != null ? row(c, element) : value(c, 0, raw);
        }
    }

    private static Object value(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) return null;
        if (type == String.class) return c.getString(i);
        if (type == Integer.class || type == int.class) return c.getInt(i);
        if (type == Long.class || type == long.class) return c.getLong(i);
        if (type == Boolean.class || type == boolean.class) return c.getInt(i) != 0;
        if (type == Double.class || type == double.class) return c.getDouble(i);
        if (type == Float.class || type == float.class) return c.getFloat(i);
        if (type == byte[].class) return c.getBlob(i);
        int t = c.getType(i);
        return t == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : t == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i);
    }

    private static Object row(Cursor c, Class<?> entity) {
        List<Field> cols = columnsOf(entity);
        Object[] vals = new Object[cols.size()];
        for (int i = 0; i < vals.length; i++) {
            int idx = c.getColumnIndex(cols.get(i).getName());
            vals[i] = idx < 0 ? null : value(c, idx, cols.get(i).getType());
        }
        try {
            for (Constructor<?> k : entity.getDeclaredConstructors()) {
                if (k.getParameterCount() == vals.length) {
                    k.setAccessible(true);
                    return k.newInstance(vals);
                }
            }
            Constructor<?> k = entity.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (int i = 0; i < vals.length; i++) cols.get(i).set(o, vals[i]);
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make a " + entity.getName() + " from a row", e);
        }
    }

    private Object insert(Object what, int onConflict) throws IllegalAccessException {
        List<?> rows = what instanceof Collection ? new ArrayList<>((Collection<?>) what) : java.util.Collections.singletonList(what);
        long last = -1;
        db.beginTransaction();
        try {
            for (Object row : rows) {
                ContentValues cv = new ContentValues();
                for (Field f : columnsOf(row.getClass())) {
                    Object v = f.get(row);
                    if (v == null) cv.putNull(f.getName());
                    else if (v instanceof Boolean) cv.put(f.getName(), (Boolean) v ? 1 : 0);
                    else if (v instanceof byte[]) cv.put(f.getName(), (byte[]) v);
                    else if (v instanceof Number) cv.put(f.getName(), ((Number) v).longValue());
                    else cv.put(f.getName(), v.toString());
                }
                int conflict = onConflict == OnConflictStrategy.REPLACE ? SQLiteDatabase.CONFLICT_REPLACE
                        : onConflict == OnConflictStrategy.IGNORE ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_ABORT;
                last = conflict == SQLiteDatabase.CONFLICT_ABORT ? db.insertOrThrow(tableOf(row.getClass()), null, cv)
                        : db.insertWithOnConflict(tableOf(row.getClass()), null, cv, conflict);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return last;
    }
}
