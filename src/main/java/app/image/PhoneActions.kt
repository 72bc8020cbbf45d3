/*
 * Contract for dialing and texting a number, implemented by DefaultPhoneDialer.
 */
package app.image

import android.content.Context

interface PhoneActions {

    fun dial(context: Context, phoneNumber: String)

    fun sendSms(context: Context, phoneNumber: String, body: String?)
}
