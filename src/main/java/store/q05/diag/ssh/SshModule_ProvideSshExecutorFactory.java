/*
 * Produces the SshExecutor that SshModule builds from an SshConfig, pulling the config from the
 * injected provider on each get() call.
 */
package store.q05.diag.ssh;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SshModule_ProvideSshExecutorFactory implements Factory<SshExecutor> {
  private final Provider<SshConfig> configProvider;

  public SshModule_ProvideSshExecutorFactory(Provider<SshConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SshExecutor get() {
    return provideSshExecutor(configProvider.get());
  }

  public static SshModule_ProvideSshExecutorFactory create(Provider<SshConfig> configProvider) {
    return new SshModule_ProvideSshExecutorFactory(configProvider);
  }

  public static SshExecutor provideSshExecutor(SshConfig config) {
    // The module result passes through checkNotNullFromProvides, so a null executor throws a
    // NullPointerException at this point instead of being handed to consumers.
    return Preconditions.checkNotNullFromProvides(SshModule.INSTANCE.provideSshExecutor(config));
  }
}
