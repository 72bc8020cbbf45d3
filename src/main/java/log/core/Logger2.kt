/*
 * Sends messages to Timber: each level method runs the lambda, passes the result through
 * LogFormatter.format and logs it under defaultTag or the given tag, and the short aliases forward
 * to these. A private set of trees is what setTruncatingEnabled plants again after uprooting
 * everything from Timber, and plant and setTruncatingEnabled keep at most one TruncatingTree in
 * that set.
 */
package log.core

import timber.log.Timber

object Logger2 {

    /**
     * Kept here so setTruncatingEnabled can pass the trees to Timber.plant again after calling
     * Timber.uprootAll().
     */
    private val trees = HashSet<Timber.Tree>()
    /**
     * Starts with every LogDecorateStrategy flag true; it is public and can be replaced at any
     * time.
     */
    var strategy = LogDecorateStrategy()

    @JvmStatic
    fun debug(message: () -> Any) {
        // message() is evaluated on every call, before LogFormatter.format receives its result.
        Timber.tag(LogConstants.defaultTag).d(LogFormatter.format(message()))
    }

    @JvmStatic
    fun debug(tag: String, message: () -> Any) {
        Timber.tag(tag).d(LogFormatter.format(message()))
    }


    @JvmStatic
    fun info(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).i(LogFormatter.format(message()))
    }

    @JvmStatic
    fun info(tag: String, message: () -> Any) {
        Timber.tag(tag).i(LogFormatter.format(message()))
    }

    @JvmStatic
    fun warn(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).w(LogFormatter.format(message()))
    }

    @JvmStatic
    fun warn(tag: String, message: () -> Any) {
        Timber.tag(tag).w(LogFormatter.format(message()))
    }

    @JvmStatic
    fun error(tag: String, message: () -> Any) {
        Timber.tag(tag).e(LogFormatter.format(message()))
    }

    @JvmStatic
    fun verbose(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).v(LogFormatter.format(message()))
    }

    @JvmStatic
    fun verbose(tag: String, message: () -> Any) {
        Timber.tag(tag).v(LogFormatter.format(message()))
    }

    @JvmStatic
    fun error(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).e(LogFormatter.format(message()))
    }

    /** The certificate code's "tag, text" log lines. */
    @JvmStatic
    fun log(tag: String?, message: String?) {
        // Unlike the lambda methods, this logs the text without LogFormatter; a null tag falls
        // back to defaultTag and a null message becomes the literal text null.
        Timber.tag(tag ?: LogConstants.defaultTag).d(message ?: "null")
    }

    /**
     * log, logLazy, d, i and e only forward to the lambda methods, so they follow the same tag and
     * formatting rules.
     */
    @JvmStatic
    fun log(message: () -> Any) = debug(message)

    /**
     * Forwards to log(tag, message), so this text is not formatted either.
     */
    @JvmStatic
    fun write(tag: String?, message: String?) = log(tag, message)

    @JvmStatic
    fun logLazy(message: () -> Any) = debug(message)

    @JvmStatic
    fun d(tag: String, message: () -> Any) = debug(tag, message)

    @JvmStatic
    fun i(tag: String, message: () -> Any) = info(tag, message)

    @JvmStatic
    fun e(message: () -> Any) = error(message)

    @JvmStatic
    fun e(t: Throwable?) {
        // The throwable goes through LogFormatter.format and is logged as the message text, not as
        // Timber's throwable argument.
        Timber.tag(LogConstants.defaultTag).e(LogFormatter.format(t))
    }

    @JvmStatic
    fun format(text: String?): String = LogFormatter.format(text)

    /**
     * Each call builds a new TagLog; logger is a second name for the same call.
     */
    @JvmStatic
    fun tag(tag: String?): TagLog = TagLog(tag)

    @JvmStatic
    fun logger(tag: String?): TagLog = TagLog(tag)

    /**
     * A second TruncatingTree is ignored, and any tree already in trees or in Timber.forest() is
     * not added again.
     */
    fun plant(tree: Timber.Tree){
        // Only trees is checked, so a TruncatingTree planted directly with Timber.plant is not
        // seen here.
        if(tree is TruncatingTree && hasTruncatingTree()){
            return
        }
        if(!trees.contains(tree))
            trees.add(tree)
        if(!Timber.forest().contains(tree)){
            Timber.plant(tree)
        }
    }

    fun hasTruncatingTree(): Boolean {
        trees.forEach {
            if(it is TruncatingTree){
                return true
            }
        }
        return false
    }

    /**
     * Timber.uprootAll() runs on every call. Only true passes the tracked trees to Timber.plant
     * again; false leaves trees unchanged.
     */
    fun setTruncatingEnabled(enable: Boolean){
        // With false, Timber keeps no trees at all until plant or a true call, so nothing is
        // logged meanwhile.
        Timber.uprootAll()
        if(enable){
            // A new TruncatingTree is created only when trees has none; later calls reuse the
            // tracked one.
            if(!hasTruncatingTree()) {
                trees.add(TruncatingTree())
            }
            // Every tracked tree is planted again, not just the TruncatingTree, since uprootAll
            // removed them all; trees planted straight through Timber do not come back.
            trees.forEach {
                if(!Timber.forest().contains(it)){
                    Timber.plant(it)
                }
            }
        }
    }
}
