/*
 * Adds DiagViewModel to two class-keyed Dagger maps: BindsModule contributes the view model itself
 * as a ViewModel entry, and KeyModule contributes a true flag under the same key.
 */
package store.q05.diag.diag;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DiagViewModel_HiltModules {
  /**
   * The private constructor keeps this holder from being instantiated; it only groups the two
   * nested modules.
   */
  private DiagViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DiagViewModel.class)
    public abstract ViewModel binds(DiagViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DiagViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
