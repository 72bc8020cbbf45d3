/*
 * Typed view lookups for the ec_activity_more layout: the constructor finds each TextView once by
 * id. requireViewById throws when the layout lacks an id, so a mismatch fails at bind time instead
 * of later.
 */
package com.quaralia.ec.databinding

import androidx.viewbinding.ViewBinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quaralia.ec.R

/**
 * View binding for layout/ec_activity_more.xml
 */
class EcActivityMoreBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    @JvmField
    val tvSource: TextView = rootView.requireViewById(R.id.tv_source)
    @JvmField
    val tvAppKey: TextView = rootView.requireViewById(R.id.tv_app_key)
    @JvmField
    val tvClassify: TextView = rootView.requireViewById(R.id.tv_classify)
    @JvmField
    val tvDescription: TextView = rootView.requireViewById(R.id.tv_description)
    @JvmField
    val tvFilingNumber: TextView = rootView.requireViewById(R.id.tv_filing_number)

    companion object {
        // inflate builds the view tree, attaching it to parent only when asked, then binds it;
        // bind wraps a view that was already inflated.
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): EcActivityMoreBinding =
            EcActivityMoreBinding(inflater.inflate(R.layout.ec_activity_more, parent, attachToParent))

        @JvmStatic
        fun bind(view: View): EcActivityMoreBinding = EcActivityMoreBinding(view)
    }
}
