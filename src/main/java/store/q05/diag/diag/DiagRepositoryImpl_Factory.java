/*
 * Builds DiagRepositoryImpl from five injected providers: the Android Application, an SshExecutor,
 * an SshConfig, a DeviceDetector and a SystemPropertyReader. get() resolves each provider once per
 * call, in that order, and passes the values straight to the constructor through newInstance. The
 * static create() and newInstance() let wiring code obtain the factory or the object without
 * calling either constructor itself.
 */
package store.q05.diag.diag;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.q05.diag.device.DeviceDetector;
import store.q05.diag.device.SystemPropertyReader;
import store.q05.diag.ssh.SshConfig;
import store.q05.diag.ssh.SshExecutor;

public final class DiagRepositoryImpl_Factory implements Factory<DiagRepositoryImpl> {
  /**
   * Each provider field is set once in the constructor and read on every get(); the factory keeps
   * no built objects between calls.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<SshExecutor> sshExecutorProvider;

  private final Provider<SshConfig> configProvider;

  private final Provider<DeviceDetector> detectorProvider;

  private final Provider<SystemPropertyReader> propReaderProvider;

  public DiagRepositoryImpl_Factory(Provider<Application> applicationProvider,
      Provider<SshExecutor> sshExecutorProvider, Provider<SshConfig> configProvider,
      Provider<DeviceDetector> detectorProvider,
      Provider<SystemPropertyReader> propReaderProvider) {
    this.applicationProvider = applicationProvider;
    this.sshExecutorProvider = sshExecutorProvider;
    this.configProvider = configProvider;
    this.detectorProvider = detectorProvider;
    this.propReaderProvider = propReaderProvider;
  }

  @Override
  public DiagRepositoryImpl get() {
    // All five argument types differ, so a change to the constructor's parameter order shows up as
    // a compile error here rather than as a silent mix-up.
    return newInstance(applicationProvider.get(), sshExecutorProvider.get(), configProvider.get(), detectorProvider.get(), propReaderProvider.get());
  }

  public static DiagRepositoryImpl_Factory create(Provider<Application> applicationProvider,
      Provider<SshExecutor> sshExecutorProvider, Provider<SshConfig> configProvider,
      Provider<DeviceDetector> detectorProvider,
      Provider<SystemPropertyReader> propReaderProvider) {
    return new DiagRepositoryImpl_Factory(applicationProvider, sshExecutorProvider, configProvider, detectorProvider, propReaderProvider);
  }

  public static DiagRepositoryImpl newInstance(Application application, SshExecutor sshExecutor,
      SshConfig sshConfig, DeviceDetector detector, SystemPropertyReader propReader) {
    return new DiagRepositoryImpl(application, sshExecutor, sshConfig, detector, propReader);
  }
}
