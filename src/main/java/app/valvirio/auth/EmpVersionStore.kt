package app.valvirio.auth

import app.common.ConfigStore

object EmpVersionStore {
    private var empVersion = 0.0

    fun getEmpVersion(): Double {
        // 0.0 doubles as "not loaded", so a missing or unparsable value is re-read from the store
        // on every call.
        if (empVersion == 0.0) {
            empVersion = ConfigStore.getString("empversion").toDoubleOrNull() ?: 0.0
        }
        return empVersion
    }

    fun isEmpVersionSupported(): Boolean {
        return getEmpVersion() >= 831.0
    }

    fun setEmpVersion(version: Double) {
        ConfigStore.putString("empversion", version.toString())
        empVersion = version
    }
}
