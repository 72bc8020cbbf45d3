/*
 * Picks the first public constructor, in the order reflection lists them, whose parameter count
 * matches and whose parameters accept each argument in turn.
 */
package lib.base.app.common.presenter

/**
 * Creates a page's presenter through the public constructor of T that takes the given arguments
 * (page control, view, ...).
 */
object PresenterFactory {

    inline fun <reified T> newInstance(name: String, vararg args: Any?): T {
        return create(T::class.java, name, args) as T
    }

    fun create(type: Class<*>, name: String, args: Array<out Any?>): Any {
        for (constructor in type.constructors) {
            val params = constructor.parameterTypes
            if (params.size != args.size) continue
            // A null argument fits any parameter, and a primitive parameter is checked against its
            // wrapper, so an Integer fits int.
            val fits = params.indices.all { i -> args[i] == null || wrap(params[i]).isInstance(args[i]) }
            if (fits) {
                return constructor.newInstance(*args)
            }
        }
        throw IllegalArgumentException("no constructor of $name fits ${args.size} arguments")
    }

    /**
     * Boxes the default element of a one-element primitive array to get the wrapper class, so int
     * gives Integer.
     */
    private fun wrap(c: Class<*>): Class<*> = if (c.isPrimitive) java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(c, 1), 0).javaClass else c
}
