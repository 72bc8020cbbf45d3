package com.quaralia.core.ui.page

import com.quaralia.core.R

/**
 * The frame's page transitions: a pushed page slides in from the right over the one sliding out to
 * the left, and popping reverses it.
 */
object PageAnimations {
    @JvmStatic
    fun pushEnterAnim(): Int = R.anim.frm_slide_in_from_right

    @JvmStatic
    fun pushExitAnim(): Int = R.anim.frm_slide_out_to_left

    @JvmStatic
    fun popEnterAnim(): Int = R.anim.frm_slide_in_from_left

    @JvmStatic
    fun popExitAnim(): Int = R.anim.frm_slide_out_to_right
}
