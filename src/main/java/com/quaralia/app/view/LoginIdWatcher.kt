/*
 * Enables the forgot-password next button only while the login ID input is non-empty, watching
 * each text change.
 */
package com.quaralia.app.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import lib.base.app.binding.ActivityForgetPwdInputBinding

class LoginIdWatcher(private val binding: ActivityForgetPwdInputBinding) :
        TextWatcher {
    /**
     * Runs on every edit, so clearing the field disables the button again.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!TextUtils.isEmpty(s)) {
            binding.nextButton.isEnabled = true
        } else {
            binding.nextButton.isEnabled = false
        }
    }

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
    ) {
    }
}
