/*
 * Builds DiagViewModel from a DiagRepository, a ButtonCaptureService and a DevToolsService, each
 * taken from its own provider. get() resolves all three on every call and passes them to
 * newInstance, so the view model holds whatever objects those bindings hand out at that moment.
 */
package store.q05.diag.diag;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.q05.diag.buttons.ButtonCaptureService;
import store.q05.diag.dev.DevToolsService;

public final class DiagViewModel_Factory implements Factory<DiagViewModel> {
  private final Provider<DiagRepository> repositoryProvider;

  private final Provider<ButtonCaptureService> captureProvider;

  private final Provider<DevToolsService> devToolsProvider;

  public DiagViewModel_Factory(Provider<DiagRepository> repositoryProvider,
      Provider<ButtonCaptureService> captureProvider,
      Provider<DevToolsService> devToolsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.captureProvider = captureProvider;
    this.devToolsProvider = devToolsProvider;
  }

  @Override
  public DiagViewModel get() {
    // The repository comes from a provider typed to the DiagRepository interface, not
    // DiagRepositoryImpl, so the view model receives whatever DiagModule's provide method maps
    // that interface to.
    return newInstance(repositoryProvider.get(), captureProvider.get(), devToolsProvider.get());
  }

  public static DiagViewModel_Factory create(Provider<DiagRepository> repositoryProvider,
      Provider<ButtonCaptureService> captureProvider,
      Provider<DevToolsService> devToolsProvider) {
    return new DiagViewModel_Factory(repositoryProvider, captureProvider, devToolsProvider);
  }

  public static DiagViewModel newInstance(DiagRepository repository,
      ButtonCaptureService captureService, DevToolsService devToolsService) {
    return new DiagViewModel(repository, captureService, devToolsService);
  }
}
