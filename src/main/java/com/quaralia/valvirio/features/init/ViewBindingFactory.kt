/*
 * Builds the init screen's view binding for a given activity: it inflates the layout with that
 * activity's inflater, then adds the root to the content container of the stored base activity
 * before returning the binding.
 */
package com.quaralia.valvirio.features.init

import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.quaralia.app.databinding.WplInitActivityBinding
import com.quaralia.base.mvvm.view.BaseControlActivity

/**
 * 包装方法，传入BaseControlActivity生成ViewBinding
 */
internal class ViewBindingFactory(private val baseActivity: BaseControlActivity) :
    (FragmentActivity) -> WplInitActivityBinding {
    override fun invoke(activity: FragmentActivity): WplInitActivityBinding {
        val binding = WplInitActivityBinding.inflate(LayoutInflater.from(activity))
        baseActivity.rootBinding.contentContainer.addView(binding.root)
        return binding
    }
}
