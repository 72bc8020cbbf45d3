/*
 * Activity lifecycle callbacks that attach a full-screen floating notice panel to each resumed
 * activity and drive it from NoticeManager2.forceNoticeLiveData. Only onActivityResumed does any
 * work; every other callback is empty. When the user is logged in, some activities are skipped:
 * the notice screens, the init screen, any activity started with noticeTag "1", and an
 * ECWebActivity whose pageUrl equals NoticeManager2.noticeStr. The panel is looked up by its view
 * id first, so repeated resumes reuse one panel. The observer is registered only when the panel is
 * created.
 */
package app.notice.floating

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import service.locator.ServiceLocator
import app.valvirio.auth.NoticeManager2
import com.quaralia.app.R
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.valvirio.features.init.WplInitActivity
import com.quaralia.valvirio.features.notice.WplNoticeFloatingPanel
import com.quaralia.valvirio.features.notice.view.WplNoticeMultipleActivity
import com.quaralia.valvirio.features.notice.view.WplNoticeSingleActivity

class NoticeFloatingLifecycle : Application.ActivityLifecycleCallbacks {

    /**
     * Each emission either re-syncs the notices or clears them all, so the panel always mirrors
     * the latest flag.
     */
    private fun updatePanelVisibility(floatingView: WplNoticeFloatingPanel, visible: Boolean) {

        if (visible) {
            floatingView.syncNotices()
        } else {
            floatingView.clearAll()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        //该activity不生成悬浮球
        var commonInfoProvider =
            ServiceLocator.getService(ICommonInfoProvider::class.java)
        // The exclusions apply only while logged in; when logged out, every resumed activity gets
        // a panel, the notice screens included.
        if (commonInfoProvider.isLogin()) {
            if (activity is WplNoticeSingleActivity || activity is WplNoticeMultipleActivity) {
                return
            }
            if (activity is WplInitActivity) {
                return
            }
            val intent = activity.intent
            val noticeTag: String? = intent?.getStringExtra("noticeTag")
            if (noticeTag == "1") {
                return
            }
            if (activity is ECWebActivity) {
                val intent = activity.intent
                val pageUrl: String? = intent?.getStringExtra("pageUrl")
                if (pageUrl == NoticeManager2.noticeStr) {
                    return
                }
            }
        }
        // The lookup by id makes a resume idempotent: a second resume of the same activity finds
        // the existing panel and adds nothing more.
        var floatingView =
            activity.window?.decorView?.findViewById<WplNoticeFloatingPanel>(R.id.wpl_notice_floating_panel)
        if (floatingView == null) {
            floatingView = WplNoticeFloatingPanel(activity)
            // Setting this id is what lets later resumes find the panel instead of stacking
            // another one.
            floatingView.id = R.id.wpl_notice_floating_panel
            (activity.window?.decorView as FrameLayout?)?.addView(
                floatingView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // The observer is bound to the activity's lifecycle, so it receives values only while
            // the activity is started and is removed on destroy. An activity that is not a
            // LifecycleOwner gets a panel that never updates.
            if (activity is LifecycleOwner) {
                NoticeManager2.forceNoticeLiveData.observe(activity) { visible ->
                    updatePanelVisibility(floatingView, visible)
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }



}
