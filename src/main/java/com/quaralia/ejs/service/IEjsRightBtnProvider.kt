/*
 * Service2 contract that binds button behavior to an ImageView and an NbImageView.
 */
package com.quaralia.ejs.service

import android.widget.ImageView
import service.api.Service2
import com.quaralia.ui.widget.NbImageView

interface IEjsRightBtnProvider : Service2 {

    fun bindRightButton(
        leftButton: ImageView,
        ui: NbImageView
    )


}
