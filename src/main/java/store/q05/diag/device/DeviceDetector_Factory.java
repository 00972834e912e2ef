/*
 * Builds a DeviceDetector around a SystemPropertyReader taken from an injected provider. get()
 * reads the provider on every call, and newInstance lets callers pass a reader in directly
 * instead.
 */
package store.q05.diag.device;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceDetector_Factory implements Factory<DeviceDetector> {
  private final Provider<SystemPropertyReader> propsProvider;

  public DeviceDetector_Factory(Provider<SystemPropertyReader> propsProvider) {
    this.propsProvider = propsProvider;
  }

  @Override
  public DeviceDetector get() {
    return newInstance(propsProvider.get());
  }

  public static DeviceDetector_Factory create(Provider<SystemPropertyReader> propsProvider) {
    return new DeviceDetector_Factory(propsProvider);
  }

  public static DeviceDetector newInstance(SystemPropertyReader props) {
    return new DeviceDetector(props);
  }
}
