/*
 * Exposes a DiagRepositoryImpl under the DiagRepository type by passing the implementation from
 * the injected provider through DiagModule's provide method.
 */
package store.q05.diag.diag;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DiagModule_ProvideDiagRepositoryFactory implements Factory<DiagRepository> {
  private final Provider<DiagRepositoryImpl> implProvider;

  public DiagModule_ProvideDiagRepositoryFactory(Provider<DiagRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public DiagRepository get() {
    return provideDiagRepository(implProvider.get());
  }

  public static DiagModule_ProvideDiagRepositoryFactory create(
      Provider<DiagRepositoryImpl> implProvider) {
    return new DiagModule_ProvideDiagRepositoryFactory(implProvider);
  }

  public static DiagRepository provideDiagRepository(DiagRepositoryImpl impl) {
    // The module's result is null-checked, so a null repository throws a NullPointerException here
    // instead of reaching DiagViewModel or other consumers.
    return Preconditions.checkNotNullFromProvides(DiagModule.INSTANCE.provideDiagRepository(impl));
  }
}
