package com.quaralia.app.view

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.contact.fragment.NavBarBaseFragment
import app.core.main.component.factory.ComponentFactory
import app.home.contract.SearchResultView
import com.quaralia.app.impl.IMainMine

/**
 * The "mine" page: the user's name and organisation, filled by MainMinePresenter. Its content stays
 * hidden until the presenter has saved the user's info; refreshData asks again.
 */
open class MainMineFragment : NavBarBaseFragment(), SearchResultView {

    class Binding(val contentView: LinearLayout, val tvDisplayname: TextView, val tvOu: TextView)

    private var binding: Binding? = null
    var presenter: IMainMine.IPresenter? = null

    fun getBinding(): Binding? = binding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            visibility = View.GONE
        }
        val name = TextView(context).also { content.addView(it) }
        val ou = TextView(context).also { content.addView(it) }
        binding = Binding(content, name, ou)
        setLayout(content)
        presenter = ComponentFactory.create("MainMinePresenter", pageControl, this) as IMainMine.IPresenter?
        initView()
        presenter?.start()
    }

    /** Loads the user's info again. */
    open fun refreshData() {
        presenter?.start()
    }

    override fun saveInfo(name: String?, orgName: String?, headUrl: String?, ouTitle: String?) {
        val binding = binding ?: return
        binding.tvDisplayname.text = name
        // Null or empty title shows only the organisation name, else "orgName-title".
        binding.tvOu.text = if (TextUtils.isEmpty(ouTitle)) orgName else "$orgName-$ouTitle"
        binding.contentView.visibility = View.VISIBLE
    }

    override fun showResults(results: List<Map<String, String>>?) {
        // The page lists no organisations; the current one is shown by saveInfo.
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDestroy()
        presenter = null
        binding = null
    }
}
