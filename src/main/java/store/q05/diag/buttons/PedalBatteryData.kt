package store.q05.diag.buttons

/**
 * Every reading defaults to null, so a value absent from the source stays distinct from a genuine
 * zero reading.
 */
data class PedalBatteryData(
    // Pedals
    val accPedal: Double?                  = null,
    val brakePedal: Double?                = null,
    val accel: Double?                     = null,
    // Gear
    val shiftPosition: Int?                = null,
    // State of Charge
    val soc: Int?                          = null,
    // Voltage / current
    val batteryVoltage: Double?            = null,
    val totalVoltage: Double?              = null,
    val totalCurrent: Double?              = null,
    // Efficiency
    val averageEnergyConsumption: Double?  = null,
    // Range
    val remainedPowerMile: Int?            = null,
    // Provenance
    val sourceLog: String                  = "",
    val capturedAtMs: Long                 = 0L,
    // Raw key/value pairs
    val raw: Map<String, String>           = emptyMap()
) {
    /** Battery power in watts (total voltage times total current).
     *  Returns null when either voltage or current is unavailable. */
    val estimatedPowerWatts: Double?
        get() = if (totalVoltage != null && totalCurrent != null)
            /**
             * The sign follows totalCurrent: 350.0 V times -20.0 A gives -7000.0 W.
             */
            totalVoltage * totalCurrent else null
}
