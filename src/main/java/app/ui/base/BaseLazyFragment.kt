/*
 * Runs a page's setup hooks either right after its view is created or, in lazy mode, on the first
 * resume after that. onViewCreated always calls beforeInit, then either runs initView, initData,
 * observeViewState and observeData at once or leaves them to onResume. The two private flags make
 * the lazy path wait until the view exists and run only once.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

abstract class BaseLazyFragment : Fragment(), PageLifecycle {
    /**
     * 是否完成View创建
     */
    private var viewCreated = false

    /**
     * 是否是数据初次加载
     */
    private var isFirstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return provideContentView()
    }

    override fun onDestroy() {
        // Unregisters from the default EventBus only when this fragment is subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // 如果是数据懒加载的情况下，在Fragment可见并且是第一次加载的时候提供数据
        if (isLazyLoad() && isFirstLoad && viewCreated) {
            initView()
            initData()
            observeViewState()
            observeData()
            // Cleared so that later resumes, such as returning from another page, don't repeat the
            // setup.
            isFirstLoad = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        beforeInit()
        // 如果不是数据懒加载的情况下，则初始化完成后直接加载数据
        if (!isLazyLoad()) {
            initView()
            initData()
            observeViewState()
            observeData()
        }
        viewCreated = true
    }

    abstract fun provideContentView(): View

    abstract fun beforeInit()

    open fun observeViewState() {

    }

    open fun isLazyLoad(): Boolean {
        return false
    }
}
