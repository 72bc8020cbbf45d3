/*
 * Opens a per-user SQLite database, named from the login id and keyed with bytes derived from the
 * app id, and keeps one shared instance of it. getInstance creates the instance lazily from the
 * current login id. closeInstance closes it and clears the id, so the next getInstance call reads
 * the login id again.
 */
package app.message.db;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import app.base.frame.util.security.AppInfo2;
import framework.modules.core.util.encrypt.KeyDeriver;
import service.locator.ServiceLocator;
import log.core.Logger2;
import app.common.AppContext;

/**
 * 按登录用户区分的加密消息数据库
 */
public class MessageDbHelper extends SQLiteOpenHelper {
    /**
     * Computed once when the class loads and passed as the database password bytes.
     */
    public static String dbKey = KeyDeriver.derive(AppInfo2.getAppId().toLowerCase() + "messagev8");
    public static int version = 1;

    public static MessageDbHelper instance;
    public static String userId = "";

    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
            // Cleared along with the instance so a later login opens that user's own database.
            userId = null;
        }
    }


    public static synchronized MessageDbHelper getInstance() {
        if (instance == null) {
            if (TextUtils.isEmpty(userId)) {
                userId = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid");
            }
            if (TextUtils.isEmpty(userId)) {
                Logger2.e(() -> "用户名获取失败，私有数据库初始化失败!如果想要共享私有数据库请先调用sharePersonalDb().");
                // Without a login id no database is opened, and callers receive null.
                return null;
            }
            instance = new MessageDbHelper(AppContext.getApplication(), userId);
        }
        return instance;
    }

    /**
     * @param name    数据库名称后缀（用户登录名）
     */
    public MessageDbHelper(Context context, String name) {
        // The file name is a fixed prefix plus the login id, e.g. login id "u1" opens a file
        // ending in "_u1".
        super(context, "epointmessage_" + name, dbKey.getBytes(), null, version, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String creatTable = "CREATE TABLE IF NOT EXISTS Frame_Message (" +
                "RowId TEXT NOT NULL PRIMARY KEY," +
                "msgId TEXT," +
                "emsgtype TEXT," +
                "isTop TEXT," +
                "isBlocked TEXT," +
                "imtype TEXT," +
                "msgType TEXT," +
                "msgTitle TEXT," +
                "msgContent TEXT," +
                "msgDateTime TEXT," +
                "msgDateTimeAfterParsed TEXT," +
                "iconUrl TEXT," +
                "tips TEXT," +
                "status TEXT," +
                "fromusername TEXT," +
                "moduleguid TEXT," +
                "typeid TEXT," +
                "typename TEXT," +
                "updatemode TEXT)";
        db.execSQL(creatTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the create statement; because of IF NOT EXISTS, an existing table and its rows
        // stay as they are.
        onCreate(db);
    }
}
