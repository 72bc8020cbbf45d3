package log.core

import timber.log.Timber

object Logger2 {

    /**
     * Kept here so setTruncatingEnabled can pass the trees to b again after calling d().
     */
    private val trees = HashSet<Timber.Tree>()
    var strategy = LogDecorateStrategy()

    @JvmStatic
    fun debug(message: () -> Any) {
        // message() is evaluated on every call, before LogFormatter.a receives its result.
        Timber.tag(LogConstants.defaultTag).d(LogFormatter.a(message()))
    }

    @JvmStatic
    fun debug(tag: String, message: () -> Any) {
        Timber.tag(tag).d(LogFormatter.a(message()))
    }


    @JvmStatic
    fun info(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).i(LogFormatter.a(message()))
    }

    @JvmStatic
    fun info(tag: String, message: () -> Any) {
        Timber.tag(tag).i(LogFormatter.a(message()))
    }

    @JvmStatic
    fun warn(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).w(LogFormatter.a(message()))
    }

    @JvmStatic
    fun warn(tag: String, message: () -> Any) {
        Timber.tag(tag).w(LogFormatter.a(message()))
    }

    @JvmStatic
    fun error(tag: String, message: () -> Any) {
        Timber.tag(tag).e(LogFormatter.a(message()))
    }

    @JvmStatic
    fun verbose(message: () -> Any) {
        Timber.tag(LogConstants.defaultTag).v(LogFormatter.a(message()))
    }

    @JvmStatic
    fun verbose(tag: String, message: () -> Any) {
        Timber.tag(tag).v(LogFormatter.a(message()))
    }

    /**
     * A second TruncatingTree is ignored, and any tree already in trees or in a() is not added
     * again.
     */
    fun plant(tree: Timber.Tree){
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
     * d() runs on every call. Only true passes the tracked trees to b again; false leaves trees
     * unchanged.
     */
    fun setTruncatingEnabled(enable: Boolean){
        Timber.uprootAll()
        if(enable){
            if(!hasTruncatingTree()) {
                trees.add(TruncatingTree())
            }
            trees.forEach {
                if(!Timber.forest().contains(it)){
                    Timber.plant(it)
                }
            }
        }
    }
}
