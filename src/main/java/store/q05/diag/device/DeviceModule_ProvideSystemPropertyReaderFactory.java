/*
 * Supplies the SystemPropertyReader built by DeviceModule's provide method, which takes no inputs.
 */
package store.q05.diag.device;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceModule_ProvideSystemPropertyReaderFactory implements Factory<SystemPropertyReader> {
  @Override
  public SystemPropertyReader get() {
    return provideSystemPropertyReader();
  }

  public static DeviceModule_ProvideSystemPropertyReaderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SystemPropertyReader provideSystemPropertyReader() {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.provideSystemPropertyReader());
  }

  /**
   * Holds the single factory; the JVM initializes this nested class only when create() first reads
   * INSTANCE, so the factory is built lazily and just once.
   */
  private static final class InstanceHolder {
    private static final DeviceModule_ProvideSystemPropertyReaderFactory INSTANCE = new DeviceModule_ProvideSystemPropertyReaderFactory();
  }
}
