package com.quaralia.app.v820.basemessage.bean

import android.content.ContentValues
import java.io.Serializable

/**
 * One entry of the message list, as kept in the Frame_Message table. emsgType 0 is a pushed
 * message, 1 an IM conversation.
 */
data class BaseMessageBean(
    var emsgType: Int = 0,
    var imType: String = "",
    var isTop: Boolean = false,
    var isBlocked: Boolean = false,
    var msgId: String = "",
    var msgType: String = "",
    var msgTitle: String = "",
    var msgContent: String = "",
    var msgDateTime: String = "",
    var msgDateTimeAfterParsed: String = "",
    var iconUrl: String = "",
    var tips: String = "",
    var status: String = "",
    var fromUsername: String = "",
    var moduleguid: String = "",
    var typeId: String = "",
    var typeName: String = "",
    var updateMode: String = ""
) : Serializable {

    /**
     * The row for Frame_Message; the message id is the row id, so a message replaces its old row.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("RowId", msgId)
        values.put("msgId", msgId)
        values.put("emsgtype", emsgType.toString())
        values.put("isTop", if (isTop) "1" else "0")
        values.put("isBlocked", if (isBlocked) "1" else "0")
        values.put("imtype", imType)
        values.put("msgType", msgType)
        values.put("msgTitle", msgTitle)
        values.put("msgContent", msgContent)
        values.put("msgDateTime", msgDateTime)
        values.put("msgDateTimeAfterParsed", msgDateTimeAfterParsed)
        values.put("iconUrl", iconUrl)
        values.put("tips", tips)
        values.put("status", status)
        values.put("fromusername", fromUsername)
        values.put("moduleguid", moduleguid)
        values.put("typeid", typeId)
        values.put("typename", typeName)
        values.put("updatemode", updateMode)
        return values
    }
}
