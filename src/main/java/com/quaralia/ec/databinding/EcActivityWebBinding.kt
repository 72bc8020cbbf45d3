/*
 * Binds the ec_activity_web layout, which exposes only its root view. inflate inflates the layout,
 * with the parent defaulting to null and the attach flag to false. bind wraps a view that is
 * already inflated and looks up no children.
 */
package com.quaralia.ec.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quaralia.ec.R

/**
 * View binding for layout/ec_activity_web.xml
 */
class EcActivityWebBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView


    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): EcActivityWebBinding =
            EcActivityWebBinding(inflater.inflate(R.layout.ec_activity_web, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): EcActivityWebBinding = EcActivityWebBinding(view)
    }
}
