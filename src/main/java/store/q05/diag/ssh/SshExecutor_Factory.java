/*
 * Builds an SshExecutor around the SshConfig taken from an injected provider on each get() call.
 * newInstance accepts a config directly, for callers that already hold one.
 */
package store.q05.diag.ssh;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SshExecutor_Factory implements Factory<SshExecutor> {
  private final Provider<SshConfig> configProvider;

  public SshExecutor_Factory(Provider<SshConfig> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SshExecutor get() {
    return newInstance(configProvider.get());
  }

  public static SshExecutor_Factory create(Provider<SshConfig> configProvider) {
    return new SshExecutor_Factory(configProvider);
  }

  public static SshExecutor newInstance(SshConfig config) {
    return new SshExecutor(config);
  }
}
