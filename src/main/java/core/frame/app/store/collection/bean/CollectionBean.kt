package core.frame.app.store.collection.bean

import android.content.ContentValues

/** A message the user kept (collected): which user, which message, its kind and title, when. */
class CollectionBean {
    var type: String = ""
    var msgGuid: String = ""
    var title: String = ""
    var createTime: String = ""
    var userGuid: String = ""

    /** The row that CollectionDao stores. */
    fun toRecord(): ContentValues = ContentValues().apply {
        put("type", type)
        put("msgguid", msgGuid)
        put("title", title)
        put("createtime", createTime)
        put("userguid", userGuid)
    }
}
