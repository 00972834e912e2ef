package store.q05.diag.diag

import android.os.Build

/** android.os.Build of this device, read when the instance is made. */
data class BuildInfo(
    val sdkInt: Int = Build.VERSION.SDK_INT,
    val release: String = Build.VERSION.RELEASE,
    val incremental: String = Build.VERSION.INCREMENTAL,
    val manufacturer: String = Build.MANUFACTURER,
    val brand: String = Build.BRAND,
    val model: String = Build.MODEL,
    val device: String = Build.DEVICE,
    val product: String = Build.PRODUCT,
    val board: String = Build.BOARD,
    val hardware: String = Build.HARDWARE,
    val fingerprint: String = Build.FINGERPRINT,
    val buildType: String = Build.TYPE,
    val tags: String = Build.TAGS,
    val bootloader: String = Build.BOOTLOADER,
    val radioVersion: String = Build.getRadioVersion() ?: "",
)
