/*
 * Builds one fragment per WplTabBean for a FragmentPagerAdapter that resumes only the current
 * page. createFragment runs from init and picks how to create each tab's fragment from its type.
 * It appends a routed status fragment whenever none results, so fragments stays index-aligned with
 * mainTabList. updateFragment swaps in a new tab list, removes the old fragments from the manager,
 * rebuilds the list and notifies the pager.
 */
package com.quaralia.valvirio.features.main

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import platform.core.base.common.ui.ToastUtil
import app.contact.fragment.NoDataFragment
import app.util2.PageJumper
import com.quaralia.app.R
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.pagerouter.core.Warehouse
import java.io.Serializable

open class WplMainPagerAdapter(
    private val fm: FragmentManager, mainTabList: List<WplTabBean>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var mainTabList: List<WplTabBean> = mainTabList
        private set

    /**
     * Filled in tab order; getItem indexes it by position, so its size must match getCount.
     */
    val fragments: MutableList<Fragment> = ArrayList()

    init {
        createFragment()
    }

    private fun onRouterErrorClick(
        noDataFragment: NoDataFragment, view: View?
    ){
        ToastUtil.show(noDataFragment.context?.getString(R.string.main_router_error))
    }

    open fun createFragment() {
        for (bean in mainTabList) {
            var fragment: Fragment? = null
            // Type "0" routes by bean.android only when Warehouse.FUNCS has no entry for that key;
            // if the build, navigation or cast throws, the exception is printed and fragment stays
            // null.
            if ("0" == bean.type) {
                try {
                    //可能发生class或 fragment 不存在
                    if (Warehouse.FUNCS[bean.android] == null) {
                        fragment = PageRouter.getsInstance().build(bean.android)
                            .withString("tabguid", bean.tabguid)
                            .withSerializable("obj", bean.obj as? Serializable)
                            .navigation() as Fragment
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if ("1" == bean.type) {
                fragment = PageJumper.getApplicationFragment(bean.h5, bean.applicationguid)
            } else if ("2" == bean.type) {
                fragment = PageJumper.getFragment(bean.minih5, bean.tabguid)
            }
            // A null fragment, including one from an unknown or null type, falls back to the
            // status page so no position is skipped.
            if (fragment != null) {
                fragments.add(fragment)

            } else {
                fragments.add(getStatusFragment(bean.tabguid))
            }

        }
    }

    override fun getCount(): Int {
        return mainTabList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    open val pageList: List<WplTabBean>
        get() = mainTabList

    open fun getStatusFragment(tabguid: String?): Fragment {
        val fragment = PageRouter.getsInstance().build("/fragment/mainstatus")
            .withString("tabguid", tabguid)
            .withInt("status", 3)
            .navigation() as Fragment
        // Only a NoDataFragment gets the click listener that shows the routing-error toast.
        if (fragment is NoDataFragment) {
            fragment.setClickListener { view: View? ->
                onRouterErrorClick(
                    fragment, view
                )
            }
        }
        return fragment
    }

    open fun onDestroy() {
        fragments.clear()
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged drop every existing page, so the rebuilt list from
     * updateFragment is shown.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    open fun updateFragment(mainTabList: List<WplTabBean>) {
        this.mainTabList = mainTabList

        if (fragments.size > 0) {
            val ft = fm.beginTransaction()
            for (f in fragments) {
                ft.remove(f)
            }
            ft.commit()
            // Runs the removals now, before createFragment adds replacements through the same
            // manager.
            fm.executePendingTransactions()
        }

        fragments.clear()
        createFragment()
        notifyDataSetChanged()
    }

}
