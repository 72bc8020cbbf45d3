/*
 * Holds one pending tag in process-wide state. dispatchPending opens it through PageJumper when
 * AvatarUtil.isNotEmpty accepts it, then clears it so it opens only once.
 */
package app.launch

import lib.core.app.util.helper.AvatarUtil
import app.util2.PageJumper
import androidx.lifecycle.LifecycleOwner

object PendingJump {
    private var pendingTag: String? = null

    fun setPendingTag(tag: String?) { pendingTag = tag }

    fun dispatchPending(lifecycleOwner: LifecycleOwner) {
        if (AvatarUtil.isNotEmpty(pendingTag)) {
            PageJumper.openUrlDirect(lifecycleOwner, pendingTag!!)
            pendingTag = null
        }
    }
}
