/*
 * Classifies the running device from system properties read through the injected reader. Emulator
 * markers are checked first, then the model token across three model properties, and anything else
 * is unsupported.
 */
package store.q05.diag.device

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceDetector @Inject constructor(
    private val props: SystemPropertyReader
) {
    fun detect(): DeviceSupport {
        return when {
            // Order matters: an emulator whose model also contains the token is still reported
            // with isEmulator = true.
            isEmulator() -> DeviceSupport.Supported(isEmulator = true)
            isQ05() -> DeviceSupport.Supported(isEmulator = false)
            else -> DeviceSupport.Unsupported
        }
    }

    private fun isEmulator(): Boolean {
        val characteristics = props.get("ro.build.characteristics").lowercase()
        val qemu = props.get("ro.kernel.qemu")
        return characteristics.contains("emulator") || qemu == "1"
    }

    private fun isQ05(): Boolean {
        for (key in listOf(
            "ro.product.model",
            "ro.product.vendor.model",
            "ro.product.system.model"
        )) {
            val value = props.get(key).lowercase()
            if (Q05_MODEL_TOKEN in value) return true
        }
        return false
    }

    companion object {
        const val Q05_MODEL_TOKEN = "b216"
    }
}
