/*
 * Binds the ec_fragment_weex layout. inflate inflates it, optionally into a parent, and bind wraps
 * an existing view; both go through the private constructor, which resolves wxCardView at once.
 */
package com.quaralia.ec.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quaralia.ec.R
import com.quaralia.ec.weex.ECWeexCardView

/**
 * View binding for layout/ec_fragment_weex.xml
 */
class EcFragmentWeexBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val wxCardView: ECWeexCardView = rootView.requireViewById(R.id.wx_card_view)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): EcFragmentWeexBinding =
            EcFragmentWeexBinding(inflater.inflate(R.layout.ec_fragment_weex, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): EcFragmentWeexBinding = EcFragmentWeexBinding(view)
    }
}
