/*
 * Supplies TcpRelay objects that need no inputs; create() returns one lazily built shared factory,
 * and each get() constructs a separate TcpRelay.
 */
package store.q05.diag.dev;

import dagger.internal.Factory;

public final class TcpRelay_Factory implements Factory<TcpRelay> {
  @Override
  public TcpRelay get() {
    return newInstance();
  }

  public static TcpRelay_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TcpRelay newInstance() {
    return new TcpRelay();
  }

  private static final class InstanceHolder {
    private static final TcpRelay_Factory INSTANCE = new TcpRelay_Factory();
  }
}
