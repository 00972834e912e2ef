/*
 * Supplies the constant true that KeyModule contributes for DiagViewModel by delegating to
 * KeyModule.provide(). get() boxes the primitive result into a Boolean, and create() always
 * returns the one shared factory.
 */
package store.q05.diag.diag;

import dagger.internal.Factory;

public final class DiagViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DiagViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiagViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DiagViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiagViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
