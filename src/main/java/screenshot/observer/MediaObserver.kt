package screenshot.observer

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import com.quaralia.core.util.EpointAppManager

abstract class MediaObserver : ContentObserver {
    companion object{
        lateinit var contentUri: Uri
    }

    private var observedUri: Uri? = null

    constructor(handler: Handler) : super(handler)

    constructor(uri: Uri, handler: Handler) : this(handler) {
        contentUri = uri
        observedUri = uri
    }
    /**
     * Forwards to onMediaChanged with the uri this observer was created with (else the one held
     * in the companion), not with whichever item
     * changed.
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        if(EpointAppManager.getInstance().isAppForeground()){
            onMediaChanged(observedUri ?: contentUri)
        }
    }

    abstract fun onMediaChanged(uri: Uri)
}
