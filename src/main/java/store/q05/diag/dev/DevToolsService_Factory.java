/*
 * Builds DevToolsService objects from three injected providers: an AdbClient, a TcpRelay and an
 * SshExecutor.
 */
package store.q05.diag.dev;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.q05.diag.ssh.SshExecutor;

public final class DevToolsService_Factory implements Factory<DevToolsService> {
  private final Provider<AdbClient> adbProvider;

  private final Provider<TcpRelay> relayProvider;

  private final Provider<SshExecutor> sshProvider;

  public DevToolsService_Factory(Provider<AdbClient> adbProvider, Provider<TcpRelay> relayProvider,
      Provider<SshExecutor> sshProvider) {
    this.adbProvider = adbProvider;
    this.relayProvider = relayProvider;
    this.sshProvider = sshProvider;
  }

  @Override
  public DevToolsService get() {
    // Each call asks all three providers in turn and passes the results to newInstance in the
    // constructor's parameter order; whether those are new or shared objects depends on how each
    // provider is bound.
    return newInstance(adbProvider.get(), relayProvider.get(), sshProvider.get());
  }

  public static DevToolsService_Factory create(Provider<AdbClient> adbProvider,
      Provider<TcpRelay> relayProvider, Provider<SshExecutor> sshProvider) {
    return new DevToolsService_Factory(adbProvider, relayProvider, sshProvider);
  }

  public static DevToolsService newInstance(AdbClient adb, TcpRelay relay, SshExecutor ssh) {
    return new DevToolsService(adb, relay, ssh);
  }
}
