/*
 * Timber debug tree that passes non-empty messages through LogFormatter.decorate before the
 * standard DebugTree output and shortens long tags.
 */
package log.core

import timber.log.Timber.DebugTree
import timber.log.Timber

/**
 * A debug tree that formats messages and shortens tags longer than 44 characters.
 */
class TruncatingTree : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // An empty message is dropped entirely, together with its throwable.
        if (message.isNotEmpty()) {
            val result = LogFormatter.decorate(message)
            // A tag over 44 characters keeps 20 at each end around an ellipsis: a 50-character tag
            // becomes 20 + 3 + 20 = 43 characters.
            super.log(priority,
                if (tag == null || tag.length <= MAX_TAG_LENGTH) tag else "${tag.substring(0, MAX_TAG_LENGTH / 2 - 2)}...${tag.substring(
                    tag.length - (MAX_TAG_LENGTH / 2 - 2)
                )}",
                result,
                t)
        }
    }

    companion object {
        const val MAX_TAG_LENGTH = 44
    }
}
