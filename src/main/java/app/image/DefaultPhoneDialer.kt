/*
 * Opens the system dialer or SMS composer for a number through implicit intents; neither action
 * places the call or sends the message itself.
 */
package app.image

import android.content.Context
import android.content.Intent
import android.net.Uri

internal open class DefaultPhoneDialer : PhoneActions {

    override fun dial(context: Context, phoneNumber: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_DIAL
            data = Uri.parse("tel:$phoneNumber")
        }
        context.startActivity(intent)
    }

    override fun sendSms(context: Context, phoneNumber: String, body: String?) {
        val uri = Uri.parse("smsto:$phoneNumber")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        // A null body becomes an empty sms_body extra.
        intent.putExtra("sms_body", body ?: "")
        context.startActivity(intent)
    }
}
