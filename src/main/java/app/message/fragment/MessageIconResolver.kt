/*
 * Chooses a message's list icon and title by testing whether emsgType equals 1. If it does, the
 * icon comes from msgType and the title from msgTitle. Any other value gives one generic icon and
 * typeName as the title. isNoticeMessage exposes the same test on its own.
 */
package app.message.fragment

import com.quaralia.app.R
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean
import util.UserSession

object MessageIconResolver {

    fun getIconRes(data: BaseMessageBean): Int =
        if (data.emsgType == 1)
            /**
             * An unlisted msgType returns 0, which is not a valid resource id. For "7" and "10"
             * the icon also depends on the session's isRongYAuth flag.
             */
            when (data.msgType) {
                "2" -> R.mipmap.img_flock_head_bg
                "3" -> R.mipmap.img_group_head_bg
                "5" -> R.mipmap.img_multi_sent_head_bg
                "6" -> R.mipmap.img_video_meeting_head_bg
                "7" -> {
                    if (UserSession.getInstance().isRongYAuth) R.drawable.rce_file_help else R.mipmap.img_im_recent_my_pc_icon
                }
                "9" -> R.mipmap.img_friend_apply_head_bg
                "10" -> {
                    if (UserSession.getInstance().isRongYAuth) R.mipmap.rce_group_approval_icon else R.mipmap.img_im_group_apply_head_bg
                }
                else -> 0
            }
        else
            R.mipmap.img_apply_normal

    fun getDisplayTitle(messageBean: BaseMessageBean) =
        if (messageBean.emsgType == 1)
            messageBean.msgTitle
        else
            messageBean.typeName

    fun isNoticeMessage(messageBean: BaseMessageBean) = messageBean.emsgType == 1

}
