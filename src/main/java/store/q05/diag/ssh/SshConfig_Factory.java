/*
 * Supplies SshConfig objects that need no inputs; create() hands back one lazily built shared
 * factory, while each get() call constructs a new SshConfig.
 */
package store.q05.diag.ssh;

import dagger.internal.Factory;

public final class SshConfig_Factory implements Factory<SshConfig> {
  @Override
  public SshConfig get() {
    return newInstance();
  }

  public static SshConfig_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SshConfig newInstance() {
    return new SshConfig();
  }

  private static final class InstanceHolder {
    private static final SshConfig_Factory INSTANCE = new SshConfig_Factory();
  }
}
