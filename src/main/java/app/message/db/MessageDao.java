/*
 * Reads and writes rows of the Frame_Message table in the per-user database returned by
 * MessageDbHelper.getInstance. Bulk saves run in one transaction and count the rows written.
 * Single-row updates and deletes match on RowId and return the number of rows changed. Every
 * method is static and synchronized on the class, so calls from different threads run one at a
 * time.
 */
package app.message.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.quaralia.app.v820.basemessage.bean.BaseMessageBean;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.common.util.MessageTipUtil;

public class MessageDao {

    public static synchronized int saveAll(List<BaseMessageBean> list) {
        // A null list returns 0 without opening the database.
        if (list == null) {
            return 0;
        }
        SQLiteDatabase database = MessageDbHelper.getInstance().getWritableDatabase();
        int res = 0;
        database.beginTransaction();
        try {
            for (BaseMessageBean info : list) {
                // replace inserts or overwrites by primary key and returns -1 on failure, so only
                // rows actually written are counted.
                if (database.replace("Frame_Message", null, info.toContentValues()) > -1) {
                    res++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips setTransactionSuccessful, so endTransaction rolls back every
            // row of this batch and the caller sees 0.
            return 0;
        } finally {
            database.endTransaction();
        }
        return res;
    }


    public static synchronized int replaceAll(List<BaseMessageBean> messageInfoList) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        int res = 0;
        db.beginTransaction();
        try {
            // The delete shares the transaction with the inserts, so if an insert throws, the old
            // rows are kept.
            db.delete("Frame_Message", null, null);
            if (messageInfoList == null || messageInfoList.isEmpty()) {
                // A null or empty list still commits the delete, which leaves the table empty and
                // returns 0.
                db.setTransactionSuccessful();
                return 0;
            }
            for (BaseMessageBean info : messageInfoList) {
                if (db.replace("Frame_Message", null, info.toContentValues()) > -1) {
                    res++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
        }
        return res;
    }

    public static synchronized int updateTop(String RowId, String isTop) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isTop", isTop);
        // Returns the number of rows changed, which is 0 when no row has this RowId.
        return db.update("Frame_Message", values, "RowId = ?", new String[]{RowId});
    }

    public static synchronized int updateBlocked(String RowId, String isBlocked) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isBlocked", isBlocked);
        return db.update("Frame_Message", values, "RowId = ?", new String[]{RowId});
    }

    public static synchronized int updateTips(String RowId, int tips) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // The count is stored as text, like every column in the table.
        values.put("tips", tips + "");
        return db.update("Frame_Message", values, "RowId=?", new String[]{RowId});
    }

    /**
     * @param type 0/1_个人/公众的消息列表  2_所有消息
     */
    public static synchronized ArrayList<BaseMessageBean> queryByType(int type) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        String sql = "select msgId,emsgtype,isTop,isBlocked,imtype," +
                "msgType,msgTitle,msgContent,msgDateTime,msgDateTimeAfterParsed," +
                "iconUrl,tips,status,fromusername,moduleguid,typeId,typename,updatemode FROM Frame_Message";
        String[] args = null;
        // Types 0 and 1 filter on that emsgtype, newest first, e.g. type 1 binds "1" to the
        // placeholder. Type 2 returns all rows grouped by emsgtype, then newest first. Any other
        // value returns all rows with no ordering.
        switch (type) {
            case 0:
            case 1:
                sql += " where emsgtype=? Order By msgDateTime Desc";
                args = new String[]{"" + type};
                break;
            case 2:
                sql += " Order By emsgtype ASC, msgDateTime Desc";
                break;
            default:
                break;
        }
        Cursor cursor = db.rawQuery(sql, args);
        ArrayList<BaseMessageBean> res = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                BaseMessageBean message = new BaseMessageBean();
                // Column indexes follow the order of the select list above, so the two must change
                // together.
                message.setMsgId(cursor.getString(0));
                message.setEmsgType(MessageTipUtil.parseInt(cursor.getString(1)));
                // A flag is true only when the stored text is exactly "1".
                message.setTop(TextUtils.equals("1", cursor.getString(2)));
                message.setBlocked(TextUtils.equals("1", cursor.getString(3)));
                message.setImType(cursor.getString(4));
                message.setMsgType(cursor.getString(5));
                message.setMsgTitle(cursor.getString(6));
                message.setMsgContent(cursor.getString(7));
                message.setMsgDateTime(cursor.getString(8));
                message.setMsgDateTimeAfterParsed(cursor.getString(9));
                message.setIconUrl(cursor.getString(10));
                message.setTips(cursor.getString(11));
                message.setStatus(cursor.getString(12));
                message.setFromUsername(cursor.getString(13));
                message.setModuleguid(cursor.getString(14));
                message.setTypeId(cursor.getString(15));
                message.setTypeName(cursor.getString(16));
                message.setUpdateMode(cursor.getString(17));
                res.add(message);
            }
        } catch (Exception e) {
            // On a read error, the rows parsed so far are still returned.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when a row fails to parse.
            cursor.close();
        }
        return res;
    }

    public static synchronized int deleteById(String rowId) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getWritableDatabase();
        return db.delete("Frame_Message", "RowId=?", new String[]{rowId});
    }
}
