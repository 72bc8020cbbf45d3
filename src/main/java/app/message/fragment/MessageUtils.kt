/*
 * Compares and duplicates message beans. isSameMessage checks the same eighteen fields that
 * copyMessages passes to the bean constructor. So a copy made before a change compares equal only
 * if none of those fields changed. isSameMessageId compares by msgId alone.
 */
package app.message.fragment

import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import java.util.LinkedList

/**
 * A null on either side gives false, so two nulls do not count as the same. Fields are compared
 * with ==, which is value equality for strings.
 */
fun isSameMessage(bean: BaseMessageBean?, bean1: BaseMessageBean?): Boolean {
    return bean != null
            && bean1 != null
            && bean.emsgType == bean1.emsgType
            && bean.imType == bean1.imType
            && bean.isTop == bean1.isTop
            && bean.isBlocked == bean1.isBlocked
            && bean.msgId == bean1.msgId
            && bean.msgType == bean1.msgType
            && bean.msgTitle == bean1.msgTitle
            && bean.msgContent == bean1.msgContent
            && bean.msgDateTime == bean1.msgDateTime
            && bean.msgDateTimeAfterParsed == bean1.msgDateTimeAfterParsed
            && bean.iconUrl == bean1.iconUrl
            && bean.tips == bean1.tips
            && bean.status == bean1.status
            && bean.fromUsername == bean1.fromUsername
            && bean.moduleguid == bean1.moduleguid
            && bean.typeId == bean1.typeId
            && bean.typeName == bean1.typeName
            && bean.updateMode == bean1.updateMode
}

/**
 * Matches by msgId only, so a bean whose content changed still counts as the same message. A null
 * on either side gives false.
 */
fun isSameMessageId(bean: BaseMessageBean?, bean1: BaseMessageBean?): Boolean {
    return bean != null && bean1 != null && bean.msgId == bean1.msgId
}
fun List<BaseMessageBean>.copyMessages(): List<BaseMessageBean> {
    // Each bean is rebuilt field by field into a new object, so reassigning a field on a source
    // bean does not reach its copy. Order is kept, and an empty list yields an empty list.
    val list = LinkedList<BaseMessageBean>()
    forEach {
        val bean = BaseMessageBean(
            it.emsgType,
            it.imType,
            it.isTop,
            it.isBlocked,
            it.msgId,
            it.msgType,
            it.msgTitle,
            it.msgContent,
            it.msgDateTime,
            it.msgDateTimeAfterParsed,
            it.iconUrl,
            it.tips,
            it.status,
            it.fromUsername,
            it.moduleguid,
            it.typeId,
            it.typeName,
            it.updateMode
        )
        list.add(bean)
    }
    return list
}
