/*
 * Wires the app's objects by hand at startup. Each binding is a lazy DoubleCheck provider, built
 * on its first get and reused after that, and is handed to the factories that need it; the
 * providers are made in dependency order so each exists before it is passed on. One SSH executor,
 * one config, one property reader and one device detector are shared by the repository, the button
 * capture and the dev tools. sshConfig, deviceDetector and viewModelFactory are set only here, and
 * other classes read them after onCreate.
 */
package store.q05.diag

import android.app.Application
import dagger.internal.DoubleCheck
import dagger.internal.InstanceFactory
import javax.inject.Provider
import store.q05.diag.buttons.ButtonCaptureService
import store.q05.diag.buttons.ButtonCaptureService_Factory
import store.q05.diag.dev.AdbClient_Factory
import store.q05.diag.dev.DevToolsService
import store.q05.diag.dev.DevToolsService_Factory
import store.q05.diag.dev.TcpRelay_Factory
import store.q05.diag.device.DeviceDetector
import store.q05.diag.device.DeviceModule_ProvideDeviceDetectorFactory
import store.q05.diag.device.DeviceModule_ProvideSystemPropertyReaderFactory
import store.q05.diag.device.SystemPropertyReader
import store.q05.diag.diag.DiagModule_ProvideDiagRepositoryFactory
import store.q05.diag.diag.DiagRepository
import store.q05.diag.diag.DiagRepositoryImpl
import store.q05.diag.diag.DiagRepositoryImpl_Factory
import store.q05.diag.diag.DiagViewModel_Factory
import store.q05.diag.ssh.SshConfig
import store.q05.diag.ssh.SshExecutor
import store.q05.diag.ssh.SshModule_ProvideSshConfigFactory
import store.q05.diag.ssh.SshModule_ProvideSshExecutorFactory

/**
 * Builds the app's singleton graph from the generated factories, the way a Dagger component does:
 * each @Singleton binding behind DoubleCheck, the view model through DiagViewModel_Factory.
 */
class DiagApplication : Application() {
    /**
     * Executor and repository hold this same provider, so changes made to the object its get
     * returns reach them too.
     */
    lateinit var sshConfig: Provider<SshConfig>
    lateinit var deviceDetector: Provider<DeviceDetector>
    lateinit var viewModelFactory: DiagViewModel_Factory

    override fun onCreate() {
        super.onCreate()
        val application = InstanceFactory.create<Application>(this)
        sshConfig = DoubleCheck.provider<SshConfig>(SshModule_ProvideSshConfigFactory.create())
        val sshExecutor = DoubleCheck.provider<SshExecutor>(SshModule_ProvideSshExecutorFactory.create(sshConfig))
        val propReader = DoubleCheck.provider<SystemPropertyReader>(DeviceModule_ProvideSystemPropertyReaderFactory.create())
        deviceDetector = DoubleCheck.provider<DeviceDetector>(DeviceModule_ProvideDeviceDetectorFactory.create(propReader))
        // The implementation is its own singleton, and the DiagRepository binding hands it out
        // through the module factory.
        val repositoryImpl = DoubleCheck.provider<DiagRepositoryImpl>(
            DiagRepositoryImpl_Factory.create(application, sshExecutor, sshConfig, deviceDetector, propReader),
        )
        val repository = DoubleCheck.provider<DiagRepository>(DiagModule_ProvideDiagRepositoryFactory.create(repositoryImpl))
        val capture = DoubleCheck.provider<ButtonCaptureService>(ButtonCaptureService_Factory.create(sshExecutor))
        val devTools = DoubleCheck.provider<DevToolsService>(
            DevToolsService_Factory.create(AdbClient_Factory.create(), TcpRelay_Factory.create(), sshExecutor),
        )
        // The factory itself is not wrapped in DoubleCheck, so each get builds a new view model
        // over the same singleton services.
        viewModelFactory = DiagViewModel_Factory.create(repository, capture, devTools)
    }
}
