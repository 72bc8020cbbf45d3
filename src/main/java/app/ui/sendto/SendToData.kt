package app.ui.sendto

/**
 * What is about to be shared into a chat: the file the share page sends.
 */
class SendToData private constructor() {

    var filePath: String? = null

    companion object {
        private val INSTANCE = SendToData()

        @JvmStatic
        fun getInstance(): SendToData = INSTANCE
    }
}
