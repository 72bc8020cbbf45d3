/*
 * Caches a version number persisted in ConfigStore and compares it with a minimum. A cached 0.0,
 * also the result of an unparseable value, triggers a reload on every read.
 */
package app.valvirio.auth

import app.common.ConfigStore

object EmpVersionStore {
    var empVersion = 0.0
        get() {
            if (field == 0.0) {
                field = ConfigStore.getString("empversion").toDoubleOrNull() ?: 0.0
            }
            return field
        }
        set(version) {
            ConfigStore.putString("empversion", version.toString())
            field = version
        }

    fun isEmpVersionSupported(): Boolean {
        return empVersion >= 831.0
    }
}
