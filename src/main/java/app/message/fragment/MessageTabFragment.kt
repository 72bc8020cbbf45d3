package app.message.fragment

import android.os.Bundle
import android.view.View
import app.im.message.ImMessageFragment
import app.ui.binding.FragmentMessageBinding
import io.reactivex.disposables.CompositeDisposable

/**
 * A message tab page: [initData] builds the page (its [binding]) before the presenter starts,
 * [initView] wires it once the presenter exists; [disposables] end with the page.
 */
open class MessageTabFragment : ImMessageFragment() {

    lateinit var binding: FragmentMessageBinding

    val disposables = CompositeDisposable()

    open fun initData() {}

    open fun initView() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
