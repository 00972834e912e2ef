/*
 * Builds ButtonCaptureService objects, taking the SshExecutor each one needs from an injected
 * provider. get() pulls an executor from the provider on every call and hands it to newInstance,
 * which callers can also use directly without a provider.
 */
package store.q05.diag.buttons;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.q05.diag.ssh.SshExecutor;

public final class ButtonCaptureService_Factory implements Factory<ButtonCaptureService> {
  private final Provider<SshExecutor> sshExecutorProvider;

  public ButtonCaptureService_Factory(Provider<SshExecutor> sshExecutorProvider) {
    this.sshExecutorProvider = sshExecutorProvider;
  }

  @Override
  public ButtonCaptureService get() {
    return newInstance(sshExecutorProvider.get());
  }

  public static ButtonCaptureService_Factory create(Provider<SshExecutor> sshExecutorProvider) {
    return new ButtonCaptureService_Factory(sshExecutorProvider);
  }

  public static ButtonCaptureService newInstance(SshExecutor sshExecutor) {
    return new ButtonCaptureService(sshExecutor);
  }
}
