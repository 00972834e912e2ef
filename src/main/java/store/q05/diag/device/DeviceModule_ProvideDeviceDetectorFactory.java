/*
 * Produces the DeviceDetector that DeviceModule's provide method returns, feeding it a
 * SystemPropertyReader from the injected provider.
 */
package store.q05.diag.device;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceModule_ProvideDeviceDetectorFactory implements Factory<DeviceDetector> {
  private final Provider<SystemPropertyReader> readerProvider;

  public DeviceModule_ProvideDeviceDetectorFactory(Provider<SystemPropertyReader> readerProvider) {
    this.readerProvider = readerProvider;
  }

  @Override
  public DeviceDetector get() {
    return provideDeviceDetector(readerProvider.get());
  }

  public static DeviceModule_ProvideDeviceDetectorFactory create(
      Provider<SystemPropertyReader> readerProvider) {
    return new DeviceModule_ProvideDeviceDetectorFactory(readerProvider);
  }

  public static DeviceDetector provideDeviceDetector(SystemPropertyReader reader) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null detector fails here rather than reaching the code that uses it.
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.provideDeviceDetector(reader));
  }
}
