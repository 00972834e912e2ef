/*
 * Exposes the injected repository implementation under the repository interface as a singleton.
 */
package store.q05.diag.diag

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object DiagModule {

    @Provides
    @Singleton
    fun provideDiagRepository(impl: DiagRepositoryImpl): DiagRepository {
        return impl
    }
}
