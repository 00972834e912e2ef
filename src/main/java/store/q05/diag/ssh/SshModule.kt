/*
 * Gives Dagger one shared SshConfig and a singleton SshExecutor built from that same config.
 */
package store.q05.diag.ssh

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object SshModule {
    @Provides
    @Singleton
    fun provideSshConfig(): SshConfig = SshConfig()

    /**
     * Dagger passes in the singleton config from provideSshConfig, so both objects share settings.
     */
    @Provides
    @Singleton
    fun provideSshExecutor(config: SshConfig): SshExecutor = SshExecutor(config)
}
