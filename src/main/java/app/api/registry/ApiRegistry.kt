package app.api.registry

import androidx.lifecycle.LifecycleOwner
import app.bridge.api.JsBridge
import java.util.ServiceConfigurationError
import java.util.ServiceLoader

/**
 * The JS bridge modules of one page. [loadServiceApis] takes the registered bridges (services of
 * [JsBridge]) whose names are asked for, hands each the page as its owner and keeps it under its
 * name; when two bridges share a name the one with the higher api level wins.
 */
class ApiRegistry(private val owner: LifecycleOwner) {

    val apis = HashMap<String, JsBridge<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun loadServiceApis(names: Set<String>) {
        val bridges = ServiceLoader.load(JsBridge::class.java).iterator()
        while (true) {
            val bridge = try {
                if (!bridges.hasNext()) break
                bridges.next()
            } catch (e: ServiceConfigurationError) {
                // A listed bridge that cannot be loaded is left out; the others still load.
                continue
            }
            val name = bridge.provideApiName()
            if (name !in names) continue
            val current = apis[name]
            if (current != null && current.provideApiLevel() >= bridge.provideApiLevel()) continue
            val typed = bridge as JsBridge<Any>
            try {
                typed.injectLifecycleOwner(owner)
            } catch (e: ClassCastException) {
                // The bridge serves another kind of page (e.g. only applet hosts).
                continue
            }
            apis[name] = typed
        }
    }

    /** The bridge registered under [name], null when none is. */
    fun findApi(name: String?): JsBridge<Any>? = apis[name]

    /** The api object behind the bridge registered under [name]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getApi(name: String?): T? = apis[name]?.provideApi() as T?

    fun reset() {
        apis.clear()
    }
}
