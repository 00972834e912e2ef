/*
 * Supplies the SshConfig returned by SshModule's provide method, which takes no inputs, and
 * rejects a null result with a NullPointerException. create() returns a single lazily built
 * factory shared by all callers.
 */
package store.q05.diag.ssh;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SshModule_ProvideSshConfigFactory implements Factory<SshConfig> {
  @Override
  public SshConfig get() {
    return provideSshConfig();
  }

  public static SshModule_ProvideSshConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SshConfig provideSshConfig() {
    return Preconditions.checkNotNullFromProvides(SshModule.INSTANCE.provideSshConfig());
  }

  private static final class InstanceHolder {
    private static final SshModule_ProvideSshConfigFactory INSTANCE = new SshModule_ProvideSshConfigFactory();
  }
}
