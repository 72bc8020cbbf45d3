package log.core

import w.a.a.a
import w.a.a.b
import w.a.a.c
import w.a.a.d

object Logger2 {

    /**
     * Kept here so setTruncatingEnabled can pass the trees to b again after calling d().
     */
    private val trees = HashSet<c>()
    var strategy = LogDecorateStrategy()

    @JvmStatic
    fun debug(message: () -> Any) {
        // message() is evaluated on every call, before LogFormatter.a receives its result.
        c(LogConstants.defaultTag).a(LogFormatter.a(message()))
    }

    @JvmStatic
    fun debug(tag: String, message: () -> Any) {
        c(tag).a(LogFormatter.a(message()))
    }


    @JvmStatic
    fun info(message: () -> Any) {
        c(LogConstants.defaultTag).b(LogFormatter.a(message()))
    }

    @JvmStatic
    fun info(tag: String, message: () -> Any) {
        c(tag).b(LogFormatter.a(message()))
    }

    @JvmStatic
    fun warn(message: () -> Any) {
        c(LogConstants.defaultTag).f(LogFormatter.a(message()))
    }

    @JvmStatic
    fun warn(tag: String, message: () -> Any) {
        c(tag).f(LogFormatter.a(message()))
    }

    @JvmStatic
    fun error(tag: String, message: () -> Any) {
        c(tag).k(LogFormatter.a(message()))
    }

    @JvmStatic
    fun verbose(message: () -> Any) {
        c(LogConstants.defaultTag).l(LogFormatter.a(message()))
    }

    @JvmStatic
    fun verbose(tag: String, message: () -> Any) {
        c(tag).l(LogFormatter.a(message()))
    }

    /**
     * A second TruncatingTree is ignored, and any tree already in trees or in a() is not added
     * again.
     */
    fun plant(tree: c){
        if(tree is TruncatingTree && hasTruncatingTree()){
            return
        }
        if(!trees.contains(tree))
            trees.add(tree)
        if(!a().contains(tree)){
            b(tree)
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
        d()
        if(enable){
            if(!hasTruncatingTree()) {
                trees.add(TruncatingTree())
            }
            trees.forEach {
                if(!a().contains(it)){
                    b(it)
                }
            }
        }
    }
}
