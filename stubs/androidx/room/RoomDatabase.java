// Stand-in for AndroidX room: a database class whose implementation (<Database>_Impl, what Room's
// annotation processor would generate, written by hand here) is made by the builder, on an SQLite
// database opened at the given name or path.
package androidx.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.concurrent.Executor;

public abstract class RoomDatabase {
    private SQLiteDatabase database;

    /** The open SQLite database, for the generated DAOs. */
    protected final SQLiteDatabase getDatabase() {
        return database;
    }

    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        /** The DAOs run their queries on the IO dispatcher here; the executor is not needed. */
        public Builder<T> setQueryExecutor(Executor executor) {
            return this;
        }

        /** The DAOs run their transactions on the IO dispatcher here; the executor is not needed. */
        public Builder<T> setTransactionExecutor(Executor executor) {
            return this;
        }

        public T build() {
            T db;
            try {
                db = klass.cast(Class.forName(klass.getName() + "_Impl").getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot find implementation for " + klass.getName(), e);
            }
            File file = name.startsWith("/") ? new File(name) : context.getDatabasePath(name);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            ((RoomDatabase) db).database = SQLiteDatabase.openOrCreateDatabase(file, null);
            return db;
        }
    }
}
