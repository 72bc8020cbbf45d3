/*
 * Inflates the web page layout with the given FragmentActivity's inflater and adds its root to the
 * content container of the BaseControlActivity passed in, serving as the factory for a
 * view-binding property.
 */
package com.quaralia.ec.view

import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import com.quaralia.base.mvvm.view.BaseControlActivity
import com.quaralia.ec.databinding.EcActivityWebBinding

class ActivityBindingInflater(private val activity: BaseControlActivity) :
    (FragmentActivity) -> EcActivityWebBinding {
    override fun invoke(fragmentActivity: FragmentActivity): EcActivityWebBinding {
        return EcActivityWebBinding.inflate(LayoutInflater.from(fragmentActivity))
            .apply { activity.rootBinding.contentContainer.addView(this.root) }
    }
}
