/*
 * Supplies AdbClient objects that need no inputs; create() returns one shared factory, while every
 * get() call builds a new AdbClient.
 */
package store.q05.diag.dev;

import dagger.internal.Factory;

public final class AdbClient_Factory implements Factory<AdbClient> {
  @Override
  public AdbClient get() {
    return newInstance();
  }

  public static AdbClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AdbClient newInstance() {
    return new AdbClient();
  }

  private static final class InstanceHolder {
    private static final AdbClient_Factory INSTANCE = new AdbClient_Factory();
  }
}
