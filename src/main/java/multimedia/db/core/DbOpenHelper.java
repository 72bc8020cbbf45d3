package multimedia.db.core;

import android.content.Context;

import android.database.sqlite.SQLiteDatabase;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * OrmLite open helper built from a config's database name and version. There is one per DbConfig
 * instance.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class DbOpenHelper extends OrmLiteSqliteOpenHelper {

    public DbOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                         int databaseVersion){
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * 创建DBHelper对象，需要4個参数
     * @param context   上下文对象
     * @param dbName    数据库名字
     * @param dbVersion 数据库版本
     * @param schema    数据库更新逻辑
     */
    public DbOpenHelper(Context context, String dbName, int dbVersion, DbSchema schema) {
        // Delegates with a null cursor factory, so the library's default cursors are created.
        this(context, dbName, null, dbVersion);
    }

    // DbSchema carries no tables, so there is nothing to create or migrate here.
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
