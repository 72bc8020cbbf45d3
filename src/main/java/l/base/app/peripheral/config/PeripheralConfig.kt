package l.base.app.peripheral.config

import android.net.ConnectivityManager
import com.quaralia.core.receiver.PeripheralBroadcastReceiver

/**
 * Which peripheral broadcasts the app listens to. A code of 0 switches a broadcast off.
 */
object PeripheralConfig {

    /** Event posted on a network change; the application answers it with the no-network toast. */
    @JvmField
    var networkCode = 8449

    @Suppress("DEPRECATION")
    @JvmStatic
    val networkConfig: PeripheralBroadcastReceiver.Config
        get() = PeripheralBroadcastReceiver.Config(ConnectivityManager.CONNECTIVITY_ACTION, networkCode)
}
