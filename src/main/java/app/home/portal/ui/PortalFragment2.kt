/*
 * Shows a drop-down panel of portals over a mask view, filled from the view model's portal
 * LiveData. updatePortalList creates the adapter on the first data and later only refreshes it.
 * togglePanel either shows the panel at once and reloads, or asks for a load and lets the observer
 * open the panel when the data arrives. While the mask is visible, new data only sets dataPending,
 * and hidePanel applies the latest LiveData value once its closing animation ends. Panel open and
 * close and item selection are reported through PortalPanelListener.
 */
package app.home.portal.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.WplPortalBinding
import mobile.platform.ui.widget.recycler.OnItemClickListener
import com.quaralia.valvirio.features.main.portal.adapter.WplPortalListAdapter
import com.quaralia.valvirio.features.main.portal.bean.WplPortalBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import portal.viewmodel.WplPortalChangeViewModel

open class PortalFragment2 : Fragment() {

    lateinit var binding: WplPortalBinding

    /**
     * 当前选中的门户 guid，变更时同步到 Adapter 并刷新列表。
     */
    var portalGuid = ""
        set(value) {
            // The guard skips a full list refresh when the same guid is assigned again; before the
            // first data arrives the adapter is null, so the value is only kept here and later
            // passed to the adapter constructor.
            if (value != field) {
                field = value
                adapter?.selectGuid = value
                adapter?.notifyDataSetChanged()
            }
        }

    var adapter: WplPortalListAdapter? = null

    /**
     * The adapter is given this same list instance, so clear and addAll in updatePortalList change
     * what it shows; clicks use the second element and ignore rows where it is null.
     */
    val portalList = mutableListOf<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>()

    val viewModel: WplPortalChangeViewModel by viewModels()

    // 已发起加载，数据返回后需要显示面板
    private var reloadRequested = false

    // 面板显示期间收到的新数据，待面板关闭后再更新列表
    var dataPending = false

    var callback: PortalPanelListener? = null

    interface PortalPanelListener {
        fun onPanelStateChanged(expanded: Boolean)
        fun onChildSelected(child: WplPortalChildrenBean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WplPortalBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // On first creation the adapter is still null here; updatePortalList attaches one when
        // data first arrives.
        binding.recyclerView.adapter = adapter
        // Bottom padding is 30% of the screen height, for example 600 px on a 2000 px tall
        // display.
        binding.mask.setPadding(
            binding.mask.paddingLeft,
            binding.mask.paddingTop,
            binding.mask.paddingRight,
            (resources.displayMetrics.heightPixels * 0.3).toInt()
        )
        binding.mask.setOnClickListener { hidePanel() }
        // The key comes from the "tabguid" argument, or is empty when absent, and is set before
        // initCache runs.
        viewModel.portalKey = arguments?.getString("tabguid").orEmpty()
        viewModel.initCache()

        // 监听门户列表数据 — 面板打开时延迟到关闭后再更新
        viewModel.portalLiveData.observe(viewLifecycleOwner) { list ->
            if (binding.mask.visibility == View.VISIBLE) {
                dataPending = true
            } else {
                updatePortalList(list)
                if (reloadRequested) {
                    reloadRequested = false
                    showPanel()
                }
            }
        }
    }

    /** 替换整个列表数据 */
    fun updatePortalList(list: List<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>) {
        portalList.clear()
        portalList.addAll(list)
        val ad = adapter
        if (ad == null) {
            adapter = WplPortalListAdapter(portalList, portalGuid)
            binding.recyclerView.adapter = adapter
            adapter?.onItemClickListener = OnItemClickListener { _, _, position ->
                val child = portalList[position].second
                if (child != null) {
                    callback?.onChildSelected(child)
                    adapter?.selectGuid = child.portalguid
                    adapter?.notifyDataSetChanged()
                    hidePanel()
                }
            }
        } else {
            ad.notifyDataSetChanged()
        }
    }

    /**
     * 面板未显示时：isChanged() 为真则直接显示面板并重新加载，
     * 否则发起加载，数据返回后再显示面板；面板已显示时隐藏面板。
     */
    fun togglePanel() {
        if (binding.mask.visibility != View.VISIBLE) {
            // When changed is set, the panel opens with the current list; the reload result then
            // arrives while the mask is visible, so it is deferred through dataPending until the
            // panel closes.
            if (viewModel.changed) {
                showPanel()
                viewModel.loadPortals()
                return
            }

            // 尚未发起加载时请求数据，数据返回后显示面板
            if (!reloadRequested) {
                reloadRequested = true
                viewModel.loadPortals()
            }
        } else {
            hidePanel()
        }
    }

    fun showPanel() {
        // The mask is made visible before the animation starts, so data arriving during the
        // opening animation is already deferred.
        binding.mask.visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        val alphaAnim = ObjectAnimator.ofFloat(binding.recyclerView, "alpha", 0f, 0.7f, 1f)
        val moveAnim = ObjectAnimator.ofFloat(binding.recyclerView, "translationY", -100f, 0f)
        animatorSet.playTogether(alphaAnim, moveAnim)
        animatorSet.setDuration(200).start()
        // The listener is told at the start of the animation, not at its end.
        callback?.onPanelStateChanged(true)
    }

    /**
     * 隐藏面板，动画结束后处理暂存的数据
     */
    fun hidePanel() {
        val animatorSet = AnimatorSet()
        val alphaAnim = ObjectAnimator.ofFloat(binding.recyclerView, "alpha", 1f, 0.7f, 0f)
        val moveAnim = ObjectAnimator.ofFloat(binding.recyclerView, "translationY", 0f, -100f)
        animatorSet.playTogether(alphaAnim, moveAnim)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The mask becomes INVISIBLE only here, so data arriving during the closing
                // animation is still marked pending and then picked up just below.
                binding.mask.visibility = View.INVISIBLE
                // 面板关闭后如有异步返回的数据，补充更新列表
                if (dataPending) {
                    dataPending = false
                    val latest = viewModel.portalLiveData.value
                    if (latest != null) updatePortalList(latest)
                }
            }
        })
        animatorSet.setDuration(200).start()
        // This fires as soon as hiding starts, before the animation ends.
        callback?.onPanelStateChanged(false)
    }
}
