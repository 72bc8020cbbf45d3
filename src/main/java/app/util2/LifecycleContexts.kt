/*
 * Resolves the hosting FragmentActivity, a Context, or the Fragment behind a LifecycleOwner,
 * unwrapping an ECWeexCardView one level through its outerLifecycleOwner. findContext builds on
 * findActivity and falls back to the application, so it never returns null. The other two return
 * null for owners they do not recognize.
 */
package app.util2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.common.AppContext
import com.quaralia.ec.weex.ECWeexCardView

/**
 * 生命周期 LifecycleOwner 的一些常用操作
 */
object LifecycleContexts {

    /**
     * 找寻 lifecycleOwner 或 本地页面（EC 卡片）中的 Activity
     * @param lifecycleOwner
     * @return
     */
    fun findActivity(lifecycleOwner: LifecycleOwner): FragmentActivity? {
        var activity: FragmentActivity? = null
        when (lifecycleOwner) {
            is Fragment -> {
                // A fragment that is not attached to an activity yields null here.
                activity = lifecycleOwner.activity
            }
            is FragmentActivity -> {
                activity = lifecycleOwner
            }
            //本地页面（EC 卡片）处理
            is ECWeexCardView -> {
                val outerOwner = lifecycleOwner.outerLifecycleOwner
                // Only one level is unwrapped. An outer owner that is itself a card view, or of
                // any other type, yields null.
                if (outerOwner is Fragment) {
                    activity = outerOwner.activity
                } else if (outerOwner is FragmentActivity) {
                    activity = outerOwner
                }
            }
        }
        return activity
    }


    /**
     * 找寻 lifecycleOwner 或 本地页面（EC 卡片）中的 Context
     * @param lifecycleOwner
     * @return
     */
    fun findContext(lifecycleOwner: LifecycleOwner): Context {
        return findActivity(lifecycleOwner) ?: AppContext.application
    }


    /**
     * 找寻 lifecycleOwner 中的 Fragment
     * @param lifecycleOwner
     * @return
     */
    fun findFragment(lifecycleOwner: LifecycleOwner): Fragment? {
        var fragment: Fragment? = null
        // An owner that is a FragmentActivity returns null here, since it is not a Fragment.
        when (lifecycleOwner) {
            is Fragment -> {
                fragment = lifecycleOwner
            }
            //本地页面（EC 卡片）处理
            is ECWeexCardView -> {
                val outerOwner = lifecycleOwner.outerLifecycleOwner
                if (outerOwner is Fragment) {
                    fragment = outerOwner
                }
            }
        }
        return fragment
    }

}
