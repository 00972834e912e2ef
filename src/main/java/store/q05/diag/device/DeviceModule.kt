/*
 * Provides the getprop-based property reader as a singleton and builds the singleton detector on
 * that same reader.
 */
package store.q05.diag.device

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object DeviceModule {

    @Provides
    @Singleton
    fun provideSystemPropertyReader(): SystemPropertyReader {
        return RuntimeSystemPropertyReader()
    }

    @Provides
    @Singleton
    fun provideDeviceDetector(reader: SystemPropertyReader): DeviceDetector {
        return DeviceDetector(reader)
    }
}
